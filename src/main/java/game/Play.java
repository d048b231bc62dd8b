/*
 * Runs one level of a side-scrolling brawler. run() is called once per tick: it reads key flags,
 * moves and animates the player, scrolls the map, starts an enemy wave when a spawn point comes
 * into view, and advances each enemy through a small state machine. paint() then draws the
 * scrolling layers, the actors in order of depth, and the text overlays. The two methods share all
 * state through fields and the parallel per-slot enemy arrays. The draw/bDrawing pair lets
 * loadEnemy wait for a paint in progress to finish before it drops enemy images.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all level state in fields. Enemies live in parallel arrays indexed by slot
 * 0..MAXNOFENEMIES-1, and each slot's iEnemyType of 0 or 1 picks which of the two current wave
 * types (iEnemy1 or iEnemy2) it is.
 */
public class Play
{

    /**
     * When true, key 9 in run() skips to the next level and key 7 sets life to 22.
     */
    public boolean cheat = false;
    /**
     * paint() returns at once while this is false; run() sets it each tick, and loadEnemy clears
     * it briefly while swapping images.
     */
    private boolean draw = false;
    /**
     * Enemy and player y values are world rows; adding GROUNDY turns them into screen y.
     */
    private static final int GROUNDY = 120;
    /**
     * Values of iPlayerDo, checked by run() and drawMe().
     */
    private static final int PLAYERMOVE = 0;
    private static final int PLAYERHIT = 1;
    private static final int PLAYERDIE = 2;
    private static final int PLAYERWAIT = 3;
    /**
     * Values of iEnemyDoing. ENEMYDEAD marks a free or finished slot, and ENEMYHEART turns a slot
     * into a pickup instead of an enemy.
     */
    private static final int ENEMYDEAD = 0;
    private static final int ENEMYSTANDBY = 1;
    private static final int ENEMYMOVE = 2;
    private static final int ENEMYHIT = 3;
    private static final int ENEMYDIE = 4;
    private static final int ENEMYWAIT = 5;
    private static final int ENEMYFLEE = 6;
    private static final int ENEMYHEART = 7;
    /**
     * While walking, iPlayerFrame wraps modulo 8 and drawMe shows iPlayerFrame >> 1, so each
     * direction has four walk images.
     */
    private static final int PLAYERWALKFRAMES = 8;
    private static final int PLAYERHITFRAMES = 2;
    private static final int PLAYERDIEFRAMES = 6;
    /**
     * After a strike, iPlayerWait is set to this value and the attack key is ignored until it
     * counts down to 0.
     */
    private static final int PLAYERWAITAFTERHIT = 4;
    /**
     * Invincibility ticks after an enemy strike lands; drawMe skips the player on even counts, so
     * the sprite blinks.
     */
    private static final int PLAYERINVINCIBLE = 20;
    /**
     * Life removed per player strike; for example, a type 2 enemy with start life 24 needs six
     * strikes.
     */
    private static final int PLAYERFORCE = 4;
    /**
     * Size of every per-slot enemy array. spawnEnemies must not place more enemies than this.
     */
    private static final int MAXNOFENEMIES = 12;
    /**
     * The starting life is LIFE + 4, which is 12.
     */
    private static final int LIFE = 8;
    /**
     * Enemy type id 6 walks straight across and hurts on contact, and player strikes cannot touch
     * it.
     */
    private static final int RATGUY = 6;
    private static final int RATGUYHITY = 8;
    /**
     * Enemy type id 7 drops from above onto a random spot; player strikes cannot touch it either.
     */
    private static final int FALLINGROCK = 7;
    private static final int FALLINGROCKHITX = 18;
    private static final int FALLINGROCKHITY = 7;
    /**
     * The rock's height offset starts at -SCREENHEIGHT and rises by 8 per tick. With SCREENHEIGHT
     * 100 it goes past 0, and the slot ends, after 13 ticks (-100 + 8*13 = 4).
     */
    private static final int FALLINGROCKSPEED = 8;
    private static final int iRockImageHe = 14;
    /**
     * Player pixels per tick on x and y.
     */
    private static final int PLAYERSPEED = 7;
    private static final int PLAYERSPEEDY = 4;
    private static final int BARHEIGHT = 0;
    /**
     * The map scrolls only once the player stands more than 52 px right of the left screen edge.
     */
    private static final int SCROLLSTART = 52;
    /**
     * The three MAPBREAKLINE tables are indexed by level 1..6, and entry 0 is not reached because
     * level wraps from 7 to 1. walkable() accepts any y from MIN to MAX without a tile check, and
     * MAPBREAKLINE is the y given to spawned walkers.
     */
    private int MAPBREAKLINEMIN[];
    private int MAPBREAKLINE[];
    private int MAPBREAKLINEMAX[];
     boolean bPause;
     GameScreen cGscr;
     int iPlayerLife;
     Image2 I2Player;
    public int level;
     boolean bVibrate;
     Scroll scroller;
     Scroll scroller2;
    /**
     * Counts painted frames. Bit 1 drives the two-on, two-off blinking of the win and lose
     * banners.
     */
    private int frame;
    /**
     * Per-level tile threshold: walkable() blocks map codes at or above this value.
     */
    private int iTileBlocks[];
     boolean bFirstDraw;
     /**
      * volatile so that the spin in loadEnemy sees paint() clear it.
      */
     volatile boolean bDrawing;
     int iPlayerFrame;
     int iPlayerInvincible;
     boolean bPlayerMoveLeft;
     int iPlayerDo;
     boolean bPlayerWalkBackwards;
    /**
     * The per-type tables below are indexed by enemy type id. Index 0 means "no second type", so
     * spawning zero enemies of it adds nothing.
     */
    private int iEnemyStartLife[];
     int iEnemyForce[];
     int iEnemySpeed[];
     int iEnemySpawn[];
     boolean bEnemyFlee[];
     int iEnemyFlee[];
    /**
     * iEnemies is the number of slots in use for the current wave. iEnemyCount is how many of them
     * have not yet reached ENEMYDEAD, and the wave ends when it hits 0.
     */
    private int iEnemies;
    private int iEnemyCount;
     int iPlayerx;
     int iPlayery;
    private int iEnemyx[];
    private int iEnemyy[];
    private int iEnemyDoing[];
    /**
     * Per-state counter: standby/wait countdown, animation step while moving, strike step, or
     * death frame.
     */
    private int iEnemyValue[];
    private boolean bEnemyLeft[];
    private int iEnemyType[];
    private int iEnemyLife[];
    /**
     * Per-type extra value: flee countdown, heart lifetime, walking direction of -1 or 1 for type
     * 6, or the falling height offset for type 7.
     */
    private int iEnemyFunny[];
    /**
     * Slot indices sorted by ascending y by sortEnemyOrder, so drawAll paints the nearer actors
     * last.
     */
    private int iEnemyOrder[];
    private Random random;
     /**
      * Pixels scrolled this tick, clamped to 0..8.
      */
     int speed;
     /**
      * World x of the left screen edge; the player and walkers are stored in world x.
      */
     int iScrollPos;
     boolean bLevelDone;
     int iLevelCompletedBlink;
     font myfont;
     font minifont;
     int iPlayerWait;
     boolean bExit;
     Key key;
     int iCloudSpeed;
     /**
      * Indexed by level. A nonzero entry scrolls the second layer at that fixed rate instead of
      * following the player.
      */
     int iCloudSpeedArr[] = {
        0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0
    };
    Image IDBL1[];
    Image IDBL2[];
    /**
     * Type ids of the current wave, set by spawnEnemies.
     */
    private int iEnemy2;
    private int iEnemy1;
     /**
      * Type ids whose images are loaded. A value of -1 forces loadEnemy to load again.
      */
     int iEnemyType2;
     int iEnemyType1;
     int SCREENWIDTH;
     int SCREENHEIGHT;
     /**
      * True while a wave is active; scrolling stops and the "go" sign is hidden.
      */
     boolean bAttackMode;
     Image2 I2Go;
     Image2 I2Life;
     Image2 I2Shadow;
     Image2 I2Death;
     Image2 I2Intarface;
     Image2 I2YouLoose;
     Image2 I2YouWin;
     public Image2 I2Enemy1;
     public Image2 I2Enemy2;
     /**
      * bEnter and bExit make run() walk the player right on its own, for the walk-in at level
      * start and the walk-out at level end.
      */
     boolean bEnter;
     boolean bShowLoose;
    /**
     * A dying enemy leaves a heart when abs(nextInt() % 100) is at most this value, which is 22 of
     * the 100 possible results 0..99.
     */
    private static final int HEARTPROBABILITY = 21;
    /**
     * Ticks a heart stays before it vanishes.
     */
    private static final int ENEMYHEARTTIME = 45;

