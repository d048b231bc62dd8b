/*
 * Draws equal-sized frames from a sprite sheet laid out as px columns by py rows. The image is
 * loaded on first use, and load() derives the frame size dx by dy. Each draw clips to one frame
 * and shifts the whole sheet so that the chosen frame lands at the given point. The positioned
 * draw adds offsets relative to the stored screen size.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
    public  Image im;
    public  int wi = 0;
    public  int he = 0;
    private boolean loaded;
    /**
     * Columns (px) and rows (py) of the sheet. dx and dy only become the frame size after load().
     */
    public int px = 1;
    public int py = 1;
    public int dx = 1;
    public int dy = 1;
    public Image im2;
    public boolean bPongAnim;
    public  int SCREENWIDTH = 176;
    public  int SCREENHEIGHT = 220;
    private int animFrame = 0;
    private int dAnimFrame = 1;
    private boolean specialAnim = false;
    private int anim[] = null;
    private int specialAnims = 0;
    private String name = "";

  /**
   * The width and height are used only by the positioned draw. The four-argument constructor keeps
   * 176 by 220.
   */
  public Image2(String _name,int _px,int _py,boolean _preload,int _width,int _height) {
    this.bPongAnim = false;
    this.SCREENWIDTH = _width;
    this.SCREENHEIGHT = _height;
    this.name =_name;
    this.px = _px;
    this.py = _py;
    this.im=null;
    this.loaded=false;
    if(_preload){load();}
  }

  public Image2(String _name,int _px,int _py,boolean _preload) {
    this.name =_name;
    this.px = _px;
    this.py = _py;
    this.im=null;
    this.loaded=false;
    if(_preload){load();}
  }

  public void deLoad() {
    this.im=null;
    this.loaded = false;
  }

  public void draw(Graphics g, int x, int y) {
    if (!this.loaded) load();
    if (this.loaded) {
      int f = this.animFrame;
      g.setClip(x, y, this.dx, this.dy);

      // With px = 4, dx = 16 and f = 6, the result is column 2 and row 1. The sheet is drawn 32 px
      // left and dy up, so frame 6 falls inside the clip.
      int frameX = f % this.px;
      if (frameX < 0) frameX = -frameX;
      int frameY = f / this.px;

      x -= frameX * this.dx;
      y -= frameY * this.dy;

      g.drawImage(this.im, x, y, 0);
    }
  }

  public void draw(Graphics g, int x, int y, int pos) {
    if (!this.loaded) load();
    if (this.loaded) {
      int xa = 0;
      int ya = 0;

      // Bit 32 aligns to the bottom with a 4 px margin, 8 to the right, 1 centres horizontally and
      // 2 centres vertically. Bit 1 is tested after bit 8 and overrides it. For width 176 and dx
      // 40, centring gives xa = 68.
      if ((pos & 32) != 0) ya = this.SCREENHEIGHT - this.dy-4;
      if ((pos & 0x8) != 0) xa = this.SCREENWIDTH - this.dx;
      if ((pos & 1) != 0) xa = (this.SCREENWIDTH - this.dx) / 2;
      if ((pos & 2) != 0) ya = (this.SCREENHEIGHT - this.dy) / 2;
      x += xa;
      y += ya;

      draw(g, x, y);
    }
  }

  void drawCenteredFrame(Graphics g, int x, int y, int f) {
    // Shifts by half a frame, so that (x,y) becomes the frame's centre.
    drawFrame(g, x - (this.dx >> 1), y - (this.dy >> 1), f);
  }

  public void drawFrame(Graphics g, int x, int y, int f) {
    if (!this.loaded) load();
    if (this.loaded) {
      g.setClip(x, y, this.dx, this.dy);

      int frameX = f % this.px;
      if (frameX < 0) frameX = -frameX;
      int frameY = f / this.px;

      x -= frameX * this.dx;
      y -= frameY * this.dy;

      g.drawImage(this.im, x, y, 0);

    }
  }

  /**
   * On failure loaded stays false, so every later draw tries to load again and draws nothing until
   * it succeeds. The frame size uses integer division, so any leftover pixels are dropped.
   */
  public boolean load() {
    try {
      this.im = Image.createImage(this.name);
      this.wi = this.im.getWidth();
      this.he = this.im.getHeight();

      this.dx = (this.wi / this.px);
      this.dy = (this.he / this.py);
      this.loaded = true;
    } catch (Exception e) {
      this.loaded = false;
    }
    return this.loaded;
  }

}
