/*
 * Lets the player step through level files 1 to 30, preview the chosen one and start it. Keys 2
 * and 5 change levelNumber with wraparound and call loadLevel, which reloads levelGrid from
 * "/<levelNumber>.txt" and counts its occupied cells into tileCount. renderContent draws the grid
 * preview, the count and the level number. Key 21 only sets startRequested, and the next render
 * switches to the game screen and starts a new game from the same path.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelSelectScreen extends Screen {

	public int startRequested = 0;
	public byte levelGrid[][][];

	public LevelSelectScreen() {
		super();
	}

	public final static int width = screenWidth;
	public final static int height = screenHeight;

	public static int levelNumber = 1;

	public final static Image arrowImage = ResourceLoader
			.loadImage("/strela.png");

	public static int tileCount = 0;

	/**
	 * Also clears startRequested; the loop bounds match the [20][14][4] shape that loadLevelGrid
	 * returns.
	 */
	public void loadLevel() {
		startRequested = 0;
		levelGrid = ResourceLoader.loadLevelGrid("/" + levelNumber + ".txt");
		tileCount = 0;
		for (int k=0; k<4; k++)
			for (int m = 0; m < 14; m++)
				for (int i = 0; i < 20; i++)
					if (levelGrid[i][m][k]==1)
						tileCount++;
	}

	public void onKeyPressed(int keyCode) {

		switch (keyCode) {

		case 2:
			// Wraps both ways: key 2 on level 1 gives 30, and key 5 on level 30 gives 1.
			if (levelNumber <= 1)
				levelNumber = 30;
			else
				levelNumber--;
			loadLevel();
			break;
		case 5:

			if (levelNumber >= 30)
				levelNumber = 1;
			else
				levelNumber++;
			loadLevel();

			break;
		case 21:
			// The start is only noted here; renderContent does the switch on its next frame.
			startRequested = 1;
			break;
		case 22:

			switchScreen(MainMenu.instance);
			break;

		}
	}

	public void renderContent(Graphics graphics) {
		graphics.setClip(0, 0, width, height);
		graphics.drawImage(Resources.background, 0, 0, 0);
		// Index of the tile picture in an eight-column sheet: column 30 % 8 = 6 and row 30 / 8 =
		// 3. The sheet is therefore shifted 108 pixels left and 75 pixels up inside each 18x25
		// clip.
		int n = 30;

		int x0 = 12;
		int y0 = 25;

		int x;
		int y;
		int z;

		try
		{

			graphics.setClip(0, 0, width, height);

			for (z = 0; z < 4; z++) {
				for (x = 0; x < 20; x++) {
					// With integer division, each column steps about 7.5 pixels and each row 11
					// pixels (y = 2 gives 25 - 3 = 22), so cells overlap. Each higher layer moves
					// up and left by a pixel or two.
					for (y = 0; y < 14; y++) {

						// Clip to one cell and shift the tile sheet so that tile n shows in it
						graphics.setClip(
								x0 + 18 * x / 2 - 3 * x / 2 - 3 * z
										/ 2, y0 + 25 * y / 2
										- 3 * y / 2 - 3 * z
										/ 2, 18, 25);

						// Empty cells still get a clip set but draw nothing.
						if (levelGrid[x][y][z] == 1)
							graphics.drawImage(Resources.tiles[1], x0
									+ 18 * x / 2 - 3 * x / 2 - 3 * z
											/ 2 - 18 * (n % 8),
									y0
											+ 25 * y / 2 - 3 * y / 2
											- 3 * z / 2 - 25 * (n / 8),
									0);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Ex" + e.toString());
		}
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0xffffff);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		graphics.drawString("CHOOSE LEVEL", width - 1, 0, Graphics.TOP
				| Graphics.RIGHT);

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		graphics.drawString("" + tileCount, 1, 0, Graphics.TOP
				| Graphics.LEFT);

		// startRequested becomes 1 only after key 21; the screen switch and newGame happen here,
		// during drawing.
		if (this.startRequested == 0) {

			graphics.setClip(0, 0, width, height);
			graphics.drawImage(arrowImage, width/2,
					height, Graphics.HCENTER | Graphics.BOTTOM);

			graphics.drawString("" + levelNumber, width/2,
					height, Graphics.HCENTER | Graphics.BOTTOM);

		} else if (this.startRequested == 1) {
			switchScreen(MainMenu.gameScreen);
			MainMenu.gameScreen.newGame("/" + levelNumber + ".txt");
		}
		graphics.drawString("start", 1, height, Graphics.LEFT
				| Graphics.BOTTOM);
		graphics.drawString("menu", width - 1, height, Graphics.RIGHT
				| Graphics.BOTTOM);

	}

}
