/*
 * Draws text on a MIDP Graphics from a bitmap font sheet that the constructor loads once. Each
 * character maps to a cell in a 12-column grid, and the whole sheet is drawn offset inside a clip
 * the size of one cell, so only that glyph shows. The other print variants work out centred or
 * anchored positions and then call the four-argument print. It also holds fixed arrays of menu,
 * help, level and credit strings.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class font {
	
	private Image fontImage;
	private static String fontname = "/gfx/font_range.png";
	
	private boolean init;
	private int SCREENWIDTH;
	private int SCREENHEIGHT;
	public int CHARXSIZE;
	public int CHARYSIZE;
	public int CHARXSPACING;
	public int CHARYSPACING;
	private int lineWidth;

	public font(int width, int height) {
		CHARXSIZE = 13;
		CHARYSIZE = 12;
		CHARXSPACING =10;
		CHARYSPACING = 16;
		
		
		lineWidth = 100;
		
		
		init = false;
		SCREENWIDTH = width;
		SCREENHEIGHT = height;
		loadFontImage(fontname);
		
	}// FIN font

	/**
	 * Estimates width from spacing, not glyph size: "Go" gives 2*10 = 20 pixels.
	 */
	private int length(String str) {
		return CHARXSPACING * str.length();
	}// FIN length

		
	public void loadFontImage(String image) {
		try {
			fontImage = Image.createImage(image);
			System.gc();
			// Set only after a successful load; if loading fails, every print call returns without
			// drawing.
			init = true;
		} catch (Exception e) {
			System.out.println("ERROR: chargement des Images");
			e.printStackTrace();
		}
	}// FIN loadFontImage

	/**
	 * Bit 8 right-aligns: on a 176-wide screen "Play" gives xo = 176 - 40 = 136. Bit 32 anchors
	 * the text to the bottom, 4 pixels above the glyph-height margin.
	 */
	public void print(Graphics g, int x, int y, String str, int mode) {
		int xo = 0, yo = 0;

		if ((mode & 8) != 0)
			xo = SCREENWIDTH - length(str);
		if ((mode & 32) != 0)
			yo = SCREENHEIGHT - CHARYSIZE -4;
		print(g, xo + x, yo + y, str);
	}// FIN print

	
	public   String[] m = {
			"Play", 
			"Options",
			"help",
			"Credits",
			"Quit",	
			"Vibrate",
			"Yes",
			"No",
			"Ok",
			"Back", 
			"Change"
			};
	
	
	// STRINGS
	public String[] is = {
			"Life",
		
	};// FIN is
	
	public String  s[] = {
			"Back", 
			"Menu", 
			"Pause"
		};// FIN s
	
	
	public String[][] s2 = {
				{"Level","Completed"},
				{"You", "Lost"},
				{"Last level", "Completed","","You win"}
	
		};
	
	public String  sn[] = {
			"Fantom Valley", 
			"Frozen Mountains", 
			"Damned Palace",
			"Plauges Swamp",
			"Deadless Crypt",
			"Neverending Path",
			"Locked"
		};// FIN sn
	
	public String[][] sTut = {
			{"Move Your","Character","With","2 4 6 and 8"},
			{"Attack","with 5"},
			{"Retreat with","1 and 3"},
	};
	
	
	public String[] sHelp =  {
			"Help",
			"",
			"Move your",
			"character",
			"with 4 and 6",
			"Attack with 5",
			"Retreat with",
			"1 and 3",			
	};
	
	
	public String[] sCredits = {
			"Lead Programmer",
			"Anders Berg",
			"",
			"Lead Designer",
			"Paul Marchand",
			"",
			"Project Manager",
			"Henri Dubois",
			"",
			"",
			"Mighty Sword",
			"is the exclusive",
			"propriety of",
			"Nordstar Games 2004",
			"",
			"",
			"Greetings",
			"",
			"Lucas Moreau",
			"",
			"",
			"",
			"",
			"",
			"and You",
			"for playing",
			"our games",
	};// FIN credits
	
	public String[] s3 = {
			"Choose Character"
			
		};// FIN s3
	
	// Affiche le texte d'un tableau, centré à l'écran
	public void print(Graphics g,  String str[]) {
		    print( g,  str, 0,0);
	
	}// FIN print
	
	// Affiche le texte d'un tableau à partir d'un offset donné
		public void print(Graphics g,  String str[], int xo, int yo) {
			
			int lines = str.length;
	        // The shift binds looser than the minus, so the whole remaining height is halved: 3
	        // lines on a 208-high screen start at (208 - 48) / 2 = 80.
	        int y = (SCREENHEIGHT - lines * CHARYSPACING >> 1) + yo;
	        for (int i = 0; i < lines; i++) {
	            printMiddle( g, xo,y, str[i]);
	            y += CHARYSPACING;
	        }
		
		}// FIN print

	
	
	public void print(Graphics g, int x, int y, String str) {
		int xx = 0, yy = 0;
		int source = 0;
		char c = 0;
		if (g == null)
			return;

		if (!init)
			return;

		int i, n = str.length();
		int xi = 0, yi = 0;
		xi = x;
		yi = y;
		for (i = 0; i < n; i++) {
			c = str.charAt(i);
			// Any character that is not a letter or digit falls back to cell 0, the same cell as
			// 'a'.
			source = 0;
			if (c >= 'a' && c <= 'z')
				source = c - 'a';
			if (c >= 'A' && c <= 'Z')
				source = c - 'A';
			
			if (c >= '0' && c<= '9')
				source = 26 +c - '0';
			

			// position du caractère dans la planche de 12 colonnes
			xx = source % 12 * CHARXSIZE;
			// Digit '5' gives source 31, which is column 7, row 2, so xx = 91 and yy = 24.
			yy = source / 12 * CHARYSIZE;

			// Only vertical culling is done; spaces advance the pen but draw nothing.
			if (c != ' ' && yi >= -CHARYSIZE && yi <= SCREENHEIGHT) {
				// Replaces the caller's clip and leaves it set to the last glyph when the method
				// returns.
				g.setClip(xi, yi, CHARXSIZE, CHARYSIZE);
				g.drawImage(fontImage, xi - xx, yi - yy, 0);
			}

			xi += CHARXSPACING;
			// Wraps to a new line after every lineWidth characters.
			if (i % lineWidth == lineWidth - 1) {
				xi = x;
				yi += CHARYSPACING;
			}

		}

	}// FIN print

	public void printMiddle(Graphics g, int x, int y, String str) {
		// Goes negative when the string is wider than the screen, which pushes the start off the
		// left edge.
		int center = SCREENWIDTH - str.length() * CHARXSPACING;
		center /= 2;
		print(g, x + center, y, str);
	}// FIN printMiddle

}// FIN class
