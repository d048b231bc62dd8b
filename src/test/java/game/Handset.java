package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, sends keys through GameScreen and
 * waits, with a time limit, on the state that the game's own thread sets.
 */
abstract class Handset {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, BACK = -8;
  static final int LEVEL = 1, SOUND = 2;
  game_2 midlet;
  GameScreen game;

  void start() {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.game_2"});
    this.midlet = (game_2) MIDletBridge.getCurrentMIDlet();
    joinGame();
  }

  /** The MIDlet makes its game anew over the same record store, as a second start would. */
  void restart() {
    this.midlet.screen = null;
    this.midlet.startApp();
    joinGame();
  }

  private void joinGame() {
    this.game = this.midlet.screen;
    waitFor("the main menu", () -> this.game.draw && this.game.menu != null && this.game.menu.iLogics == 1);
  }

  static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 120000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      pause(5);
    }
  }

  static void pause(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Holds the key until the game shows that it took it. */
  void press(int keyCode, String what, BooleanSupplier done) {
    this.game.keyPressed(keyCode);
    waitFor(what, done);
    this.game.keyReleased(keyCode);
  }

  void move(int keyCode, int to) {
    press(keyCode, "menu entry " + to, () -> this.game.menu.iMenu == to);
  }

  void open(int keyCode, int screen) {
    press(keyCode, "screen " + screen, () -> this.game.menu.iLogics == screen);
  }

  void hold(int keyCode, int millis) {
    this.game.keyPressed(keyCode);
    pause(millis);
    this.game.keyReleased(keyCode);
  }

  /** From the main menu through the character and level choice into a level. */
  Play play(int downs) {
    while (this.game.menu.iMenu != 0) {
      int at = this.game.menu.iMenu;
      press(UP, "the menu to move up", () -> this.game.menu.iMenu != at);
    }
    open(SELECT, 2);
    open(SELECT, 3);
    for (int i = 0; i < downs; i++) {
      int at = this.game.menu.iLevel;
      press(DOWN, "the next level", () -> this.game.menu.iLevel != at);
    }
    press(SELECT, "the level to start", () -> this.game.play != null);
    waitFor("the walk-in", () -> !this.game.play.bEnter);
    return this.game.play;
  }

  /** A private field of the game's, read as the game left it. */
  static Object field(Object of, String name) throws Exception {
    Field field = of.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(of);
  }

  /**
   * Walks right and, in a wave, attacks while turning from side to side, until done. Life is
   * kept at what it was when the walk began, as this blind fight sometimes loses it all.
   */
  void walk(Play play, String what, BooleanSupplier done) {
    int[] turn = {'6'};
    int life = play.iPlayerLife;
    waitFor(what, () -> {
      play.iPlayerLife = life;
      if (play.bAttackMode) {
        turn[0] = turn[0] == '6' ? '4' : '6';
        this.game.keyPressed('5');
        hold(turn[0], 300);
        this.game.keyReleased('5');
      } else {
        hold(RIGHT, 50);
      }
      return done.getAsBoolean();
    });
  }
}