    /**
     * Fills the per-type tables, stores the shared screen, keys, font and layer images, loads the
     * fixed sprites, then calls load() to set up the start of the level.
     */
    public Play(int _level, int player, int screenWidth, int screenHeight, Key _key, font _myfont, boolean _bVibrate, Image _IDBL1[], Image _IDBL2[], GameScreen _cGscr)
    {
        MAPBREAKLINEMIN = (new int[] {
            0, 37, 25, 25, 33, 17, 25
        });
        MAPBREAKLINE = (new int[] {
            0, 42, 27, 29, 35, 21, 29
        });
        MAPBREAKLINEMAX = (new int[] {
            0, 49, 29, 33, 37, 25, 33
        });
        bPause = false;
        frame = 0;
        iTileBlocks = (new int[] {
            0, 58, 51, 46, 49, 55, 41
        });
        iPlayerFrame = 0;
        iPlayerInvincible = 0;
        bPlayerMoveLeft = false;
        iPlayerDo = PLAYERMOVE;
        bPlayerWalkBackwards = false;
        // For example, type 1 has life 16, deals 3 damage, moves 2 px per tick, spawns two at a
        // time, and flees for 22 ticks after a hit that does not kill it.
        iEnemyStartLife = (new int[] {
            0, 16, 24, 4, 8, 12, 4, 1, 0, 0, 
            0
        });
        iEnemyForce = (new int[] {
            0, 3, 4, 1, 1, 2, 2, 4, 0, 0, 
            0
        });
        iEnemySpeed = (new int[] {
            0, 2, 4, 4, 6, 5, 7, 1, 0, 0, 
            0
        });
        iEnemySpawn = (new int[] {
            0, 2, 2, 5, 2, 2, 4, 6, 0, 0, 
            0
        });
        bEnemyFlee = (new boolean[] {
            false, true, true, false, true, true, false, false, false, false
        });
        iEnemyFlee = (new int[] {
            0, 22, 18, 0, 14, 5, 0, 0, 0, 0, 
            0
        });
        iEnemies = 0;
        iEnemyCount = 0;
        iEnemyx = new int[MAXNOFENEMIES];
        iEnemyy = new int[MAXNOFENEMIES];
        iEnemyDoing = new int[MAXNOFENEMIES];
        iEnemyValue = new int[MAXNOFENEMIES];
        bEnemyLeft = new boolean[MAXNOFENEMIES];
        iEnemyType = new int[MAXNOFENEMIES];
        iEnemyLife = new int[MAXNOFENEMIES];
        iEnemyFunny = new int[MAXNOFENEMIES];
        iEnemyOrder = new int[MAXNOFENEMIES];
        iEnemy1 = 0;
        iEnemy2 = 0;
        bAttackMode = false;
        iCloudSpeed = 0;
        bLevelDone = false;
        iLevelCompletedBlink = 0;
        bEnter = false;
        bExit = false;
        iEnemyType1 = -1;
        iEnemyType2 = -1;
        speed = 0;
        bShowLoose = false;
        bFirstDraw = true;
        bDrawing = false;
        SCREENWIDTH = screenWidth;
        SCREENHEIGHT = screenHeight;
        myfont = _myfont;
        key = _key;
        level = _level;
        bVibrate = _bVibrate;
        IDBL1 = _IDBL1;
        IDBL2 = _IDBL2;
        cGscr = _cGscr;
        // A second, smaller font is built here for the pause labels, with its own character
        // metrics.
        minifont = new font(screenWidth, screenHeight);
        minifont.loadFontImage("/gfx/font_range_small.png");
        minifont.CHARXSIZE = 8;
        minifont.CHARYSIZE = 9;
        minifont.CHARXSPACING = 6;
        minifont.CHARYSPACING = 9;
        random = new Random();
        loadPlayer(player);
        iPlayerLife = LIFE + 4;
        I2Go = new Image2("/gfx/go.png", 1, 1, true);
        I2Life = new Image2("/gfx/bonus_coeur.png", 1, 1, true);
        I2Shadow = new Image2("/gfx/shadow.png", 1, 1, true);
        I2Death = new Image2("/gfx/a.png", 6, 1, true);
        I2Intarface = new Image2("/gfx/interface.png", 1, 1, true);
        I2YouLoose = new Image2("/gfx/loosescreen_youlose.png", 1, 1, true);
        I2YouWin = new Image2("/gfx/winscreen_you_win.png", 1, 1, true);
        load();
    }

