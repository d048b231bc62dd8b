package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {
  GameScreen screen;

  public void startApp() {
    // The handset may call startApp again after a pause: the game is made only once.
    if (this.screen == null) {
      this.screen = new GameScreen(this);
    }
    Display.getDisplay(this).setCurrent(this.screen);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  void quit() {
    destroyApp(true);
    notifyDestroyed();
  }
}
