/*
 * Tests single rules: key flags, stored ints, walkable ground and walk bounds, a heart pickup and
 * a level file read in one-byte pieces.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class RulesTest extends Handset {

  @Test
  public void keysSetTheirFlagUntilReleased() {
    Key key = new Key();
    // Nine codes cover the arrows, select, back, digits 0 and 9 and '*'; together they set all
    // seven direction and menu flags.
    int[] codes = {UP, DOWN, LEFT, RIGHT, SELECT, BACK, '0', '9', '*'};
    for (int code : codes) {
      key.keyPressed(code);
    }
    assertTrue(key.up && key.down && key.left && key.right && key.menu_left && key.pad && key.menu_right);
    assertTrue(key.key_num[0] && key.key_num[9]);
    assertFalse(key.key_num[5]);
    for (int code : codes) {
      key.keyReleased(code);
    }
    assertFalse(key.up || key.down || key.left || key.right || key.menu_left || key.pad || key.menu_right);
    assertFalse(key.key_num[0] || key.key_num[9]);
  }

  @Test
  public void savedIntsReachANewRecStoreOnlyOnSave() {
    // The MIDlet runs first so RecStore works on the emulator's in-memory record store.
    start();
    RecStore rs = new RecStore();
    rs.saveInt(SOUND, 13);
    rs.saveInt(3, 305);
    // saveInt alters only this RecStore's own array: a new one still reads 0 until save.
    assertEquals(0, new RecStore().iInts[SOUND]);
    rs.save();
    int[] ints = new RecStore().iInts;
    assertEquals(0, ints[LEVEL]);
    assertEquals(13, ints[SOUND]);
    assertEquals(305, ints[3]);
  }

  @Test
  public void theGroundAndTheScreenBoundTheWalk() {
    start();
    Play play = new Play(1, 1, 176, 220, new Key(), this.game.myfont, false, this.game.IDBL1, this.game.IDBL2, this.game);
    byte[] map = play.scroller.cLevel;
    int width = play.scroller.cLevelWi;
    assertFalse(play.walkable(100, 12));
    // Tile 58 at column 4, row 5 (index column plus row times width) blocks (100, 20) but not
    // (124, 20); as the writes show, (100, 60) lies in row 7, where 57 still lets it pass and 58
    // does not.
    map[4 + 5 * width] = 58;
    assertFalse(play.walkable(100, 20));
    assertTrue(play.walkable(124, 20));
    assertTrue(play.walkable(100, 40));
    assertTrue(play.walkable(100, 60));
    map[4 + 7 * width] = 57;
    assertTrue(play.walkable(100, 60));
    map[4 + 7 * width] = 58;
    assertFalse(play.walkable(100, 60));

    // From (150, 60) a step of 8 down is refused but 9 right and 7 down is taken; steps right at x
    // 159, left at x 17 and up at y 13 are refused.
    play.iPlayerx = 150;
    play.iPlayery = 60;
    play.moveMe(0, 8);
    assertEquals(60, play.iPlayery);
    play.moveMe(9, 7);
    assertEquals(159, play.iPlayerx);
    assertEquals(67, play.iPlayery);
    play.moveMe(1, 0);
    assertEquals(159, play.iPlayerx);
    play.iPlayerx = 17;
    play.moveMe(-1, 0);
    assertEquals(17, play.iPlayerx);
    play.iPlayery = 13;
    play.moveMe(0, -1);
    assertEquals(13, play.iPlayery);
  }

  @Test
  public void aHeartWaitsForThePlayerToReachItAndGivesOneLife() throws Exception {
    start();
    Play play = new Play(1, 1, 176, 220, new Key(), this.game.myfont, false, this.game.IDBL1, this.game.IDBL2, this.game);
    play.loadEnemy(4, 0);
    // The private enemy count is set to 1 by reflection after loadEnemy, so runEnemies takes one
    // enemy.
    Field enemies = Play.class.getDeclaredField("iEnemies");
    enemies.setAccessible(true);
    enemies.setInt(play, 1);
    int[] doing = (int[]) field(play, "iEnemyDoing");
    int[] x = (int[]) field(play, "iEnemyx");
    // State 7 with iEnemyFunny at 45, on the player's row, 20 px to the right.
    doing[0] = 7;
    ((int[]) field(play, "iEnemyFunny"))[0] = 45;
    ((int[]) field(play, "iEnemyy"))[0] = play.iPlayery;
    x[0] = play.iPlayerx + 20;
    int life = play.iPlayerLife;
    play.runEnemies();
    assertEquals(7, doing[0]);
    assertEquals(life, play.iPlayerLife);
    // At 5 px the heart is taken: state goes to 0 and life rises by one.
    x[0] = play.iPlayerx + 5;
    play.runEnemies();
    assertEquals(0, doing[0]);
    assertEquals(life + 1, play.iPlayerLife);
  }

  @Test
  public void aLevelFileReadOneByteAtATimeLoadsWhole() throws Exception {
    start();
    Scroll whole = new Scroll(8, 6, 2, 5, 24, 24, 0, null, this.game.IDBL1);
    URL classes = Scroll.class.getProtectionDomain().getCodeSource().getLocation();
    // Classes in package game are defined by this loader, not its parent, so the Scroll made here
    // is tied to it; every resource stream it opens returns at most one byte per bulk read.
    ClassLoader oneByteReads = new URLClassLoader(new URL[] {classes}, Scroll.class.getClassLoader()) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("game.")) {
          return super.loadClass(name, resolve);
        }
        Class<?> loaded = findLoadedClass(name);
        return loaded != null ? loaded : findClass(name);
      }

      @Override
      public InputStream getResourceAsStream(String name) {
        return new FilterInputStream(super.getResourceAsStream(name)) {
          @Override
          public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, Math.min(len, 1));
          }
        };
      }
    };
    Object scroll = oneByteReads.loadClass("game.Scroll").getConstructors()[0]
        .newInstance(8, 6, 2, 5, 24, 24, 0, null, this.game.IDBL1);
    // The map and spawn points read in one-byte steps match those from a normal load.
    assertArrayEquals(whole.cLevel, (byte[]) field(scroll, "cLevel"));
    assertArrayEquals(whole.cLevelSpawnPoints, (byte[]) field(scroll, "cLevelSpawnPoints"));
  }
}