    /**
     * Called from run() on the tick the player's strike animation reaches frame 4. The test
     * compares only x: an enemy is hit when it stands in front of the player, closer than
     * I2Player.dx, whatever its y. For example, with the player facing right at x 100 and an enemy
     * at 120, dx is -20, so it is hit if I2Player.dx is above 20.
     */
    void checkHit()
    {
        for(int i = 0; i < iEnemies; i++)
        {
            boolean bImmune = false;
            // k becomes the type id of this slot, used to look up the flee tables.
            int k = iEnemy1;
            if(iEnemyType[i] == 1)
                k = iEnemy2;
            // Types 6 and 7 are skipped whole, so player strikes never harm them.
            if(iEnemyType[i] == 0 && (iEnemy1 == RATGUY || iEnemy1 == FALLINGROCK))
                bImmune = true;
            if(iEnemyType[i] == 1 && (iEnemy2 == RATGUY || iEnemy2 == FALLINGROCK))
                bImmune = true;
            if(!bImmune)
            {
                if(iEnemyDoing[i] == ENEMYDEAD)
                    continue;
                if(iEnemyDoing[i] == ENEMYHEART)
                    continue;
                int dx = iPlayerx - iEnemyx[i];
                if(bPlayerMoveLeft && dx >= 0 && dx < I2Player.dx || !bPlayerMoveLeft && dx <= 0 && dx > -I2Player.dx)
                {
                    // A kill sends the slot to ENEMYDIE with its frame counter at 0. Otherwise a
                    // fleeing type runs for iEnemyFlee ticks, and any other type stands by for its
                    // force plus 20 ticks before it moves again.
                    iEnemyLife[i] -= PLAYERFORCE;
                    if(iEnemyLife[i] <= 0)
                    {
                        iEnemyValue[i] = 0;
                        iEnemyDoing[i] = ENEMYDIE;
                    } else
                    if(bEnemyFlee[k])
                    {
                        iEnemyDoing[i] = ENEMYFLEE;
                        iEnemyFunny[i] = iEnemyFlee[k];
                    } else
                    {
                        iEnemyValue[i] = iEnemyForce[k] + 20;
                        iEnemyDoing[i] = ENEMYSTANDBY;
                    }
                }
            }
        }

    }

    /**
     * Draws the player's shadow, then walks iEnemyOrder in ascending y and draws the player just
     * before the first enemy whose y is at or below the player's. Enemies further down the screen
     * therefore overlap the player. If no such enemy exists, the player is drawn last.
     */
    void drawAll(Graphics g)
    {
        // World y plus GROUNDY gives screen y throughout drawing.
        I2Shadow.draw(g, (iPlayerx - iScrollPos) - (I2Shadow.dx >> 1) - 3, GROUNDY + iPlayery - 4);
        if(iEnemyCount == 0)
        {
            drawMe(g);
            return;
        }
        int j = 0;
        boolean bDrawn = false;
        for(int i = 0; i < iEnemies; i++)
        {
            boolean bDraw = true;
            int n = iEnemyOrder[i];
            if(!bDrawn && iEnemyy[n] >= iPlayery)
            {
                drawMe(g);
                bDrawn = true;
            }
            int k = iEnemy1;
            if(iEnemyType[n] == 1)
                k = iEnemy2;
            // A falling rock is drawn as two frames: a mark on the ground at the landing spot and
            // the rock itself above it. Its x is used as a screen x, with no iScrollPos
            // subtracted, which matches the hit test in runEnemies.
            if(k == FALLINGROCK)
            {
                if(iEnemyDoing[n] != ENEMYMOVE)
                    continue;
                // iHeight runs from 7 with the rock at full height down to 1 on landing. For
                // example, with SCREENHEIGHT 100 and iEnemyFunny -100: 694 / 100 = 6, plus 1.
                int iHeight = (-(iEnemyFunny[n] * 7 + 6) / SCREENHEIGHT) + 1;
                int iMarkFrame;
                if(iEnemyType[n] == 0)
                    iMarkFrame = (I2Enemy1.px << 1) - iHeight;
                else
                    iMarkFrame = (I2Enemy2.px << 1) - iHeight;
                int iRockFrame = 11;
                // The rock's screen y is the ground y plus the negative height offset plus half
                // the screen. For example, with SCREENHEIGHT 100, enemy y 20 and offset -100, that
                // gives 90 against a ground of 140.
                int iYPos = (iEnemyy[n] + GROUNDY + iEnemyFunny[n] + (SCREENHEIGHT >> 1));
                // For iMarkFrame up to 10, the rock's distance from screen y 96 is doubled.
                if(iMarkFrame <= 10)
                    iYPos = ((iYPos - 84 - 12) << 1) + 84 + 12;
                iMarkFrame -= 7;
                iRockFrame -= 7;
                if(iMarkFrame > 2)
                {
                    iRockFrame = iMarkFrame + 2;
                    if(iRockFrame == 4)
                        iRockFrame = 5;
                }
                if(iMarkFrame > 3)
                    iMarkFrame = 5 - iMarkFrame;
                if(iMarkFrame < 0)
                    iMarkFrame = 7;
                // Clamps the rock so it is never drawn below its landing mark.
                if(iYPos > iEnemyy[n] + GROUNDY)
                    iYPos = iEnemyy[n] + GROUNDY;
                if(iEnemyType[n] == 0)
                {
                    I2Enemy1.drawCenteredFrame(g, iEnemyx[n], iEnemyy[n] + GROUNDY, iMarkFrame);
                    I2Enemy1.drawCenteredFrame(g, iEnemyx[n], iYPos, iRockFrame);
                } else
                {
                    I2Enemy2.drawCenteredFrame(g, iEnemyx[n], iEnemyy[n] + GROUNDY, iMarkFrame);
                    I2Enemy2.drawCenteredFrame(g, iEnemyx[n], iYPos, iRockFrame);
                }
                continue;
            }
            switch(iEnemyDoing[n])
            {
            default:
                break;

            case ENEMYDEAD:
                bDraw = false;
                j = 10;
                break;

            case ENEMYSTANDBY:
            case ENEMYWAIT:
                // During standby the enemy is hidden on even counter values, so it blinks while it
                // waits to enter.
                if((iEnemyValue[n] & 1) == 0 && iEnemyDoing[n] == ENEMYSTANDBY)
                    bDraw = false;
                if(bEnemyLeft[n])
                    j = 3;
                else
                    j = 8;
                break;

            // Fleeing enemies are hidden when bit 1 of the counter is clear, then fall through to
            // use the walk frames.
            case ENEMYFLEE:
                if((iEnemyValue[n] >> 1 & 1) == 0)
                    bDraw = false;

            case ENEMYMOVE:
                // Walk frames are 0..3 facing right and 11..8 facing left. For example, counter 5
                // gives step 2, which is frame 9 facing left.
                int frame = (iEnemyValue[n] >> 1) % 4;
                if(bEnemyLeft[n])
                    j = 11 - frame;
                else
                    j = frame;
                break;

            case ENEMYHIT:
                if(bEnemyLeft[n])
                    j = 7 - (iEnemyValue[n] >> 1) % 2;
                else
                    j = 4 + (iEnemyValue[n] >> 1) % 2;
                break;

            // The counter (0..5) picks the death frame, drawn 10 px up and left of the enemy's
            // foot point.
            case ENEMYDIE:
                j = iEnemyValue[n];
                I2Death.drawFrame(g, iEnemyx[n] - iScrollPos - 10, (iEnemyy[n] + GROUNDY + BARHEIGHT) - I2Death.dy - 10, j);
                bDraw = false;
                break;
            }
            if(bDraw)
            {
                int x1 = iEnemyx[n] - iScrollPos;
                int y1 = iEnemyy[n] + GROUNDY + BARHEIGHT;
                I2Shadow.draw(g, x1 - (I2Shadow.dx >> 1), y1 - (I2Shadow.dy >> 1));
                // Type 6 uses its own frame layout: 0..3 facing right and 4..7 facing left.
                if(k == RATGUY)
                    if(!bEnemyLeft[n])
                        j = iEnemyValue[n] >> 1 & 3;
                    else
                        j = 4 + (iEnemyValue[n] >> 1 & 3);
                if(iEnemyDoing[n] == ENEMYHEART)
                    I2Life.draw(g, x1 - (I2Life.dx >> 1), y1 - I2Life.dy);
                else
                if(iEnemyType[n] == 0)
                    I2Enemy1.drawFrame(g, x1 - (I2Enemy1.dx >> 1), y1 - I2Enemy1.dy, j);
                else
                    I2Enemy2.drawFrame(g, x1 - (I2Enemy2.dx >> 1), y1 - I2Enemy2.dy, j);
            }
        }

        if(!bDrawn)
            drawMe(g);
    }

