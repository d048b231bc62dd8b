/*
 * Checks that the sound option starts and stops the music, is stored and survives a restart, and
 * that each level has its own Player, stopped during pause.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends Handset {

  /**
   * BACK flips the option; the stored SOUND value is 13 when off and 1 when on.
   */
  void change(boolean on, int stored) {
    press(BACK, "the option to change", () -> this.game.menu.bVibrate == on);
    waitFor("the music to follow the option and the option to be stored",
        () -> this.game.player.getState() == (on ? Player.STARTED : Player.PREFETCHED)
            && this.game.loadInt(SOUND) == stored);
  }

  @Test
  public void theOptionSwitchesTheMusicAndIsStored() {
    start();
    assertEquals(Player.STARTED, this.game.player.getState());
    move(DOWN, 1);
    // Menu entry 1 opens the options screen, 4.
    open(SELECT, 4);
    change(false, 13);
    change(true, 1);
    change(false, 13);
    open(SELECT, 1);
    restart();
    // The stored off setting keeps the music from starting after restart.
    assertFalse(this.game.menu.bVibrate);
    assertFalse(this.game.player.getState() == Player.STARTED);
  }

  @Test
  public void eachLevelPlaysItsOwnMusicStoppedWhilePaused() {
    start();
    Player menuMusic = this.game.player;
    Play play = play(0);
    assertNotSame(menuMusic, this.game.player);
    assertEquals(Player.STARTED, this.game.player.getState());
    press(BACK, "the pause", () -> play.bPause);
    waitFor("the music to stop", () -> this.game.player.getState() == Player.PREFETCHED);
    press(BACK, "the game to go on", () -> !play.bPause);
    waitFor("the music to go on", () -> this.game.player.getState() == Player.STARTED);
  }
}
