/*
 * Plays levels through the running MIDlet: scrolling into a wave, clearing it, moving on to the
 * next level, pausing, dying and winning, each checked on the Play object's fields.
 */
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
    // RIGHT is held until the first wave starts, which on level 1 holds two enemies.
    this.game.keyPressed(RIGHT);
    waitFor("the first wave", () -> play.bAttackMode);
    this.game.keyReleased(RIGHT);
    assertTrue(play.iScrollPos > 0);
    assertEquals(2, field(play, "iEnemyCount"));
    this.game.keyPressed('5');
    waitFor("the wave to be cleared", () -> !play.bAttackMode);
    this.game.keyReleased('5');
    assertEquals(0, field(play, "iEnemyCount"));
  }

  @Test
  public void theMapsEndLoadsTheNextLevelAndUnlocksIt() {
    start();
    Play play = play(0);
    walk(play, "level 2", () -> play.level == 2);
    // Reaching level 2 reuses the same Play object.
    assertSame(play, this.game.play);
    // The unlocked level is stored later, so the test waits for the stored value 1.
    waitFor("the progress to be stored", () -> this.game.loadInt(LEVEL) == 1);
    restart();
    play(1);
    assertEquals(2, this.game.play.level);
  }

  @Test
  public void backPausesAndResumesAndSelectLeavesToTheMainMenu() {
    start();
    Play play = play(0);
    press(BACK, "the pause", () -> play.bPause);
    int frames = this.game.frames;
    // Two more frames make sure the tick that saw BACK has ended before moving is tried.
    waitFor("the tick that paused to end", () -> this.game.frames > frames + 1);
    int x = play.iPlayerx;
    hold(RIGHT, 300);
    assertEquals(x, play.iPlayerx);
    press(BACK, "the game to go on", () -> !play.bPause);
    press(RIGHT, "the player to move", () -> play.iPlayerx > x);
    press(BACK, "the pause", () -> play.bPause);
    press(SELECT, "the main menu", () -> this.game.menu != null && this.game.menu.iLogics == 1);
  }

  @Test
  public void lifeAtZeroPlaysTheDeathAndOpensTheLoseScreen() {
    start();
    Play play = play(0);
    play.iPlayerLife = 0;
    waitFor("the death", () -> play.iPlayerDo == 2);
    // Screen 7 is the lose screen, where SELECT opens the level choice, screen 3.
    waitFor("the lose screen", () -> this.game.menu != null && this.game.menu.iLogics == 7);
    assertTrue(play.bShowLoose);
    open(SELECT, 3);
  }

  @Test
  public void pastScroll2200OnLevelSixTheWinScreenShowsThenTheMainMenu() {
    start();
    // Stored level 5 opens level 6, which five DOWN presses pick.
    this.game.saveInt(5, LEVEL);
    restart();
    Play play = play(5);
    assertEquals(6, play.level);
    walk(play, "the win", () -> this.game.play == null);
    assertTrue(play.iScrollPos > 2200);
    // The win screen takes SELECT only once its counter passes 30.
    waitFor("the win screen to take select",
        () -> this.game.menu != null && this.game.menu.iLogics == 8 && this.game.menu.iCredits > 30);
    open(SELECT, 1);
  }
}