    /**
     * Picks the player frame from iPlayerDo and iPlayerFrame. The strike uses frames 4,5 facing
     * right and 7,6 facing left as iPlayerFrame runs 0..3. While invincible, the player is skipped
     * on even counts, so it blinks.
     */
    void drawMe(Graphics g)
    {
        if(iPlayerInvincible > 0 && (iPlayerInvincible & 1) == 0)
            return;
        int j = 0;
        boolean bDraw = true;
        int x1 = iPlayerx - iScrollPos - (I2Player.dx >> 1);
        // Places the sprite so that its bottom edge sits on the player's ground row.
        int y1 = BARHEIGHT + iPlayery + GROUNDY - I2Player.dy;
        switch(iPlayerDo)
        {
        case PLAYERMOVE:
            int t = iPlayerFrame >> 1;
            if(bPlayerMoveLeft)
                j = 11 - t;
            else
                j = t;
            break;

        case PLAYERHIT:
            if(bPlayerMoveLeft)
                j = 7 - (iPlayerFrame >> 1);
            else
                j = 4 + (iPlayerFrame >> 1);
            break;

        case PLAYERDIE:
            // iPlayerFrame runs 0..35 while dying, so iPlayerFrame / 6 steps through the six death
            // frames. run() ends the game when it reaches 36.
            j = iPlayerFrame / 6;
            if(j < PLAYERDIEFRAMES)
                I2Death.drawFrame(g, x1 + 12, y1 + 28, j);
            // Setting bShowLoose makes paint() start blinking the lose banner.
            bShowLoose = true;
            bDraw = false;
            break;
        }
        if(bDraw)
            I2Player.drawFrame(g, x1, y1, j);
    }

    /**
     * Resets the level to its start: no wave, player at x -30 (off the left edge) with bEnter set
     * for the walk-in, scroll at 0, and both layers rebuilt for the current level. The enemy
     * images are nulled and System.gc() runs first to free memory before the new layers load.
     * Callers set iEnemyType1/2 to -1 beforehand, so the next wave reloads its images.
     */
    void load()
    {
        iEnemies = 0;
        iEnemyCount = 0;
        I2Enemy1 = null;
        I2Enemy2 = null;
        System.gc();
        iPlayerx = -30;
        iPlayery = 25;
        bEnter = true;
        iScrollPos = 0;
        iCloudSpeed = iCloudSpeedArr[level];
        // The second layer receives the first scroller as an argument.
        scroller = new Scroll(8, 6, 2, level, 24, 24, 0, null, IDBL1);
        scroller2 = new Scroll(8, 2, 0, level, 24, 24, 0, scroller, IDBL2);
        // Marks all slots free, so drawAll and runEnemies skip anything left over from the last
        // level.
        for(int i = 0; i < MAXNOFENEMIES; i++)
            iEnemyDoing[i] = ENEMYDEAD;

    }

    /**
     * Loads the sprite sheets for the two wave types, skipping a type whose image is already
     * loaded. Type 6 and type 7 each have their own file and layout; any other id builds its path
     * from the id, so type 3 loads /gfx/e3.png. A second type of 0 leaves I2Enemy2 null.
     */
    void loadEnemy(int type1, int type2)
    {
        // Clearing draw stops a new paint from starting, and the spin waits until a paint already
        // in progress clears bDrawing, so the images are not dropped during a draw.
        draw = false;
        while(bDrawing) 
            ;
        draw = true;
        if(iEnemyType1 != type1)
        {
            iEnemyType1 = type1;
            I2Enemy1 = null;
            System.gc();
            if(type1 == RATGUY)
                I2Enemy1 = new Image2("/gfx/e6.png", 4, 2, true);
            else
            if(type1 == FALLINGROCK)
                I2Enemy1 = new Image2("/gfx/e7.png", 7, 1, true);
            else
                I2Enemy1 = new Image2("/gfx/e" + type1 + ".png", 6, 2, true);
        }
        if(iEnemyType2 != type2)
        {
            iEnemyType2 = type2;
            I2Enemy2 = null;
            System.gc();
            if(type2 > 0)
                if(type2 == RATGUY)
                    I2Enemy2 = new Image2("/gfx/e6.png", 4, 2, true);
                else
                if(type2 == FALLINGROCK)
                    I2Enemy2 = new Image2("/gfx/e7.png", 7, 1, true);
                else
                    I2Enemy2 = new Image2("/gfx/e" + type2 + ".png", 6, 2, true);
        }
    }

    /**
     * Frees the previous player sheet before loading /gfx/p<player>.png, for example /gfx/p2.png
     * for player 2.
     */
    void loadPlayer(int player)
    {
        I2Player = null;
        System.gc();
        I2Player = new Image2("/gfx/p" + player + ".png", 6, 2, true);
    }

