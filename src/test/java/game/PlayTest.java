package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Handset {

  @Test
  public void levelOneScrollsBringsAWaveAndFiveClearsIt() throws Exception {
    start();
    Play play = play(0);
    assertEquals(1, play.level);
    assertEquals(40, play.scroller.iMapWi);
    this.game.keyPressed(RIGHT);
    waitFor("the first wave", () -> play.bAttackMode);
    this.game.keyReleased(RIGHT);
    assertTrue(play.iScrollPos > 0);
    assertEquals(2, enemies(play));
    this.game.keyPressed('5');
    waitFor("the wave to be cleared", () -> !play.bAttackMode);
    this.game.keyReleased('5');
    assertEquals(0, enemies(play));
  }

  @Test
  public void theMapsEndLoadsTheNextLevelAndUnlocksIt() {
    start();
    Play play = play(0);
    walk(play, "level 2", () -> play.level == 2);
    assertSame(play, this.game.play);
    waitFor("the progress to be stored", () -> this.game.loadLevel(LEVEL) == 1);
    restart();
    play(1);
    assertEquals(2, this.game.play.level);
  }
}
