/*
 * Shows the help pages one at a time: renderContent draws the page that lessonIndex selects, and
 * onKeyPressed only changes lessonIndex or leaves the screen. Each page has a shadowed title, an
 * illustration on the first four pages, and shadowed body lines. Key 21 or numeric 1 moves forward
 * toward the last page and never goes back, while key 22 or numeric 3 switches to
 * MainMenu.instance. Each repaint reads lessonIndex again, so a key press shows on the next frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Screen {

	public int lessonIndex = 0;
	public int width = screenWidth;
	public int height = screenHeight;
	/**
	 * Row 0 of each page is its title and the rest are body lines; the eight rows give indices 0
	 * to 7, which is the cap used in onKeyPressed.
	 */
	public static final String lessonText[][] = {
			{ "Lesson 1", "Choose pairs of", "chips with the",
					"same ornament", "to make them", "disappear" },
			{ "Lesson 2", "You can't choose",
					"chips located", "between others", "on a horizontal",
					"line" }, { "Lesson 3", "You can't choose", "chips partly", "covered by others" },
			{ "Lesson 4", "You can choose", "chips located", "between others",
					"on a vertical line" }, { "Lesson 5", "Primary controls:",
					"up", "down", "left", "right", "ok - select", "LSoftKey - undo" },
			{ "Lesson 6", "Keypad controls:", "2- up", "8 - down", "4 - left",
					"6 - right", "5 - select", "1 - undo" },
			{ "Lesson 7", "Press * - button to", "turn sound on|off", },
			{ "Thanks", "Have a nice game!" } };
	/**
	 * Only four images exist, so every lookup into this array sits behind a lessonIndex < 4 check.
	 */
	public static final Image lessonImages[] = {
			ResourceLoader.loadImage("/lesson1.png"),
			ResourceLoader.loadImage("/lesson2.png"),
			ResourceLoader.loadImage("/lesson3.png"),
			ResourceLoader.loadImage("/lesson4.png")

	};

	public HelpScreen() {
		super();
		lessonIndex = 0;

	}

	public void onKeyPressed(int keyCode) {

		switch (keyCode) {
		case 21:
		case Canvas.KEY_NUM1:
			// Stops at 7, the last row of lessonText; going past it would make renderContent index
			// beyond the array.
			lessonIndex += (lessonIndex == 7 ? 0 : 1);
			break;
		case 22:
		case Canvas.KEY_NUM3:
			switchScreen(MainMenu.instance);
			break;

		}
	}

	public void renderContent(Graphics graphics) {
		graphics.drawImage(Resources.background, 0, 0, 0);

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		graphics.setColor(0);
		graphics.drawString(lessonText[lessonIndex][0], 2 + 25, 3 + 19,
				0);
		graphics.setColor(0xffaaaa);
		graphics.drawString(lessonText[lessonIndex][0], 0 + 25, 1 + 19,
				0);

		if (lessonIndex < 4)
			graphics.drawImage(lessonImages[lessonIndex], width / 2,
					3 + 20 + 20, Graphics.HCENTER | Graphics.TOP);

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));

		graphics.setColor(0);

		// Shadow pass, offset by two pixels
		for (int i = 1; i < lessonText[lessonIndex].length; i++) {

			graphics.drawString(lessonText[lessonIndex][i], 0 + 22, 25
					+ (lessonIndex < 4 ? lessonImages[lessonIndex].getHeight()
							: 0)
					+ i * 17 + 2, 0);

		}
		graphics.setColor(0xffffff);

		for (int i = 1; i < lessonText[lessonIndex].length; i++) {

			graphics.drawString(lessonText[lessonIndex][i], 0 + 20, 25
					+ (lessonIndex < 4 ? lessonImages[lessonIndex].getHeight()
							: 0)
					+ i * 17, 0);

		}

		// The clip is reset to the full screen before the soft-key labels in the corners are
		// drawn.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		graphics.setColor(0xffffff);
		graphics.drawString("HELP", width - 1, 0, Graphics.TOP
				| Graphics.RIGHT);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));

		graphics.setColor(0xffffff);
		graphics.drawString("menu", width - 1, height, Graphics.BOTTOM
				| Graphics.RIGHT);
		// The next label is hidden on the last page, where key 21 no longer moves forward.
		if (lessonIndex < 7)
			graphics.drawString("next", 1, height, Graphics.BOTTOM
					| Graphics.LEFT);

	}

}