    /**
     * Sets the facing from ix, reversed when bPlayerWalkBackwards is set, then tries the move. A y
     * outside 0..67, or an x that would put half of I2Player.dx past a screen edge, falls back to
     * the old coordinate on that axis. The combined position is applied only if at least one axis
     * passed and walkable() accepts it. It returns true whenever any input was given, even if the
     * move was blocked, so the walk animation still advances.
     */
    boolean moveMe(int ix, int iy)
    {
        if(bPlayerWalkBackwards)
        {
            if(ix < 0)
                bPlayerMoveLeft = false;
            if(ix > 0)
                bPlayerMoveLeft = true;
        } else
        {
            if(ix < 0)
                bPlayerMoveLeft = true;
            if(ix > 0)
                bPlayerMoveLeft = false;
        }
        int new_x = iPlayerx + ix;
        int new_y = iPlayery + iy;
        boolean ok = false;
        if(iy != 0)
            if(new_y >= 0 && new_y < 68)
            {
                ok = true;
            } else
            {
                new_y = iPlayery;
            }
        if(ix != 0)
            if(new_x > iScrollPos + (I2Player.dx >> 1) && new_x < (iScrollPos + SCREENWIDTH) - (I2Player.dx >> 1))
            {
                ok = true;
            } else
            {
                new_x = iPlayerx;
            }
        if(ok)
            if(walkable(new_x, new_y))
            {
                iPlayery = new_y;
                iPlayerx = new_x;
            }
        return ix != 0 || iy != 0;
    }

    /**
     * Fills the next free slot iEnemies in standby. The start counter staggers when enemies enter:
     * slot index times 12, plus 1, plus a random -9..9 (4 more for the second type), and at least
     * 1. For example, slot 2 of the first type waits 16 to 34 ticks. Start life comes from the
     * slot's type.
     */
    void newEnemie(int x, int y, int ft)
    {
        iEnemyType[iEnemies] = ft;
        iEnemyDoing[iEnemies] = ENEMYSTANDBY;
        iEnemyValue[iEnemies] = (1 + iEnemies * 6 * 2) + random.nextInt() % 10;
        if(ft == 1)
            iEnemyValue[iEnemies] += 4;
        if(iEnemyValue[iEnemies] < 1)
            iEnemyValue[iEnemies] = 1;
        iEnemyx[iEnemies] = x;
        iEnemyy[iEnemies] = y;
        if(ft == 0)
            iEnemyLife[iEnemies] = iEnemyStartLife[iEnemy1];
        else
            iEnemyLife[iEnemies] = iEnemyStartLife[iEnemy2];
        iEnemies++;
        iEnemyCount++;
    }

