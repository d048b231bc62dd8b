/*
 * Drives the running MIDlet's menus with key codes and waits on the menu fields its thread sets,
 * covering entry moves, screens, character and level choice, credits and quit.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Handset {

  @Test
  public void upAndDownWrapOverTheEntriesAndSelectOpensEach() {
    start();
    // UP from entry 0 wraps to 4; DOWN wraps back.
    move(UP, 4);
    move(DOWN, 0);
    open(SELECT, 2);
    open(BACK, 1);
    // '8' moves down and '5' selects; entries 0 to 3 open screens 2, 4, 5 and 6.
    move('8', 1);
    open('5', 4);
    open(SELECT, 1);
    move(DOWN, 2);
    open(SELECT, 5);
    open(SELECT, 1);
    move('9', 3);
    open(SELECT, 6);
    open(SELECT, 1);
    move(DOWN, 4);
    move('7', 0);
    move('2', 4);
    move('1', 3);
    assertEquals(1, this.game.menu.iLogics);
  }

  /**
   * Also waits for both turn flags to clear before the next key is sent.
   */
  void turn(int keyCode, int to) {
    press(keyCode, "character " + to,
        () -> this.game.menu.iPlayer == to && !this.game.menu.bNextMenu && !this.game.menu.bPrevMenu);
  }

  @Test
  public void leftAndRightTurnTheCharacterChoiceAndPlayLoadsTheOneChosen() throws Exception {
    start();
    open(SELECT, 2);
    turn(LEFT, 2);
    turn(LEFT, 0);
    turn(RIGHT, 2);
    open(BACK, 1);
    assertEquals("/gfx/p3.png", field(play(0).I2Player, "name"));
  }

  @Test
  public void theLevelChoiceWrapsOverTheUnlockedLevels() {
    start();
    open(SELECT, 2);
    open(SELECT, 3);
    // A new in-memory store opens only level 1, so both keys stay on it.
    hold(DOWN, 200);
    hold(UP, 200);
    assertEquals(1, this.game.menu.iLevel);
    open(BACK, 2);
    this.game.saveInt(4, LEVEL);
    restart();
    open(SELECT, 2);
    open(SELECT, 3);
    // After the store and restart, UP from level 1 wraps to level 5.
    press(UP, "level 5", () -> this.game.menu.iLevel == 5);
    press(DOWN, "level 1", () -> this.game.menu.iLevel == 1);
    press(DOWN, "level 2", () -> this.game.menu.iLevel == 2);
    press(SELECT, "level 2 to start", () -> this.game.play != null);
    assertEquals(2, this.game.play.level);
  }

  @Test
  public void theCreditsReturnByThemselves() {
    start();
    move(UP, 4);
    move(UP, 3);
    open(SELECT, 6);
    // Moves the credits counter ahead so only the return to screen 1 is waited on.
    this.game.menu.iCredits = 256 * 2 + 150;
    waitFor("the credits to end", () -> this.game.menu.iLogics == 1);
  }

  @Test
  public void quitEndsTheGameAndTheMidlet() {
    start();
    move(UP, 4);
    this.game.keyPressed(SELECT);
    waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != this.midlet);
    assertTrue(this.game.menu.bQuit);
  }
}
