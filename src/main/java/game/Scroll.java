/*
 * Scrolls a tile map sideways, keeping one pre-rendered image per tile column in IDBL and reusing
 * those images as a ring. The map comes from a level file, or it is shared with the tile images
 * from First. refresh() fills the columns, next() moves the pixel offset and redraws a column that
 * has left view with the next map column, and paint() blits the ring. paintSprites draws cells of
 * 79 and above as sprites, using its own offset.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroll {
	private int screenwidth,screenheight;
	byte[] cLevelSpawnPoints;
	int iMapWi,iMapHe;
	int cLevelWi;
	Image[] IDBL;
	Image ITiles;
	Image2[] I2Sprite;
	int nextx;
	int tilewi,tilehe;
	byte cLevel[];
	int iPngTileWi,iPngTileHe;
	int TILESWIDTH,TILESHEIGHT,DELTATILE;

	public Scroll(int tileswidth,int tilesheight,int deltatile,int iLevel,int TILEWIDTH,int TILEHEIGHT,int iScreenHeight,Scroll First,
	Image[] ID){
		screenwidth=tileswidth*TILEWIDTH;
		screenheight=tilesheight*TILEHEIGHT;
		IDBL=ID;
		// screenwidth is taken before the increment, so one column more than fits on screen is
		// kept to cover a partly scrolled edge.
		tileswidth++;
		TILESWIDTH=tileswidth;TILESHEIGHT=tilesheight;DELTATILE=deltatile;
		tilewi=TILEWIDTH;tilehe=TILEHEIGHT;

		if(First==null){
			try{ITiles=Image.createImage("/gfx/tile_0"+(iLevel==9?6:iLevel)+".png");
			}catch(IOException e){System.out.println("Scroll Exception: File not found /gfx/tile_0"+iLevel+".png");}
			I2Sprite=new Image2[5];
			for(int i=0;i<5;i++){
				I2Sprite[i]=new Image2("/gfx/tile_0"+iLevel+"_"+(char)('b'+i)+".png",1,1,true);
			}
		}else{
			ITiles=First.ITiles;
			I2Sprite=First.I2Sprite;
		}
		iPngTileWi=ITiles.getWidth()/TILEWIDTH;
		iPngTileHe=ITiles.getHeight()/TILEHEIGHT;
		if(First==null)
			loadLevel("/level/level_0"+iLevel+".lyr");
		else{
			cLevel=First.cLevel;
			iMapWi=First.iMapWi;
			iMapHe=First.iMapHe;
			cLevelWi=First.cLevelWi;
			cLevelSpawnPoints=First.cLevelSpawnPoints;
		}
		refresh();
	}
	int bToi(byte b){
		int i=b;
		if(i<0)i+=256;
		return i;
	}
	private int iX,iFlowers;
	void drawCol(int iDblH,int iX){
		Graphics g=IDBL[iDblH].getGraphics();
		for(int y=0;y<TILESHEIGHT;y++)
			drawTile(g,0,y,cLevel[iX+(y+DELTATILE)*cLevelWi]-1);
	}
	void drawTile(Graphics g,int x,int y,int tile){
		x*=24;
		y*=24;
		// The tile sheet is 8 tiles wide; clipping to the 24x24 cell and shifting the sheet shows
		// one tile, e.g. tile 10 shifts it 48 left and 24 up.
		g.setClip(x,y,24,24);
        x-=(tile%8)*24;
		y-=(tile/8)*24;
        g.drawImage(ITiles,x,y,0);
	}
	void loadLevel(String filename){
		nextx=TILESWIDTH;
		iX=0;iFlowers=0;
		cLevel=null;
		cLevelSpawnPoints=null;
		System.gc();
		byte b[]=new byte[8];
		DataInputStream in=new DataInputStream(getClass().getResourceAsStream(filename));
		try{
			in.readFully(b,0,4);
			// Width and height are 16-bit big-endian, and the tile bytes follow row by row.
			iMapWi=bToi(b[1])+(bToi(b[0])<<8);
			iMapHe=bToi(b[3])+(bToi(b[2])<<8);
			cLevelWi=iMapWi;
			cLevel=new byte[iMapWi*iMapHe];
			cLevelSpawnPoints=new byte[iMapWi];
			in.readFully(cLevel,0,iMapWi*iMapHe);
			in.readFully(b,0,2);
			int iPointNum=bToi(b[1])+(bToi(b[0])<<8);
			for(int i=0;i<iMapWi;i++)cLevelSpawnPoints[i]=0;
			for(int i=0;i<iPointNum;i++){
				in.readFully(b,0,3);
				// The first spawn entry for a column stores b[2]-80 in the low nibble, and a
				// second adds its value shifted by 4, so 82 then 83 give 2+48=50.
				if(cLevelSpawnPoints[bToi(b[0])]==0){
					cLevelSpawnPoints[bToi(b[0])]=(byte)(b[2]-80);
				}else{
					cLevelSpawnPoints[bToi(b[0])]+=(b[2]-80)<<4;
				}
			}
		}catch(Exception e){
			System.out.println("ERROR: chargement Level Exception: "+e);
		}
		try{in.close();}catch(Exception e){}
		in=null;
		System.gc();
	}
	void loadTiles(){
	}

	public void next(int dx){
		// Redraws only when the offset crosses a tile boundary; nextx wraps to 0 at the map width,
		// so the map repeats.
		if(iX/tilewi!=(iX+dx)/tilewi){
			drawCol(iX/tilewi,(nextx++));
			if(nextx>=iMapWi){nextx=0;}
		}
		iX+=dx;
		if(iX>TILESWIDTH*tilewi)iX%=TILESWIDTH*tilewi;
	}
	public void nextSprites(int dx){
		iFlowers+=dx;
	}
	public void paint(Graphics g,int dx,int dy){
		g.setClip(dx,dy,screenwidth,screenheight);
		// For iX=50 with 24-pixel tiles, the first column starts 2 pixels off screen at image 2.
		int x=-iX%tilewi;
		int i=iX/tilewi%9;
		for(int temp=0;temp<TILESWIDTH;temp++){
			g.drawImage(IDBL[i],dx+x,dy,0);
			i=(i+1)%9;
			dx+=tilewi;
		}
	}
	public void paintSprites(Graphics g,int dx,int dy,int iLine){
		int tempX=iFlowers;
		int x=tempX/tilewi;
		int diffX=tempX%tilewi;
		int index=x+iLine*cLevelWi;
		while(index>=iMapHe*iMapWi)index-=iMapWi;
		for(int temp=0;temp<TILESWIDTH;temp++){
			if(cLevel[index]!=0&&cLevel[index]>=79)
				I2Sprite[cLevel[index]-79].draw(g,dx-diffX,dy-I2Sprite[cLevel[index]-79].dy-12);
			index++;
			if(index==iMapHe*iMapWi)index-=iMapWi;
			dx+=tilewi;
		}
	}
	void refresh(){
		Graphics g=null;
		for(int i=0;i<TILESWIDTH;i++){
			g=IDBL[i].getGraphics();
			for(int j=0;j<TILESHEIGHT;j++)
				drawTile(g,0,j,cLevel[i+(j+DELTATILE)*cLevelWi]-1);
		}
		nextx=TILESWIDTH;
	}
	void restartLevel(){
		nextx=TILESWIDTH;
		iX=0;iFlowers=0;
		refresh();
	}

}
