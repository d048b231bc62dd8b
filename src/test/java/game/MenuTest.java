package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends Handset {

  void move(int keyCode, int to) {
    press(keyCode, "menu entry " + to, () -> this.game.menu.iMenu == to);
  }

  void open(int keyCode, int screen) {
    press(keyCode, "screen " + screen, () -> this.game.menu.iLogics == screen);
  }

  @Test
  public void upAndDownWrapOverTheEntriesAndSelectOpensEach() {
    start();
    move(UP, 4);
    move(DOWN, 0);
    open(SELECT, 2);
    open(BACK, 1);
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
}