    /**
     * Draws one frame in back-to-front order: the first scroller, then scroller2, the interface
     * bar, the actors, the banners, the scroller's sprites, and finally the text. bDrawing stays
     * set for the whole draw so that loadEnemy can wait on it.
     */
    public void paint(Graphics g)
    {
        if(!draw)
            return;
        bDrawing = true;
        scroller.paint(g, 0, BARHEIGHT + scroller.tilehe * 2);
        scroller2.paint(g, 0, 0);
        I2Intarface.draw(g, 0, SCREENHEIGHT - I2Intarface.dy);
        drawAll(g);
        if(bShowLoose && ((frame >> 1) & 1) == 0)
            I2YouLoose.draw(g, 15, 35);
        if(!bAttackMode && !bPause)
        {
            // n follows a triangle over frame & 7: 0,1,2,3,4,3,2,1. The "go" sign therefore slides
            // between x -6 and -2.
            int n = frame & 7;
            if(n > 4)
                n = 8 - n;
            I2Go.draw(g, -6 + n, 0, 8 | 2);
        }
        scroller.paintSprites(g, 0, (BARHEIGHT + SCREENHEIGHT - 16) - 4, 8);
        if(bPause)
        {
            g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREENWIDTH, BARHEIGHT);
            minifont.print(g, -1, 3, myfont.s[0], 32 | 8);
            minifont.print(g, 1, 3, myfont.s[1], 32);
            myfont.printMiddle(g, 0, SCREENHEIGHT >> 1, myfont.s[2]);
        } else
        {
            minifont.print(g, -1, 3, myfont.s[2], 32 | 8);
        }
        int y = (SCREENHEIGHT - myfont.CHARYSIZE - 1) - BARHEIGHT;
        int x = 25 + (7 + iPlayerLife / 10) * myfont.CHARXSPACING;
        // Life can drop below 0 from a final hit; it is clamped here so the counter never shows a
        // negative number.
        if(iPlayerLife < 0)
            iPlayerLife = 0;
        myfont.print(g, 90, y - 1, "" + iPlayerLife);
        if(bLevelDone && ((frame >> 1) & 1) == 0)
            I2YouWin.draw(g, 3, 35);
        bDrawing = false;
        frame++;
    }

    /**
     * Advances one tick and returns false to end play. That happens when menu_left is pressed
     * while paused, or when the death animation finishes. While paused, only the resume and quit
     * keys are read. Resuming stops the pause and restarts the music.
     */
    public boolean run()
    {
        if(bPause)
        {
            if(key.menu_right)
            {
                key.menu_right = false;
                bPause = false;
                bFirstDraw = true;
                cGscr.sleep(50);
                cGscr.startMidi();
                cGscr.sleep(50);
            }
            if(key.menu_left)
            {
                key.menu_left = false;
                return false;
            } else
            {
                return true;
            }
        }
        draw = true;
        int pix = 0;
        int piy = 0;
        if(key.menu_right)
        {
            key.menu_right = false;
            bPause = true;
            cGscr.stopMidi();
        }
        // Cheat: skips to the next level, wrapping 6 back to 1. The -1 types force enemy images to
        // reload.
        if(key.key_num[9] && cheat)
        {
            key.menu_left = false;
            iEnemyType1 = -1;
            iEnemyType2 = -1;
            level++;
            if(level == 7)
                level = 1;
            load();
        }
        if(key.key_num[7] && cheat)
            iPlayerLife = 22;
        // During the walk-in and walk-out, the player moves right by 7 px per tick with no input.
        // Starting from -30, the player passes x 30 after 9 ticks (-30 + 63 = 33), which ends the
        // walk-in.
        if(bEnter || bExit)
        {
            bPlayerMoveLeft = false;
            iPlayerx += PLAYERSPEED;
            iPlayerFrame = ++iPlayerFrame % PLAYERWALKFRAMES;
            if(bEnter && iPlayerx > 30)
            {
                bEnter = false;
                bLevelDone = false;
            }
            // The walk-out counter starts at 22 and counts down once per tick. At 0 the next level
            // loads, with 6 wrapping to 1.
            if(bExit)
            {
                iEnemyType1 = -1;
                iEnemyType2 = -1;
                if(iLevelCompletedBlink == 0)
                    iLevelCompletedBlink = 22;
                else
                    iLevelCompletedBlink--;
                if(iLevelCompletedBlink == 0)
                {
                    bLevelDone = false;
                    level++;
                    if(level == 7)
                        level = 1;
                    load();
                    bExit = false;
                }
            }
        } else
        {
            bLevelDone = false;
            if(bAttackMode)
                runEnemies();
            // The tile column at the right screen edge. When it reaches the last map column, the
            // walk-out to the next level begins.
            int level_x = (iScrollPos / scroller.tilewi + scroller.TILESWIDTH) - 1;
            if(level_x >= scroller.iMapWi - 1)
            {
                bExit = true;
                bLevelDone = true;
            }
            // A nonzero byte at this column is a spawn code. It is zeroed before the wave starts,
            // so the same spawn point does not fire again on this map; the wave is placed 24 px
            // into the column.
            byte spawn = scroller.cLevelSpawnPoints[level_x];
            if(spawn != 0)
            {
                scroller.cLevelSpawnPoints[level_x] = 0;
                spawnEnemies(spawn, level_x * scroller.tilewi + 24);
            }
            if(iPlayerInvincible > 0)
                iPlayerInvincible--;
            switch(iPlayerDo)
            {
            case PLAYERMOVE:
                if(iPlayerLife <= 0)
                {
                    iPlayerDo = PLAYERDIE;
                    iPlayerFrame = 0;
                }
                speed = 0;
                pix = 0;
                piy = 0;
                // Key 2 or up moves up, 8 or down moves down, 1/4/7 or left moves left, and 3/6/9
                // or right moves right. Keys 1 and 3 also set walk-backwards, so the player keeps
                // facing away from the direction of motion.
                if(key.key_num[2] || key.up)
                    piy = -PLAYERSPEEDY;
                if(key.key_num[8] || key.down)
                    piy = PLAYERSPEEDY;
                if(key.key_num[1] || key.key_num[4] || key.key_num[7] || key.left)
                {
                    pix = -PLAYERSPEED;
                    bPlayerWalkBackwards = false;
                }
                if(key.key_num[3] || key.key_num[6] || key.key_num[9] || key.right)
                {
                    pix = PLAYERSPEED;
                    bPlayerWalkBackwards = false;
                }
                if(key.key_num[1] || key.key_num[3])
                    bPlayerWalkBackwards = true;
                if(pix == 0 && piy == 0 || bLevelDone)
                    iPlayerFrame = 0;
                // Key 5 or the pad starts a strike, but only once iPlayerWait, set after the last
                // strike, has counted down to 0.
                if((key.key_num[5] || key.pad) && iPlayerWait == 0 && !bLevelDone)
                {
                    iPlayerDo = PLAYERHIT;
                    iPlayerFrame = 0;
                }
                if(iPlayerWait > 0)
                    iPlayerWait--;
                if(!bLevelDone && moveMe(pix, piy))
                    iPlayerFrame = ++iPlayerFrame % PLAYERWALKFRAMES;
                // Scrolls by however far the player stands past SCROLLSTART, capped at 8, and not
                // at all during a wave. For example, screen x 55 scrolls 3 px and x 60 scrolls 8.
                // The scroller's sprites move at twice that rate.
                speed = iPlayerx - iScrollPos - SCROLLSTART;
                if(speed < 0 || bAttackMode)
                    speed = 0;
                if(speed > 8)
                    speed = 8;
                iScrollPos += speed;
                scroller.next(speed);
                scroller.nextSprites(speed << 1);
                if(iCloudSpeed > 0)
                    scroller2.next(iCloudSpeed);
                else
                    scroller2.next(speed);
                break;

            case PLAYERHIT:
                if(iPlayerLife <= 0)
                {
                    iPlayerDo = PLAYERDIE;
                    iPlayerFrame = 0;
                }
                // The strike lasts four ticks. On the fourth, checkHit() applies damage and the
                // player returns to moving with a short cooldown.
                if(++iPlayerFrame == 4)
                {
                    iPlayerDo = PLAYERMOVE;
                    iPlayerWait = PLAYERWAITAFTERHIT;
                    iPlayerFrame = 0;
                    checkHit();
                }
                break;

            case PLAYERDIE:
                if(++iPlayerFrame == 36)
                    return false;
                break;
            }
            // Re-sorts the draw order after enemies have moved, ready for the next paint.
            sortEnemyOrder();
            return true;
        }
        return true;
    }

    /**
     * Advances every slot in the current wave by its state. Walkers chase the player and strike
     * when adjacent. A hit enemy may flee, a defeated one may leave a heart, type 6 walks across
     * and hurts on contact, and type 7 falls onto a spot. When iEnemyCount reaches 0, the wave
     * ends and scrolling resumes.
     */
    void runEnemies()
    {
        for(int c = 0; c < iEnemies; c++)
        {
            int k = iEnemy2;
            if(iEnemyType[c] == 0)
                k = iEnemy1;
            boolean bMove = true;
            int ix = 0;
            int iy = 0;
            final int walkspeedx = iEnemySpeed[k];
            final int walkspeedy = iEnemySpeed[k];
            switch(iEnemyDoing[c])
            {
            case ENEMYMOVE:
            case ENEMYFLEE:
            case ENEMYHEART:
                // dx is positive when the enemy stands to the right of the player.
                int dx = iEnemyx[c] - iPlayerx;
                int dy = iEnemyy[c] - iPlayery;
                // A fleeing enemy moves horizontally away from the player until its iEnemyFunny
                // countdown runs out, then goes back to chasing.
                if(iEnemyDoing[c] == ENEMYFLEE)
                {
                    iEnemyFunny[c]--;
                    if(iEnemyFunny[c] <= 0)
                        iEnemyDoing[c] = ENEMYMOVE;
                    bMove = false;
                    if(dx > 0)
                        ix = walkspeedx;
                    else
                        ix = -walkspeedx;
                    iy = 0;
                    bEnemyLeft[c] = !bEnemyLeft[c];
                } else
                {
                    // An enemy chases until within half its width horizontally and one step
                    // vertically. Only then does bMove stay true.
                    int enemywidth = I2Enemy1.dx;
                    if(iEnemyType[c] != 0)
                        enemywidth = I2Enemy2.dx;
                    if(dx > enemywidth >> 1)
                    {
                        bMove = false;
                        ix = -walkspeedx;
                    }
                    if(dx < -enemywidth >> 1)
                    {
                        bMove = false;
                        ix = walkspeedx;
                    }
                    if(dy > walkspeedy)
                    {
                        bMove = false;
                        iy = -walkspeedy;
                    }
                    if(dy < -walkspeedy)
                    {
                        bMove = false;
                        iy = walkspeedy;
                    }
                    // A heart stays still. The player collects it (+1 life) by coming within the
                    // same chase range that would let an enemy stop, otherwise it vanishes after
                    // ENEMYHEARTTIME ticks.
                    if(iEnemyDoing[c] == ENEMYHEART)
                    {
                        iEnemyFunny[c]--;
                        if(iEnemyFunny[c] <= 0 || bMove)
                        {
                            iEnemyDoing[c] = ENEMYDEAD;
                            iEnemyCount--;
                            if(bMove)
                                iPlayerLife++;
                        }
                        bMove = false;
                        ix = 0;
                        iy = 0;
                    }
                }
                bEnemyLeft[c] = false;
                if(dx > 0)
                    bEnemyLeft[c] = true;
                // After this, facing points along the motion: toward the player when chasing, away
                // from the player when fleeing.
                if(iEnemyDoing[c] == ENEMYFLEE)
                    bEnemyLeft[c] = !bEnemyLeft[c];
                boolean bDone = false;
                // Ordinary walkers try x and y separately, so they can slide along a blocked axis.
                // A chaser that cannot move at all and stands more than 20 px off screen is
                // removed through ENEMYDIE.
                if(k < RATGUY)
                {
                    if(ix != 0 && walkable(iEnemyx[c] + ix, iEnemyy[c]))
                    {
                        iEnemyx[c] += ix;
                        bDone = true;
                    }
                    if(iy != 0 && walkable(iEnemyx[c], iEnemyy[c] + iy))
                    {
                        iEnemyy[c] += iy;
                        bDone = true;
                    }
                    if(!bDone && iEnemyDoing[c] == ENEMYMOVE && (iEnemyx[c] < iScrollPos - 20 || iEnemyx[c] > iScrollPos + SCREENWIDTH + 20))
                    {
                        iEnemyValue[c] = 0;
                        iEnemyDoing[c] = ENEMYDIE;
                    }
                } else
                {
                    if(k == RATGUY)
                    {
                        // Type 6 moves by its speed times its direction of ±1. At an obstacle it
                        // turns back, with a 1 in 16 chance of being removed, and it is also
                        // removed once it is more than 70 px off screen.
                        if(walkable(iEnemyx[c] + walkspeedx * iEnemyFunny[c], iEnemyy[c]))
                        {
                            iEnemyx[c] += walkspeedx * iEnemyFunny[c];
                        } else
                        {
                            iEnemyFunny[c] = -iEnemyFunny[c];
                            if((random.nextInt() & 0xf) == 0)
                            {
                                iEnemyValue[c] = 0;
                                iEnemyDoing[c] = ENEMYDIE;
                            }
                        }
                        bEnemyLeft[c] = true;
                        if(iEnemyFunny[c] > 0)
                            bEnemyLeft[c] = false;
                        if(iEnemyx[c] < -70 + iScrollPos || iEnemyx[c] > SCREENWIDTH + iScrollPos + 70)
                        {
                            iEnemyValue[c] = 0;
                            iEnemyDoing[c] = ENEMYDIE;
                        }
                    }
                    if(k == FALLINGROCK)
                    {
                        iEnemyFunny[c] += FALLINGROCKSPEED;
                        if(iEnemyFunny[c] > 0)
                        {
                            iEnemyCount--;
                            iEnemyDoing[c] = ENEMYDEAD;
                        }
                        int y = iEnemyy[c] + GROUNDY + iEnemyFunny[c] + (SCREENHEIGHT >> 1);
                        // The impact happens on the tick the rock's screen y falls in the same
                        // 8-px band as its landing row. That tick causes a vibration and, if the
                        // player is within 18 px in x and 7 px in y, 4 damage and 80 ticks of
                        // invincibility.
                        if(y / 8 == (iEnemyy[c] + GROUNDY) / 8)
                        {
                            vibrate(100, 1000);
                            int x2 = Math.abs(iEnemyx[c] - (iPlayerx - iScrollPos));
                            int y2 = Math.abs((y - iPlayery) - GROUNDY - 7 - 2);
                            if(x2 < FALLINGROCKHITX && y2 < FALLINGROCKHITY)
                            {
                                iPlayerLife -= iEnemyForce[FALLINGROCK];
                                iPlayerInvincible = 80;
                            }
                            y += 8;
                        }
                    }
                }
                // The counter advances only on ticks with movement, which drives the walk frames.
                if(ix != 0 || iy != 0)
                    iEnemyValue[c]++;
                if(k == RATGUY)
                {
                    int enemywidth;
                    if(iEnemyType[c] == 0)
                        enemywidth = I2Enemy1.dx;
                    else
                        enemywidth = I2Enemy2.dx;
                    // Contact with type 6 means being inside its width in x and within 8 px in y.
                    // It costs 2 life and gives 40 ticks of invincibility.
                    if(iPlayerx > iEnemyx[c] - (enemywidth >> 1) && iPlayerx < iEnemyx[c] + (enemywidth >> 1) && iPlayery > iEnemyy[c] - RATGUYHITY && iPlayery < iEnemyy[c] + RATGUYHITY && iPlayerInvincible == 0)
                    {
                        iPlayerInvincible = 40;
                        iPlayerLife -= iEnemyForce[RATGUY];
                    }
                }
                // A walker that has reached the player starts a strike on a quarter of such ticks.
                if(bMove && (random.nextInt() & 3) == 0 && k < RATGUY)
                {
                    iEnemyDoing[c] = ENEMYHIT;
                    iEnemyValue[c] = 0;
                }
                break;

            case ENEMYHIT:
                // The strike lands on its fourth tick. The enemy then waits 4 ticks in ENEMYWAIT
                // before it chases again.
                iEnemyValue[c]++;
                if(iEnemyValue[c] == 4)
                {
                    if(iPlayerInvincible == 0)
                    {
                        if(iEnemyType[c] == 0)
                            iPlayerLife -= iEnemyForce[k];
                        else
                            iPlayerLife -= iEnemyForce[iEnemy2];
                        iPlayerInvincible = PLAYERINVINCIBLE;
                    }
                    iEnemyDoing[c] = ENEMYWAIT;
                    iEnemyValue[c] = 4;
                }
                break;

            case ENEMYDIE:
                iEnemyValue[c]++;
                // After six death frames the slot is freed, unless the heart roll succeeds. Types
                // 6 and 7 never leave hearts.
                if(iEnemyValue[c] == 6)
                    if(Math.abs(random.nextInt() % 100) > HEARTPROBABILITY || k == FALLINGROCK || k == RATGUY)
                    {
                        iEnemyDoing[c] = ENEMYDEAD;
                        iEnemyCount--;
                    } else
                    {
                        // a defeated enemy sometimes leaves a heart behind
                        iEnemyDoing[c] = ENEMYHEART;
                        iEnemyFunny[c] = ENEMYHEARTTIME;
                        // The heart is placed 20 px further from the player, then clamped to
                        // within 5 px of the screen edges so it stays reachable.
                        if(iEnemyx[c] > iPlayerx)
                            iEnemyx[c] += 20;
                        else
                            iEnemyx[c] -= 20;
                        if((iEnemyx[c] - iScrollPos) < 5)
                            iEnemyx[c] = 5 + iScrollPos;
                        if((iEnemyx[c] - iScrollPos) > SCREENWIDTH - 5)
                            iEnemyx[c] = SCREENWIDTH - 5 + iScrollPos;
                    }
                break;

            case ENEMYSTANDBY:
            case ENEMYWAIT:
                // Counts down to ENEMYMOVE. Type 6 keeps aiming at the player while waiting. Type
                // 7 picks a new spot each waiting tick: screen x 10..SCREENWIDTH-11 and row 6..41,
                // with its height offset reset to a full screen.
                iEnemyValue[c]--;
                if(iEnemyValue[c] == 0)
                    iEnemyDoing[c] = ENEMYMOVE;
                if(k == RATGUY)
                    if(iEnemyx[c] > iPlayerx)
                        iEnemyFunny[c] = -1;
                    else
                        iEnemyFunny[c] = 1;
                if(k == FALLINGROCK)
                {
                    iEnemyFunny[c] = -SCREENHEIGHT;
                    iEnemyx[c] = 10 + Math.abs(random.nextInt() % (SCREENWIDTH - 20));
                    iEnemyy[c] = 6 + Math.abs(random.nextInt() % 36);
                }
                break;
            }
        }

        // Ends the wave and moves the scroll position one pixel further.
        if(iEnemyCount == 0 && bAttackMode)
        {
            bAttackMode = false;
            iEnemies = 0;
            iScrollPos++;
        }
    }

    /**
     * Bubble sort of iEnemyOrder by ascending y, repeating passes until one makes no swap. Enemies
     * with equal y keep their order, and a wave of 0 or 1 needs a single pass.
     */
    void sortEnemyOrder()
    {
        boolean bSorted = false;
        while(!bSorted) 
        {
            bSorted = true;
            for(int i = 0; i < iEnemies - 1; i++)
            {
                int n = iEnemyOrder[i];
                int n2 = iEnemyOrder[i + 1];
                if(iEnemyy[n] > iEnemyy[n2])
                {
                    bSorted = false;
                    iEnemyOrder[i] = n2;
                    iEnemyOrder[i + 1] = n;
                }
            }

        }
    }

    /**
     * Starts a wave from a spawn code. The low nibble is the first type and the high nibble is the
     * second, so 0x31 gives type 1 plus type 3. Equal nibbles mean one type spawned twice over:
     * 0x22 gives four type 2 enemies. With the table values for ids 1..7, the largest wave is code
     * 0x77, which fills all 12 slots.
     */
    void spawnEnemies(byte types, int ix)
    {
        boolean bRand = false;
        boolean bDirection = true;
        iEnemies = 0;
        iEnemyCount = 0;
        int ie = types & 0xf;
        int ie2 = types >> 4;
        int ie3 = 1;
        if(ie == ie2)
        {
            ie2 = 0;
            ie3 = 2;
        }
        // Waves of more than two enemies alternate sides: every other enemy is placed a screen
        // width, two tiles and 24 px further left. For example, 0x22 gives (2+0)*2 = 4, which
        // turns this on.
        if((iEnemySpawn[ie] + iEnemySpawn[ie2]) * ie3 > 2)
            bRand = true;
        iEnemy1 = ie;
        iEnemy2 = ie2;
        boolean bChangeMusic = false;
        // The music stops while the images load and restarts afterward, but only when the wave
        // types differ from the loaded ones.
        if(iEnemyType1 != ie || iEnemyType2 != ie2)
        {
            bChangeMusic = true;
            cGscr.stopMidi();
        }
        loadEnemy(ie, ie2);
        int xH = 0;
        int n = 0;
        for(int j = 0; j < iEnemySpawn[ie] * ie3; j++)
        {
            if(bRand)
            {
                xH = 0;
                bDirection = !bDirection;
                if(bDirection)
                    xH = -(SCREENWIDTH + (scroller.tilewi << 1) + 24);
            }
            int y = MAPBREAKLINE[level];
            if(ie == RATGUY)
            {
                // Type 6 enemies get a random row 0..66 and a further 30 px offset. Without
                // alternation, the offset adds up, so successive ones start at -30, -60 and so on.
                y = Math.abs(random.nextInt() % 67);
                if(bDirection)
                    xH -= 30;
                else
                    xH += 30;
            }
            newEnemie(ix + xH, y, 0);
            // The index is evaluated before n++, so this stores slot n at order position n, giving
            // the identity order that sortEnemyOrder then sorts.
            iEnemyOrder[n] = n++;
        }

        if(ie2 != 0)
        {
            for(int j = 0; j < iEnemySpawn[ie2]; j++)
            {
                if(bRand)
                {
                    xH = 0;
                    bDirection = !bDirection;
                    if(bDirection)
                        xH = -(SCREENWIDTH + (scroller.tilewi << 1) + 24);
                }
                int y = MAPBREAKLINE[level];
                if(ie2 == RATGUY)
                {
                    // Here the row is 18 plus a remainder of -17..17, giving 1..35.
                    y = 18 + random.nextInt() % 18;
                    if(bDirection)
                        xH -= 30;
                    else
                        xH += 30;
                }
                newEnemie(ix + xH, y, 1);
                iEnemyOrder[n] = n++;
            }

        }
        bAttackMode = true;
        iEnemies = n;
        iEnemyCount = n;
        if(bChangeMusic)
            cGscr.startMidi();
    }

    /**
     * Vibrates for millis milliseconds through the MIDP Display, and only when vibration is
     * enabled.
     */
    void vibrate(int strength, int millis)
    {
        if(bVibrate)
            Display.getDisplay(cGscr.midlet).vibrate(millis);
    }

    /**
     * Rows above 13 are blocked. Rows inside the level's MIN..MAX band are open. Otherwise the
     * tile in map row 5 (above the band) or row 7 (below it) at column x / tilewi decides: it is
     * walkable when its code is below iTileBlocks[level]. For example, on level 1, y 30 checks row
     * 5 and y 55 checks row 7.
     */
    boolean walkable(int x, int y)
    {
        int xt = x / scroller.tilewi;
        if(y < 13)
            return false;
        int yfix = 5;
        if(y >= MAPBREAKLINEMIN[level] && y <= MAPBREAKLINEMAX[level])
            return true;
        if(y > MAPBREAKLINEMAX[level])
            yfix = 7;
        // The map is read row-major, as column plus row times cLevelWi.
        if(scroller.cLevel[xt + yfix * scroller.cLevelWi] < iTileBlocks[level])
            return true;
        else
            return false;
    }
}
