/*
 * Once started, the intro counter is 0 and the main menu, screen 1, shows.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends Handset {

  @Test
  public void theSplashAndIntroEndInTheMainMenu() {
    start();
    assertEquals(0, this.game.iShowIntroscreen);
    assertEquals(1, this.game.menu.iLogics);
  }
}
