/*
 * Runs a layered tile-matching board: it reads a grid of tile slots, deals tile types in pairs,
 * then handles cursor keys, picking, matching and undo, and draws the board with timer and score.
 * All methods share the static cells array: each tile covers a 2x2 block of cells in one of four
 * layers and is stored at its lowest x and y, and findTopTile, tileAt and isFree all read that
 * encoding. newGame runs loadLevel, computeLayout and layoutTiles in that order, because
 * layoutTiles turns the loaded slot grid into typed tiles. During play, onKeyPressed leads to
 * select or undo, which update the won and noMoves flags through checkWin and checkDeadlock.
 * renderContent reads those flags each frame to show the loss message or, once won, to record the
 * score and switch screens.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBoard
    extends Screen
{
  // tile board: layout generation, input handling, matching rules and rendering
  public static final int boardWidth=screenWidth;
  public static final int boardHeight=screenHeight;
  public static int maxX=18;
  public static int maxY=12;
  public static int minX=0;
  public static int minY=0;
  /**
   * Indexed [x][y][layer]; a tile's other three cells hold 0. Values above zero are tile types,
   * with 1 marking a slot in a freshly loaded grid. During layoutTiles, 99 marks a tile queued in
   * freeTiles and -1 a tile already dealt: 99 still counts as a tile in findTopTile and isFree,
   * while -1 does not.
   */
  public static byte[][][] cells=new byte[20][14][4];
  /**
   * Top-left pixel of each cell per layer, filled by computeLayout; the last index 0 is x and 1 is
   * y.
   */
  public static int[][][][] positions=new int[20][14][4][2];
  public static final Image pointerImage=
      ResourceLoader.loadImage("/pointer.png");
  public static int tileCount=0;
  /**
   * In layoutTiles this counts tiles dealt so far; in play it is the number of tiles still on the
   * board, lowered by select and raised by undo, so 0 means won.
   */
  public static int matchedCount=0;
  public static int cursorX=10;
  public static int cursorY=7;
  public static int cursorZ=0;
  /**
   * Each entry is an int[7]: the first tile's anchor, the second tile's anchor, then their type.
   */
  public static final Vector undoStack=new Vector();
  /**
   * Uses the same int[7] format as undoStack, in the order layoutTiles dealt the pairs.
   */
  public static final Vector pairHistory=new Vector();
  /**
   * Holds int[3] anchors that markFree found and layoutTiles has not yet paired.
   */
  public static final Vector freeTiles=new Vector();
  /**
   * Row 0 holds the picked tile's cell while pickState is 1.
   */
  public static final int[][] pickedCell=new int[2][3];
  public static int pickState=0;
  public static long lastInputTime=System.currentTimeMillis();
  public boolean noMoves=false;
  public boolean won=false;
  public static long frameCounter=1;
  /**
   * Copied from Difficulty; it scales the tiles per type in layoutTiles and both score formulas.
   */
  public static byte scoreFactor=Difficulty.difficultyLevel;
  public boolean loading=false;
  private MidiPlayer clickSound=new MidiPlayer("/click.mid", true);
  private MidiPlayer startSound=new MidiPlayer("/start.mid");
  private MidiPlayer bonusSound=new MidiPlayer("/bonus.mid");
  public static int stepIndex=0;
  public long lastMoveTime;
  /**
   * Counts free tiles per tile type for checkDeadlock; dealt types run from 1 to 30.
   */
  public byte[] tileUseCounts=new byte[32];
  public static int shuffleRange=8;
  public static int hintSeed=ResourceLoader.randomInt(shuffleRange);
  public static int frameCount=0;
  public static int level=1;
  public static long elapsedMillis=0;
  /**
   * MIN_VALUE means the timer has not ticked yet, so accumulateTime starts from the current time.
   */
  public static long lastTickTime=Long.MIN_VALUE;

  public void newGame(String savePath)
  {
    loadLevel(savePath);
    computeLayout(12, 25);
    resetTimer();
    // layoutTiles throws when the random pairing runs out of free tiles, for instance on a second
    // elementAt with freeTiles emptied; the slot grid is then reloaded before the next try.
    while (true)
    {
      try
      {
        layoutTiles();
        break;
      }
      catch (Exception e)
      {
        loadLevel(savePath);
      }
    }
  }

  public void loadLevel(String path)
  {
    cells=ResourceLoader.loadLevelGrid(path);
    undoStack.removeAllElements();
    pairHistory.removeAllElements();
    stepIndex=0;
    won=false;
    noMoves=false;
    scoreFactor=Difficulty.difficultyLevel;
    cursorX=10;
    cursorY=7;
    pickState=0;
    cursorZ=0;
  }

  public void layoutTiles()
      throws Exception
  {
    int typeIndex=0;
    int randVal=0;
    byte[][][] layout=new byte[20][14][4];
    matchedCount=0;
    tileCount=0;
    maxY=0;
    maxX=0;
    minY=14;
    minX=19;
    int i=0, j=0, k=0;
    // Counts template slots and records their bounding box; the max values are anchor coordinates,
    // so a tile reaches one cell further.
    for (k=0; k<4; k++)
    {
      for (j=0; j<14; j++)
      {
        for (i=0; i<20; i++)
        {
          if (cells[i][j][k]==1)
          {
            tileCount++;
            if (maxX<i)
            {
              maxX=i;
            }

            if (maxY<j)
            {
              maxY=j;
            }
            if (minX>i)
            {
              minX=i;
            }

            if (minY>j)
            {
              minY=j;
            }
          }
        }
      }

    }

    if (tileCount%2!=0)
    {
      System.out.println("Error number of majo!!!! "+tileCount);
    }

    int freeCount=0;
    int tilesPerType=0;
    int typeCount=30;

    // Sets the tiles per type, kept even so each type splits into pairs. Example: 144 slots with
    // scoreFactor 1 gives 144/30=4, already even; 4*30=120 is short of 144, so it becomes 6.
    tilesPerType=tileCount/typeCount*scoreFactor;
    if (tilesPerType%2!=0)
      tilesPerType++;
    if (tilesPerType*typeCount<tileCount)
      tilesPerType+=2;
    byte[] typeTileCounts=new byte[typeCount];
    int tilesToShare=tileCount;
    // Gives distinct random types tilesPerType tiles each until the rest fits in one type, which
    // takes the remainder. With 144 and 6, 23 types get 6 each, and the last 6 go to a 24th type.
    do
    {
      do
      {
        typeIndex=ResourceLoader.randomInt(typeCount);
      }
      while (typeTileCounts[typeIndex]!=0);

      if (tilesToShare>tilesPerType)
      {
        typeTileCounts[typeIndex]=(byte)tilesPerType;
        tilesToShare-=tilesPerType;
      }
      else
      {
        typeTileCounts[typeIndex]=(byte)tilesToShare;
        break;
      }

    }
    while (true);

    int[] tile=null;

    // Deals in removal order: both tiles of a pair come from freeTiles and are marked -1 so they
    // stop blocking, and their neighbours are re-checked so newly uncovered tiles join the list.
    while (matchedCount<tileCount)
    {
      // With nothing queued, the whole grid is scanned; the first pass fills freeTiles with every
      // initially free tile.
      if (freeTiles.isEmpty())
      {
        for (k=0; k<4; k++)
        {
          for (j=0; j<14; j++)
          {
            for (i=0; i<20; i++)
            {
              markFree(i, j, k);
            }
          }
        }
      }

      freeCount=freeTiles.size();
      int[] pair=new int[7];
      do
      {
        randVal=ResourceLoader.randomInt(freeCount);

        tile=(int[])freeTiles.elementAt(randVal);

        pair[0]=tile[0];

        pair[1]=tile[1];

        pair[2]=tile[2];
        blockTile(tile[0], tile[1], tile[2]);
        freeTiles.removeElementAt(randVal);



        // freeCount was read before the first removal, so freeCount-1 is the list's current size.
        randVal=ResourceLoader.randomInt(freeCount-1);

        tile=(int[])freeTiles.elementAt(randVal);

        pair[3]=tile[0];

        pair[4]=tile[1];

        pair[5]=tile[2];
        blockTile(tile[0], tile[1], tile[2]);
        freeTiles.removeElementAt(randVal);

        markNeighbors(pair[0], pair[1], pair[2]);
        markNeighbors(pair[3], pair[4], pair[5]);
        // Picks a random type that still has tiles and spends two of them; types are stored
        // 1-based, so index 4 becomes type 5.
        do
        {
          randVal=ResourceLoader.randomInt(typeCount);
        }
        while (typeTileCounts[randVal]<=0);
        typeTileCounts[randVal]-=2;
        j=randVal+1;

        layout[pair[0]][pair[1]][pair[2]]=(byte)j;

        layout[pair[3]][pair[4]][pair[5]]=(byte)j;
        pair[6]=j;
        pairHistory.addElement(pair);
        matchedCount+=2;
        break;
      }
      while (true);
    }

    // The typed layout replaces the template; cells that were not dealt stay 0.
    cells=layout;
  }

  public static void printBounds()
  {
    int k, j, i;
    maxY=0;
    maxX=0;
    minY=12;
    minX=18;
    for (k=0; k<4; k++)
    {
      for (j=0; j<14; j++)
      {
        for (i=0; i<20; i++)
        {
          if (cells[i][j][k]>0)
          {
            if (maxX<i)
            {
              maxX=i;
            }

            if (maxY<j)
            {
              maxY=j;
            }
            if (minX>i)
            {
              minX=i;
            }

            if (minY>j)
            {
              minY=j;
            }
          }
        }
      }

    }

    System.out.println(maxX+" ? "+minX+" ? "+maxY+" ? "+minY);
  }

  public void markFree(int i, int j, int k)
  {
    int ai[]=findTopTile(i, j, k);

    if (ai==null)
    {
      return;
    }

    int l=cells[ai[0]][ai[1]][ai[2]];
    // 99 means the tile is already queued, so it is never added twice.
    if (l==99)
    {
      return;
    }
    // Once two or fewer tiles remain undealt, tiles are queued even when not free, so the last
    // pair can be formed even when one covers the other.
    if (isFree(ai[0], ai[1], ai[2])||tileCount-matchedCount<=2&&
        tileCount-matchedCount>0)
    {
      freeTiles.addElement(ai);
      removeTile(ai[0], ai[1], ai[2]);
    }
  }

  public void markNeighbors(int i, int j, int k)
  {
    // Re-checks the tiles whose freedom can change when the tile at (i,j,k) goes: the cells under
    // its 2x2 footprint in layer k-1, and the same-layer cells bordering the footprint at x-1,
    // x+2, y-1 and y+2.
    markFree(i, j, k-1);
    markFree(i, j+1, k-1);
    markFree(i+1, j, k-1);
    markFree(i+1, j+1, k-1);
    markFree(i-1, j, k);
    markFree(i-1, j+1, k);
    markFree(i, j-1, k);
    markFree(i+1, j-1, k);
    markFree(i+2, j, k);
    markFree(i+2, j+1, k);
    markFree(i, j+2, k);
    markFree(i+1, j+2, k);

  }

  public void removeTile(int i, int j, int k)
  {
    int ai[]=findTopTile(i, j, k);
    if (ai==null)
    {
      return;
    }
    // 99 marks the tile as queued while keeping it an obstacle for its neighbours.
    cells[ai[0]][ai[1]][ai[2]]=99;
    cells[ai[0]+1][ai[1]][ai[2]]=0;
    cells[ai[0]][ai[1]+1][ai[2]]=0;
    cells[ai[0]+1][ai[1]+1][ai[2]]=0;

  }

  public byte tileAt(int i, int j, int k)
  {
    int ai[]=findTopTile(i, j, k);
    if (ai!=null)
    {
      // Returns the anchor's value, so a dealt tile marked -1 reads the same as an empty cell;
      // callers test for >0.
      return cells[ai[0]][ai[1]][ai[2]];
    }
    else
    {
      return -1;
    }
  }

  public void blockTile(int i, int j, int k)
  {
    int ai[]=findTopTile(i, j, k);
    if (ai==null)
    {
      return;
    }
    // -1 fails every >0 test, so a dealt tile no longer covers or flanks others.
    cells[ai[0]][ai[1]][ai[2]]=-1;
    cells[ai[0]+1][ai[1]][ai[2]]=0;
    cells[ai[0]][ai[1]+1][ai[2]]=0;
    cells[ai[0]+1][ai[1]+1][ai[2]]=0;
  }

  public int[] findTopTile(int i, int j, int k)
  {
    // Returns the anchor of the tile covering cell (i,j) in layer k, trying the cell itself, then
    // x-1, y-1 and both, since a tile anchored there spans this cell. Example: a tile anchored at
    // (4,6) is found from (5,7). Returns null when out of range or uncovered.
    if (i<0||j<0||k<0||i>=20||j>=14||k>=4)
    {
      return null;
    }
    int ai[]=new int[3];
    if (cells[i][j][k]>0)
    {
      ai[0]=i;
      ai[1]=j;
      ai[2]=k;
      return ai;
    }
    if (i>0&&cells[i-1][j][k]>0)
    {
      ai[0]=i-1;
      ai[1]=j;
      ai[2]=k;
      return ai;
    }
    if (j>0&&cells[i][j-1][k]>0)
    {
      ai[0]=i;
      ai[1]=j-1;
      ai[2]=k;
      return ai;
    }
    if (i>0&&j>0&&cells[i-1][j-1][k]>0)
    {
      ai[0]=i-1;
      ai[1]=j-1;
      ai[2]=k;
      return ai;
    }
    else
    {
      return null;
    }
  }

  public boolean isFree(int i, int j, int k)
  {
    int ai[]=findTopTile(i, j, k);
    if (ai==null)
    {
      return false;
    }
    // On layers 0 to 2 a tile is covered if any tile in the layer above overlaps any of its four
    // cells.
    if (ai[2]<3)
    {
      if (tileAt(ai[0], ai[1], ai[2]+1)>0||
          tileAt(ai[0]+1, ai[1], ai[2]+1)>0||
          tileAt(ai[0], ai[1]+1, ai[2]+1)>0||
          tileAt(ai[0]+1, ai[1]+1, ai[2]+1)>0)
      {
        return false;
      }
    }
    // A tile is also blocked when tiles touch it on both the x-1 side and the x+2 side, in either
    // of its rows.
    if (tileAt(ai[0]-1, ai[1], ai[2])>0||tileAt(ai[0]-1, ai[1]+1, ai[2])>0)
    {
      if (tileAt(ai[0]+2, ai[1], ai[2])>0||tileAt(ai[0]+2, ai[1]+1, ai[2])>0)
      {
        return false;
      }
    }
    return true;
  }

  public void onKeyPressed(int keyCode)
  {
    lastInputTime=System.currentTimeMillis();
    // Codes 1/NUM2 and 6/NUM8 step cursorY, and 2/NUM4 and 5/NUM6 step cursorX, each by two cells,
    // which is one tile.
    switch (keyCode)
    {
      case 1:
      case Canvas.KEY_NUM2:
        moveLeft();
        break;
      case 2:
      case Canvas.KEY_NUM4:
        moveUp();
        break;
      case 5:
      case Canvas.KEY_NUM6:
        moveDown();
        break;
      case 6:
      case Canvas.KEY_NUM8:
        moveRight();
        break;
      case 20:
      case Canvas.KEY_NUM5:
        select();
        break;
      case 21:
      case Canvas.KEY_NUM1:
        undo();
        break;
      case 22:
        // Leaving saves progress unless the board is deadlocked, and points the menu at item 0
        // when a save exists, else at item 1.
        MainMenu.hasSave=false;
        MainMenu.currentItem=1;
        if (!noMoves)
        {
          NameEntryScreen.saveProgress();
          MainMenu.hasSave=true;
          MainMenu.currentItem=0;
        }
        switchScreen(MainMenu.instance);
        break;
    }
    // After any key the cursor snaps to the highest free tile under it.
    snapCursor();
  }

  public void onKeyHeld(int keyCode)
  {
    // Held keys repeat movement at most every 150 ms; select, undo and leave need separate
    // presses.
    if (System.currentTimeMillis()-lastInputTime<150)
    {
      return;
    }
    lastInputTime=System.currentTimeMillis();
    switch (keyCode)
    {
      case 1:
      case Canvas.KEY_NUM2:
        moveLeft();
        break;
      case 2:
      case Canvas.KEY_NUM4:
        moveUp();
        break;
      case 5:
      case Canvas.KEY_NUM6:
        moveDown();
        break;
      case 6:
      case Canvas.KEY_NUM8:
        moveRight();
        break;
    }
    snapCursor();
  }

  public void moveLeft()
  {
    // Steps one tile and wraps to the far bound of the occupied area.
    if (cursorY>minY)
    {
      cursorY-=2;
    }
    else
    {
      cursorY=maxY;
    }
  }

  public void moveRight()
  {
    if (cursorY<maxY-1)
    {
      cursorY+=2;
    }
    else
    {
      cursorY=minY;
    }
  }

  public void moveUp()
  {
    if (cursorX>minX)
    {
      cursorX-=2;
    }
    else
    {
      cursorX=maxX;
    }

  }

  public void moveDown()
  {
    if (cursorX<=maxX-1)
    {
      cursorX+=2;
    }
    else
    {
      cursorX=minX;
    }
  }

  public void select()
  {
    if (won)
    {
      return;
    }
    // Only free tiles can be picked; a blocked tile plays bonusSound and changes nothing.
    if (!isFree(cursorX, cursorY, cursorZ))
    {
      bonusSound.playOrQueue();
      return;
    }
    if (pickState==0)
    {
      clickSound.playOrQueue();
      pickState=1;
      pickedCell[0][0]=cursorX;
      pickedCell[0][1]=cursorY;
      pickedCell[0][2]=cursorZ;
    }
    else if (pickedCell[0][0]==cursorX&&pickedCell[0][1]==cursorY&&
        pickedCell[0][2]==cursorZ)
    {
      pickState=0;
      clickSound.playOrQueue();
    }
    else if (cells[pickedCell[0][0]][pickedCell[0][1]][pickedCell[0][2]]==
             cells[cursorX][cursorY][cursorZ])
    {
      // Both cells hold the same type, so the pair is recorded for undo and both are cleared.
      pickState=0;
      int ai[]=new int[7];
      ai[0]=pickedCell[0][0];
      ai[1]=pickedCell[0][1];
      ai[2]=pickedCell[0][2];
      ai[3]=cursorX;
      ai[4]=cursorY;
      ai[5]=cursorZ;
      ai[6]=tileAt(cursorX, cursorY, cursorZ);
      undoStack.addElement(ai);
      cells[ai[0]][ai[1]][ai[2]]=0;
      cells[ai[3]][ai[4]][ai[5]]=0;
      matchedCount-=2;
      // Moves the cursor one layer down, since the tile it was on is gone; snapCursor then settles
      // on the highest free tile.
      if (cursorZ>0)
      {
        cursorZ--;
      }
      won=checkWin();
      noMoves=checkDeadlock();
      if (!won)
      {
        bonusSound.playOrQueue();
      }
    }
    else
    {
      // A tile of a different type replaces the pick, so pickState ends at 1.
      pickState=0;
      clickSound.playOrQueue();
      pickState++;

      pickedCell[0][0]=cursorX;
      pickedCell[0][1]=cursorY;
      pickedCell[0][2]=cursorZ;
    }
  }

  public void undo()
  {
    if (undoStack.size()<=0)
    {
      return;
    }
    int ai[]=(int[])undoStack.lastElement();
    undoStack.removeElementAt(undoStack.size()-1);
    // Restores both tiles with their type; any current pick is kept.
    cells[ai[0]][ai[1]][ai[2]]=(byte)ai[6];
    cells[ai[3]][ai[4]][ai[5]]=(byte)ai[6];
    matchedCount+=2;
    won=checkWin();
    noMoves=checkDeadlock();
    clickSound.playOrQueue();
  }

  public void snapCursor()
  {
    // Scans from the top layer down and moves to the first free tile covering the cursor cell; if
    // none is free the cursor stays put.
    for (int i=3; i>=0; i--)
    {
      if (isFree(cursorX, cursorY, i))
      {
        int ai[]=findTopTile(cursorX, cursorY, i);
        cursorX=ai[0];
        cursorY=ai[1];
        cursorZ=ai[2];
        break;
      }
    }
  }

  public boolean checkWin()
  {
    if (matchedCount==0)
    {
      startSound.playOrQueue();
    }
    // Stamps the time so renderContent can wait 300 ms before leaving a won board.
    lastMoveTime=System.currentTimeMillis();
    return matchedCount==0;
  }

  public boolean checkDeadlock()
  {
    if (won)
    {
      return false;
    }
    try
    {
      // The board is deadlocked when no type has two free tiles. Example: free types 3, 7, 3
      // return false at the second 3, while 3, 7, 9 return true.
      for (int i=0; i<32; i++)
      {
        tileUseCounts[i]=0;
      }

      for (int z=0; z<4; z++)
      {
        for (int y=0; y<14; y++)
        {
          for (int x=0; x<20; x++)
          {
            if (cells[x][y][z]>0&&isFree(x, y, z))
            {
              tileUseCounts[cells[x][y][z]]++;
              if (tileUseCounts[cells[x][y][z]]>=2)
              {
                return false;
              }
            }
          }
        }
      }
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public void renderContent(Graphics graphics)
  {
    int i=0, j=0;

    graphics.setClip(0, 0, boardWidth, boardHeight);
    graphics.drawImage(Resources.background, 0, 0, 0);
    drawTiles(graphics);

    if (frameCounter%20==0)
    {
      this.checkDeadlock();
    }

    if (won)
    {
      graphics.setColor(0xffffff);

      if (System.currentTimeMillis()-lastMoveTime>300)
      {
        NameEntryScreen nameEntryScreen=new NameEntryScreen();
        NameEntryScreen.deleteSaveData();
        // Scores 25 per removed tile times scoreFactor, minus one per second, minus scoreFactor
        // per full ten seconds. Example: 144 removed, factor 2, 125000 ms gives 7200-125-24=7051.
        int score=
            (tileCount-matchedCount)*scoreFactor*25-
            (int)elapsedMillis/1000-(int)elapsedMillis/10000*scoreFactor;
        nameEntryScreen.insertScore(score);
        switchScreen(nameEntryScreen);

        MainMenu.hasSave=false;
        MainMenu.currentItem=1;
        return;
      }
      return;
    }
    else if (noMoves)
    {
      graphics.setClip(0, 0, boardWidth, boardHeight);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.setColor(0xaaaaaa);
      graphics.drawString("You lose! Use undo!", boardWidth/2,
                          boardHeight-14, Graphics.BOTTOM|Graphics.HCENTER);
    }

    graphics.setClip(0, 0, boardWidth, boardHeight);
    if (!loading)
    {
      // Uses the same projection as computeLayout with origin (16,33), so the pointer sits 4 and 8
      // pixels past the tile's corner.
      i=16+cursorX*18/2-cursorX*3/2-cursorZ*3/2;
      j=33+cursorY*25/2-cursorY*3/2-cursorZ*3/2;
      graphics.drawImage(pointerImage, i, j, 0);

      accumulateTime(System.currentTimeMillis());
      drawTimer(graphics);
      drawScore(graphics);
      graphics.setClip(0, 0, boardWidth, boardHeight);
      graphics.setColor(0xffffff);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.drawString("menu", boardWidth-1, boardHeight, Graphics.BOTTOM|Graphics.RIGHT);

      if (undoStack.size()>0)
      {
        graphics.setColor(0xffffff);
      }
      else
      {
        graphics.setColor(0x888888);
      }

      graphics.drawString("undo", 1, boardHeight, Graphics.BOTTOM|Graphics.LEFT);
    }
    else
    {
      graphics.setColor(0xffffff);
      // matchedCount counts tiles dealt so far while loading.
      graphics.drawString("loading: "+(matchedCount-1)*100/tileCount+"%",
                          boardWidth/2, boardHeight/2, Graphics.BOTTOM|Graphics.HCENTER);
    }
    frameCounter++;
  }

  public void resetLayout()
  {
    computeLayout(12, 25);
  }

  /**
   * Makes a board read from the save ready to play: tile positions and cursor bounds.
   */
  public static void refreshBoard()
  {
    MainMenu.gameScreen.resetLayout();
    printBounds();
  }

  public void drawTiles(Graphics graphics)
  {
    int tileIndex=0;
    int i=0, j=0, k=0;
    graphics.setClip(0, 0, boardWidth, boardHeight);
    graphics.drawImage(Resources.background, 0, 0, 0);
    // Draws layers bottom to top so upper tiles overdraw lower ones.
    for (k=0; k<4; k++)
    {
      for (i=0; i<20; i++)
      {
        for (j=0; j<14; j++)
        {

          if (cells[i][j][k]-1>=0)
          {
            {
              tileIndex=cells[i][j][k]-1;
              // Clipping to one 18x25 tile and shifting the sheet selects cell (tileIndex%8,
              // tileIndex/8) of an 8-column sprite sheet. Example: type 11 is index 10, column 2
              // row 1, so the sheet is drawn 36 px left and 25 px up.
              graphics.setClip(positions[i][j][k][0], positions[i][j][k][1], 18,
                               25);
              // The picked tile draws from sheet 0, every other tile from sheet 1.
              if (pickState>0&&pickedCell[0][0]==i&&pickedCell[0][1]==j&&
                  pickedCell[0][2]==k)
              {
                graphics.drawImage(Resources.tiles[0],
                                   positions[i][j][k][0]-(tileIndex%8)*18,
                                   positions[i][j][k][1]-(tileIndex/8)*25, 0);
              }
              else
              {
                graphics.drawImage(Resources.tiles[1],
                                   positions[i][j][k][0]-(tileIndex%8)*18,
                                   positions[i][j][k][1]-(tileIndex/8)*25, 0);
              }
            }
          }
        }
      }

    }

    tickHint();

  }

  public void computeLayout(int x0, int y0)
  {
    for (int k=0; k<4; k++)
    {
      for (int x=0; x<20; x++)
      {
        for (int y=0; y<14; y++)
        {
          // Each cell step moves 9-1.5 pixels across and 12.5-1.5 down. Each higher layer shifts
          // 1.5 pixels up and left. Example: x=4 and k=1 gives 12+36-6-1=41.
          positions[x][y][k][0]=x0+x*18/2-x*3/2-k*3/2;
          // Example: y=3 and k=0 with y0=25 gives 25+37-4=58.
          positions[x][y][k][1]=y0+y*25/2-y*3/2-k*3/2;
        }
      }
    }
  }

  public static void tickHint()
  {
    frameCount++;
    // Draws a new hintSeed every 50 calls.
    if (frameCount==50)
    {
      hintSeed=ResourceLoader.randomInt(shuffleRange);
      frameCount=0;
    }
  }

  public void drawTimer(Graphics graphics)
  {
    graphics.setColor(0xffffff);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    long l=elapsedMillis;
    if (l<0)
    {
      return;
    }
    String s="";
    // Formats time as m:ss; 65000 ms gives 1:05, with the 0 padding seconds under 10.
    s+=l/1000/60+":";
    if (l/1000%60<10)
    {
      s+=0;
    }
    s+=l/1000%60;
    graphics.drawString("time: "+s, 1, 0, Graphics.TOP|Graphics.LEFT);
    // Shows tiles still on the board against the total.
    graphics.drawString("left: "+matchedCount+"/"+tileCount, boardWidth-1, 0,
                        Graphics.TOP|Graphics.RIGHT);
  }

  public void drawScore(Graphics graphics)
  {
    graphics.setColor(0xffffff);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // Uses the same formula as the final score, clamped at zero for display.
    int score=
        (tileCount-matchedCount)*scoreFactor*25-
        (int)elapsedMillis/1000-(int)elapsedMillis/10000*scoreFactor;
    if (score<0)
      score=0;
    graphics.drawString(score+"", boardWidth/2, boardHeight, Graphics.BOTTOM|Graphics.HCENTER);
  }

  public static void resetTimer()
  {
    elapsedMillis=0;
    lastTickTime=System.currentTimeMillis();
  }

  private static void accumulateTime(long l)
  {
    if (lastTickTime==Long.MIN_VALUE)
    {
      lastTickTime=System.currentTimeMillis();
    }
    // A gap over one second, such as a pause, only moves the clock on and is not added to the
    // elapsed time.
    if (l-lastTickTime>1000)
    {
      lastTickTime=l;
      return;
    }
    else
    {
      elapsedMillis+=l-lastTickTime;
      lastTickTime=l;
    }
  }

}
