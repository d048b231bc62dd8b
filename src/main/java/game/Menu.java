/*
 * Runs a menu with several screens, and iLogics picks the screen: 1 main list, 2 character choice,
 * 3 level list, 4 vibration toggle, 5 help, 6 credits, 7 lose screen, 8 win screen, and 9, a step
 * that resets the counter and enters 8. run() turns pending key flags into state changes, and
 * paint() draws the current screen through drawContents. Each method spins on the other's
 * bRun/bPaint flag, so each waits while the other is in progress. A slide between characters is
 * spread over several run() calls through bNextMenu/bPrevMenu and iMenuDx. run() returns false
 * when the player quits or picks a level.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

	public int iLevel=1;
	public int iLogics=1;
	public boolean bQuit=false;
	int iMenu=0;
	public int iPlayer=1,iNextPlayer=1;
	int iLogicsNext=1;
	boolean bNextMenu=false,bPrevMenu=false;
	int iMenuDx,iCredits=0;
	private boolean draw=false;

	Image2 I2Arrow;
	Image2 I2Player[]=new Image2 [3];
	Image2 I2Menu,I2WinScreen,I2LooseScreen,I2YouLoose,I2YouWin;
	Image2 I2Title;
	/**
	 * Three (x,y) slots where the character sprites stand on screen 2; player i stands at slot
	 * (iPlayer+i)%3, and its y value sets its drawing order.
	 */
	int iPlayerPos[]={31,166,135,189,81,209};
	int iPlayerPointerDPos[]={11,0,11,-5,10,0};
	int frame=0;
	Key key;
	int SCREENWIDTH,SCREENHEIGHT;
	font myfont;
	private int iMaxLevel;
	int iTemp[]=new int[6];
	int iTempDec[]=new int[6];
	/**
	 * Set while run() or paint() is in progress; each method spins until the other's flag is clear
	 * before setting its own.
	 */
	volatile boolean bRun=false,bPaint=false;
	public boolean bVibrate=false;

	private static final int BARHEIGHT=0;

	public Menu(int screenwidth,int screenheight,int maxlevel,Key key,font myfont,Image[] IDBL1,Image[] IDBL2){
		SCREENWIDTH=screenwidth;SCREENHEIGHT=screenheight;
		iMaxLevel=maxlevel;
		this.key=key;
		this.myfont=myfont;
		I2Arrow=new Image2("/gfx/menuscreen_arrow.png",6,1,true);
		I2Player[0]=new Image2("/gfx/menusprite_dwarf.png",1,1,true);
		I2Player[1]=new Image2("/gfx/menusprite_elve.png",1,1,true);
		I2Player[2]=new Image2("/gfx/menusprite_wizard.png",1,1,true);
		I2Title=new Image2("/gfx/title.png",1,1,true);
		I2Menu=new Image2("/gfx/Menuscreen.png",1,1,true);
		I2WinScreen=new Image2("/gfx/winscreen.png",1,1,false);
		I2LooseScreen=new Image2("/gfx/loosescreen.png",1,1,false);
		I2YouLoose=new Image2("/gfx/loosescreen_youlose.png",1,1,false);
		I2YouWin=new Image2("/gfx/winscreen_you_win.png",1,1,false);
		draw=true;
	}

	void drawContents(Graphics g,int iLogic,int dx){
		int i,x,y;
		// Arrow animation step: it advances every two paints and cycles 0,1,2,1 because step 3 is
		// mapped back to 1; the right-hand arrow uses the same step plus 3.
		int iTempFrame=frame>>1;
		iTempFrame=iTempFrame%4;
		if(iTempFrame==3)iTempFrame=1;
		switch(iLogic){
			case 1:
				I2Title.draw(g,((SCREENWIDTH-I2Title.dx)>>1)+dx,14);
				for(i=0;i<=4;i++){
					x=26;
					y=45+i*27;
					myfont.printMiddle(g,dx,y,myfont.m[i]);
					if(i==iMenu){
						I2Arrow.drawFrame(g,x+dx,y,iTempFrame);
						I2Arrow.drawFrame(g,SCREENWIDTH-x-I2Arrow.dx+dx,y,iTempFrame+3);
					}
				}
			break;
			case 2:
				myfont.printMiddle(g,0,6,myfont.s3[0]);

				// On screen 2, dx is a 0..256 fraction of a slide: each sprite moves from its slot
				// under iPlayer toward its slot under iNextPlayer, e.g. from (31,166) to (135,189)
				// at dx=128 gives x=31+(104*128>>8)=83 and y=166+(23*128>>8)=177.
				int temp1=iPlayer,temp2=iNextPlayer;
				for(i=0;i<3;i++){
					int x1=iPlayerPos[temp1<<1];
					int y1=iPlayerPos[(temp1<<1)+1];
					int x2=iPlayerPos[temp2<<1];
					int y2=iPlayerPos[(temp2<<1)+1];
					x=x1+(((x2-x1)*dx)>>8);
					y=y1+(((y2-y1)*dx)>>8);
					iTemp[i<<1]=x;
					iTemp[(i<<1)+1]=y;
					iTempDec[i<<1]=x-(I2Player[i].dx>>1);
					iTempDec[(i<<1)+1]=y-I2Player[i].dy;
					temp1++;temp1%=3;
					temp2++;temp2%=3;
				}

				// Draws the three sprites from smallest to largest y, so the one standing lowest
				// on screen is painted last and overlaps the others.
				if(iTemp[1]<iTemp[3]&&iTemp[1]<iTemp[5]){
					I2Player[0].draw(g,iTempDec[0],iTempDec[1]);
					if(iTemp[3]<iTemp[5]){
						I2Player[1].draw(g,iTempDec[2],iTempDec[3]);
						I2Player[2].draw(g,iTempDec[4],iTempDec[5]);
					}else{
						I2Player[2].draw(g,iTempDec[4],iTempDec[5]);
						I2Player[1].draw(g,iTempDec[2],iTempDec[3]);
					}
				}else if(iTemp[3]<iTemp[1]&&iTemp[3]<iTemp[5]){
					I2Player[1].draw(g,iTempDec[2],iTempDec[3]);
					if(iTemp[1]<iTemp[5]){
						I2Player[0].draw(g,iTempDec[0],iTempDec[1]);
						I2Player[2].draw(g,iTempDec[4],iTempDec[5]);
					}else{
						I2Player[2].draw(g,iTempDec[4],iTempDec[5]);
						I2Player[0].draw(g,iTempDec[0],iTempDec[1]);
					}
				}else{
					I2Player[2].draw(g,iTempDec[4],iTempDec[5]);
					if(iTemp[1]<iTemp[3]){
						I2Player[0].draw(g,iTempDec[0],iTempDec[1]);
						I2Player[1].draw(g,iTempDec[2],iTempDec[3]);
					}else{
						I2Player[1].draw(g,iTempDec[2],iTempDec[3]);
						I2Player[0].draw(g,iTempDec[0],iTempDec[1]);
					}
				}
			break;
			case 3:
				for(i=0;i<6;i++){
					x=0;
					y=0;
					y+=25+i*27;
					// Rows beyond iMaxLevel show sn[6] instead of a level name; the arrows mark
					// row iLevel-1 because iLevel is 1-based.
					if(i<=iMaxLevel)myfont.printMiddle(g,dx-1,y,myfont.sn[i]);
					else myfont.printMiddle(g,dx-1,y,myfont.sn[6]);
					if(i==iLevel-1){
						I2Arrow.drawFrame(g,x+dx,y+1,iTempFrame);
						I2Arrow.drawFrame(g,SCREENWIDTH-I2Arrow.dx+dx,y+1,iTempFrame+3);
					}
				}
			break;
			case 4:
				I2Title.draw(g,((SCREENWIDTH-I2Title.dx)>>1)+dx,14);
				myfont.printMiddle(g,dx,45,myfont.m[5]);
				if(bVibrate)myfont.printMiddle(g,dx,68,myfont.m[6]);
				else myfont.printMiddle(g,dx,68,myfont.m[7]);
			break;
			case 5:
				I2Title.draw(g,((SCREENWIDTH-I2Title.dx)>>1)+dx,14);
				myfont.print(g,myfont.sHelp,dx,5);
			break;
			case 7:
				I2LooseScreen.draw(g,1,19);
				// blink the text, then keep it shown once the counter passes 10
				if((frame>>1&1)==0||(++iCredits>10))
					I2YouLoose.draw(g,14,105);
			break;
			// No break: the win screen falls through to case 6 so the credits text scrolls over
			// it, its top at 320-iCredits as run() raises the count.
			case 8:
				if(iLogic==8){
					I2WinScreen.draw(g,54,19);
					if(iCredits>60||(frame>>2&1)==0)I2YouWin.draw(g,3,75);
				}
			case 6:
				myfont.print(g,myfont.sCredits,dx,317-iCredits+3);
			break;
		}
	}
	void drawScroll(Graphics g,int y){
		I2Menu.draw(g,0,0);
	}
	/**
	 * During a slide only the background and the moving contents are drawn; otherwise the m[8]
	 * label is added, plus m[9] on screens 2 and 3 or m[10] on screen 4. frame counts paints and
	 * drives the blinking.
	 */
	public void paint(Graphics g){
		if(!draw)return;
		while(bRun);
		bPaint=true;
		g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
		if(!bNextMenu&&!bPrevMenu){
			drawScroll(g,0);
			drawContents(g,iLogics,0);
			myfont.print(g,1,-1,myfont.m[8],32);
			if(iLogics==2||iLogics==3){
				myfont.print(g,-1,-1,myfont.m[9],8|0x20);
			}
			if(iLogics==4){
				myfont.print(g,-1,-1,myfont.m[10],8|0x20);
			}
		}else{
			drawScroll(g,0);
			drawContents(g,iLogics,iMenuDx);
		}
		frame++;

		bPaint=false;
	}
	/**
	 * Reads and then clears every key flag, so each press acts on one call only. Digit keys double
	 * as directions: 1-3 up, 7-9 down, 1/4/7 left, 3/6/9 right, and 5 acts like menu_left.
	 */
	public boolean run(){
		while(bPaint);
		bRun=true;
		boolean up,down,left,right,menu_left,menu_right;
		up=key.up|key.key_num[1]|key.key_num[2]|key.key_num[3];
		down=key.down|key.key_num[7]|key.key_num[8]|key.key_num[9];
		left=key.left|key.key_num[1]|key.key_num[4]|key.key_num[7];
		right=key.right|key.key_num[3]|key.key_num[6]|key.key_num[9];
		menu_left=key.menu_left|key.key_num[5];
		menu_right=key.menu_right;
		for(int i=0;i<10;i++){
			key.key_num[i]=false;
		}
		key.up=key.down=key.left=key.right=key.menu_left=key.menu_right=false;
		if(!bNextMenu&&!bPrevMenu){
			switch(iLogics){
				case 5:
				case 6:
				case 4:
					// Screens 4, 5 and 6 count iCredits on every call; menu_left returns any of
					// them to the main list, and the credits screen also returns once the count
					// reaches 665 (256*2+153).
					if(iLogics==4)if(menu_right)bVibrate=!bVibrate;
					iCredits++;
					if(menu_left||(iCredits>=256*2+153&&iLogics==6)){iLogics=1;iMenuDx=0;}
				break;
				case 7:
					if(menu_left)iLogics=3;
				break;
				case 8:
					iCredits++;
					// The win screen ignores menu_left for the first 30 calls and leaves on its
					// own at 665.
					if(((menu_left&&iCredits>30)||(iCredits>=256*2+153))){
						iLogics=1;
					}
				break;
				case 1:iCredits=0;
					// The selection wraps within 0..4; choosing 0 opens screen 2, 1..3 open
					// screens 4..6, and 4 sets bQuit and returns false at once.
					if(up){iMenu--;if(iMenu==-1)iMenu=4;}
					if(down){iMenu++;if(iMenu==5)iMenu=0;}
					if(menu_left){
						if(iMenu==0)iLogics=2;
						else iLogics=3+iMenu;
						if(iMenu==4){bQuit=true;bRun=false;return false;}
						iMenuDx=0;
					}
				break;
				case 2:
					if(menu_left){
						iLogics=3;iMenuDx=0;
					}
					// Right slides to the previous character and left to the next, both wrapping
					// over 0..2; iLogicsNext keeps screen 2 as the destination once the slide
					// ends.
					if(right){
						iLogicsNext=iLogics;
						iMenuDx=0;
						iNextPlayer=iPlayer-1;
						if(iNextPlayer==-1)iNextPlayer=2;
						bPrevMenu=true;
					}
					if(left){
						iLogicsNext=iLogics;
						iMenuDx=0;
						iNextPlayer=iPlayer+1;
						if(iNextPlayer==3)iNextPlayer=0;
						bNextMenu=true;
					}
					if(menu_right){iLogics=1;iMenuDx=0;}
				break;
				case 9:
					iCredits=0;
					iLogics=8;
				break;
				case 3:
					if(menu_right){iLogics=2;iMenuDx=0;}
					// menu_left on the level list returns false with iLevel holding the chosen
					// level.
					if(menu_left){
						bRun=false;
						return false;
					}
					// Up wraps from level 1 to the highest open level, iMaxLevel+1 capped at 6,
					// and does nothing when iMaxLevel is 0; down wraps back to 1 past the same
					// limit, so with iMaxLevel=2 the choices cycle 1,2,3.
					if(up){
						if(iMaxLevel>0){
							iLevel--;
							if(iLevel==0){
								iLevel=iMaxLevel+1;
								if(iLevel>6)iLevel=6;
							}
						}
					}
					if(down){
						iLevel++;
						if(iLevel>iMaxLevel+1){
							iLevel=1;
						}
						if(iLevel>6){
							iLevel=1;
						}
					}
				break;
			}
		}else{
			// Each call moves a slide 32 of 256 steps, so it ends after 8 calls and then commits
			// the pending screen and character.
			iMenuDx+=256>>3;
			if(iMenuDx>=256){bNextMenu=false;bPrevMenu=false;iMenuDx=0;iLogics=iLogicsNext;iPlayer=iNextPlayer;}
		}
		bRun=false;
		return true;
	}
}
