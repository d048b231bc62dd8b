/*
 * Runs the whole game on a thread that the constructor starts, and shares state with paint(),
 * which the platform calls on its own thread. run() first counts down the intro. It then switches
 * between a menu loop and a play loop, and each pass of either loop calls the active Menu or Play
 * once. Every pass then requests a repaint, spins while bDrawing is set and sleeps 50 ms. paint()
 * draws the intro images or whichever of menu and play is non-null. The highest unlocked level and
 * the sound option are stored in records LEVEL and SOUND, through loadInt and saveInt.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class GameScreen extends GameCanvas implements Runnable {
  /**
   * paint() sets this at its start, and the game thread busy-waits on it after each repaint() so
   * that it does not change menu or play in the middle of a paint.
   */
  volatile boolean bDrawing;
  boolean bVibrate = true;
  Image[] IDBL1;
  Image[] IDBL2;
  private static final int INTROSCREENTIME = 10;
  private static int LEVEL = 1;
  /**
   * paint() decrements this once per call, so the intro lasts ten paints. The first intro image is
   * drawn at the starting value and the title layers at zero.
   */
  int iShowIntroscreen = INTROSCREENTIME;
  private static final int SCREENHEIGHT = 220;
  private static final int SCREENWIDTH = 176;
  private static int SOUND = 2;
  private static final int TILESIZECOPY = 24;
  boolean bRunning;
  Key key = new Key();
  Menu menu = null;
  int maxmem =0;
  int frames = 0;
  Play play = null;
  /**
   * While this is false, paint() draws neither menu nor play. It covers the switch from menu to
   * play, when the menu is released and the Play is still being built.
   */
  boolean draw = false;
  font myfont = new font(SCREENWIDTH, this.SCREENHEIGHT);
  game_2 midlet;
  Player player = null;

  public GameScreen(game_2 midlet) {
    super(false);
    setFullScreenMode(true);
    this.midlet = midlet;

    // Nine pairs of buffers, filled in run() after the intro with 24x144 and 24x48 mutable images
    // and handed to every Menu and Play.
    this.IDBL1 = new Image[9];
    this.IDBL2 = new Image[9];
    new Thread(this).start();
  }

  public void keyPressed(int keyCode) {
    this.key.keyPressed(keyCode);
  }

  public void keyReleased(int keyCode) {
    this.key.keyReleased(keyCode);
  }

  /**
   * Reads one stored integer by record index. Only LEVEL (1) and SOUND (2) are passed here.
   */
  int loadInt(int _id) {
    RecStore rs = new RecStore();
    int value = rs.iInts[_id];

    rs = null;
    System.gc();
    return value;
  }

  void loadMidiFile(int q) {
    // 0 is the menu's music, 1 to 6 the levels'. The music it replaces is closed.
    if (this.player != null) {
      this.player.close();
    }
    try {
      // For q = 3 the resource is "/midi/music_03.mid". Loop count -1 repeats the track until it
      // is stopped. On any failure the player stays null, and startMidi and stopMidi then do
      // nothing.
      this.player = Manager.createPlayer(getClass().getResourceAsStream("/midi/music_0" + q + ".mid"), "audio/midi");
      this.player.setLoopCount(-1);
    } catch (Exception e) {
      this.player = null;
    }
  }

  public void paint(Graphics g) {
    int x = 0;
    int y = 0;
    this.bDrawing = true;

    // Only on the first paint, while the counter still holds its start value, does it clear to
    // white and draw the first intro image at (28,60).
    if (this.iShowIntroscreen == INTROSCREENTIME) {
      g.setClip(0, 0, this.SCREENWIDTH, this.SCREENHEIGHT);
      g.setColor(0xFFffff);
      g.fillRect(0, 0, this.SCREENWIDTH, this.SCREENHEIGHT);
      Image2 I2mediaplazza = new Image2("/gfx/mediaplazza.png", 1, 1, true);
      x = 28;
      y = 60;
      I2mediaplazza.draw(g, x, y);
      I2mediaplazza = null;
      System.gc();
    }

    if (this.iShowIntroscreen != 0) {
      this.iShowIntroscreen -= 1;
      // On the tenth paint the counter reaches 0, and three layers are drawn in order: the
      // background at (0,0), the title at (2,6) and a sprite at (0,40).
      if (this.iShowIntroscreen == 0) {
        Image2 I2Introscreen = new Image2("/gfx/Menuscreen.png", 1, 1, true);
        x = 0;
        y = 0;
        I2Introscreen.draw(g, x, y);
        I2Introscreen = new Image2("/gfx/title.png", 1, 1, true);
        x =2;
        y = 6;
        I2Introscreen.draw(g, x, y);
        I2Introscreen = new Image2("/gfx/introscreen_sprite.png", 1, 1, true);
        x = 0;
        y = 40;
        I2Introscreen.draw(g, x, y);
        I2Introscreen = null;
        System.gc();
      }
      this.bDrawing = false;
      return;
    }
	if(!this.draw)return;

    if (this.menu != null) {
      this.menu.paint(g);
    }

    // The game's thread may clear play while this paint runs, so it is read once.
    Play play = this.play;
    if (play != null) {
      play.paint(g);

      if(play.cheat)this.myfont.print(g,1,1,"Cheat 2");

      // The tutorial line follows the scroll position. For example, p = 100 shows sTut[1], while
      // 80–85, 190–200 and anything from 290 up show no text.
      if(play.level ==1){
        int p = play.iScrollPos;
        if(p<80)this.myfont.print(g,myfont.sTut[0] ,0,-27);
        if(p>85 && p<190)this.myfont.print(g,myfont.sTut[1] ,0,-27);
        if(p>200 && p<290)this.myfont.print(g,myfont.sTut[2],0,-27);
      }

	}

    this.frames++;
    this.bDrawing = false;
  }

  public void run() {
    //intro
    while (this.iShowIntroscreen != 0) {
      this.bRunning = false;
      repaint();
      while (this.bDrawing){;}
      this.bRunning = true;
      sleep(50);
      System.out.println("...");
    }

    for (int m = 0; m < 9; m++) {
      this.IDBL1[m] = Image.createImage(TILESIZECOPY, 144);
      this.IDBL2[m] = Image.createImage(TILESIZECOPY, 48);
    }

    boolean running = true;
    boolean bMenu = true;
    boolean bPlay = false;
    // Highest unlocked level, passed to every Menu and raised during play.
    int iLevel = loadInt(LEVEL); //level, unlocked
    // Record SOUND holds 13 while the option is off.
    this.bVibrate = loadInt(SOUND) != 13;

    this.menu = new Menu(this.SCREENWIDTH, this.SCREENHEIGHT, iLevel, this.key, this.myfont, this.IDBL1, this.IDBL2);
    this.menu.bVibrate = this.bVibrate;

	loadMidiFile(0);
	startMidi();

    this.draw = true;

    while (running) {

	  while (bMenu) {
		//sound
		if(this.bVibrate != this.menu.bVibrate){
			this.bVibrate = this.menu.bVibrate;

			if(!this.bVibrate){stopMidi();}
			else{startMidi();}

			if(this.bVibrate)saveInt(1,SOUND);
			else saveInt(13,SOUND);
		}
        // run() returning false ends the menu. bQuit leaves the outer loop and the program;
        // otherwise the chosen level and controller start a Play.
        if (!this.menu.run()) {
          if (this.menu.bQuit) {
            running = false;
            bMenu = false;
          } else {
          this.draw = false;
            bMenu = false;

            int level = this.menu.iLevel;
            int controller = this.menu.iPlayer;
            this.bVibrate = this.menu.bVibrate;
            this.menu = null;
            System.gc();
            stopMidi();
            // The menu's controller index is zero-based, and Play receives it plus one.
            this.play = new Play(level, controller + 1, this.SCREENWIDTH, this.SCREENHEIGHT, this.key, this.myfont, this.bVibrate,this.IDBL1, this.IDBL2, this);

            bPlay = true;

  			loadMidiFile(level);
			startMidi();

            this.draw = true;
          }
        }
        // Every tick ends this way: request a paint, wait for it to finish, then sleep 50 ms.
        this.bRunning = false;
        repaint();
        while (this.bDrawing == true){;}
        this.bRunning = true;
        sleep(50);
      }

      while (bPlay) {

		// Holding key 5 resets maxmem to 0.
		if(this.key.key_num[5]){this.maxmem=0;}

        if (this.play != null) {
			// Reaching level L unlocks L-1 at most. For example, with iLevel 2 and play.level 4,
			// iLevel becomes 3 and is saved at once.
			if(this.play.level-1 > iLevel){
				iLevel = this.play.level-1;
				saveInt(iLevel,LEVEL);
			}
          	if (!this.play.run()) {
            	// A finished level keeps the same Play and only drops its enemy images. Any other
            	// end returns to a new Menu.
            	if (this.play.bLevelDone) {
              		this.play.I2Enemy1 = null;
              		this.play.I2Enemy2 = null;
              		System.gc();

            	} else {
              		// Read before play is released, so that the new menu can open in state 7 after
              		// a loss.
              		boolean bPlayerDead = this.play.bShowLoose;

              		this.play = null;
              		System.gc();
              		bPlay = false;
              		bMenu = true;

              		this.menu = new Menu(this.SCREENWIDTH, this.SCREENHEIGHT, iLevel, this.key, this.myfont, this.IDBL1, this.IDBL2);
              		this.menu.bVibrate = this.bVibrate;

              		stopMidi();
              		loadMidiFile(0);
					startMidi();

              		if (bPlayerDead) {
                		this.menu.iLogics = 7;
             		}
            	}
          	}
          	// On level 6, once iScrollPos passes 2200 the game returns to a new Menu in state 9.
          	if ((this.play != null) && (this.play.level == 6) && (this.play.iScrollPos > 1971) && (this.play.iScrollPos > 2200)) {
            	this.play = null;
            	System.gc();
            	bPlay = false;
            	bMenu = true;

            	this.menu = new Menu(this.SCREENWIDTH, this.SCREENHEIGHT, iLevel, this.key, this.myfont, this.IDBL1, this.IDBL2);
            	this.menu.bVibrate = this.bVibrate;

              	stopMidi();
              	loadMidiFile(0);
				startMidi();

            	this.menu.iLogics = 9;
          	}
        }
        this.bRunning = false;
        this.repaint();
        while (this.bDrawing == true){;}
        this.bRunning = true;
        this.sleep(50);
      }

    }
    // Reached only after the menu reports bQuit.
    this.bRunning = false;
    this.midlet.quit();
  }

  /**
   * The arguments are value then id, the reverse of RecStore.saveInt. save() must follow for the
   * change to be stored.
   */
  void saveInt(int value, int _id) {
    RecStore rs = new RecStore();

    rs.saveInt(_id, value);
	rs.save();

    rs =null;
    System.gc();
  }

  /**
   * Interruptions are ignored, so a tick may be shorter than millis.
   */
  public void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }
  /**
   * Music plays only while the sound option is on and a player was created.
   */
  void startMidi(){
    if (this.bVibrate && this.player != null) {
      try {
        this.player.start();
      } catch (MediaException e) {
      }
    }
  }
  void stopMidi(){
    if (this.player != null) {
      try {
        this.player.stop();
      } catch (MediaException e) {
      }
    }
  }

}
