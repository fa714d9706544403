/*
 * Runs the main menu: a fixed logo plus a ring window that shows one of seven menu entries cut
 * from a vertical strip image, with an animated slide whenever the selection changes. The key
 * handlers move currentItem with wrap-around and start a slide by setting slideOffset to plus or
 * minus slideSteps. Each renderContent call draws one frame and steps slideOffset one unit toward
 * zero, and key input is ignored until it reaches zero. Selecting an entry hands control to
 * another Screen through switchScreen. The constructor loads saved progress first, because whether
 * a save exists decides if entry 0 can be reached at all.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends Screen {

    public static final Image logoImage = ResourceLoader.loadImage("/logo2.png");
    /**
     * The strip holds seven entries stacked vertically, each itemsImage.getHeight() / 7 pixels
     * tall; per the selection switch, index 0 is play and 6 is quit.
     */
    public static final Image itemsImage = ResourceLoader.loadImage("/items.png");
    public static final Image ringImage = ResourceLoader.loadImage("/rign.png");
    public int previousItem, targetItem;
    /**
     * Index 0..6 of the selected entry; being static, it keeps its value across MainMenu instances
     * until a constructor resets it.
     */
    public static int currentItem = 0;

    /**
     * Positive while sliding to an earlier entry and negative toward a later one; its magnitude is
     * the number of frames left, and zero means at rest and accepting keys.
     */
    public static int slideOffset = 0;//0-mid
    public static int slideSteps = 10;

    public AboutScreen aboutScreen;
    public static GameBoard gameScreen;
    public static LevelSelectScreen levelSelectScreen;

    public boolean ready = true;
    public int stage;
    public static int screenHeight = Screen.screenHeight,  screenWidth = Screen.screenWidth;
    /**
     * The strip's left edge sits 35 pixels left of screen center, at screenWidth / 2 - 35.
     */
    public static int itemOffsetX = 25 + 10;
    public static boolean hasSave = false;
    /**
     * Set by the constructor; other screens such as NameEntryScreen pass it to switchScreen to
     * return here.
     */
    public static MainMenu instance;

    public boolean needsRepaint = true;
    private MidiPlayer clickSound = new MidiPlayer("/click.mid");
    private MidiPlayer startSound = new MidiPlayer("/start.mid");

    public MainMenu() {
        gameScreen = new GameBoard();
        levelSelectScreen = new LevelSelectScreen();

        // loadProgress restores GameBoard's static board data and returns true only when a usable
        // save exists; entry 0 (play) is offered only then.
        if (NameEntryScreen.loadProgress()) {
            hasSave = true;
        }

        stage = 1;
        if (hasSave) {
            currentItem = 0;
        } else {
            currentItem = 1;
        }
        ready = true;
        needsRepaint = true;
        initItems();
        instance = this;

        NameEntryScreen.loadSettings();
        Resources.loadStrings();
    }

    public void onKeyPressed(int keyCode) {
        // Ignores all input, selection included, until the current slide finishes.
        if (slideOffset != 0) {
            return;
        }

        switch (keyCode) {
            case 2:
            case Canvas.KEY_NUM4:
                clickSound.playOrQueue();
                // For moving up, targetItem is the item being left and previousItem the new one;
                // moving down swaps the roles. renderContent depends on this naming.
                targetItem = currentItem;
                // Moving up from entry 1 wraps to 0 with a save or to 6 without, so entry 0 is
                // skipped when nothing is saved; for entries 2..6 the else branch subtracts one,
                // e.g. 4 becomes 3.
                if (currentItem == 1) {
                    currentItem = (hasSave) ? 0 : 6;
                } else if (currentItem == 0) {
                    currentItem = 6;
                } else {
                    currentItem -= (currentItem == (hasSave ? 0 : 1)) ? 0 : 1;
                }
                previousItem = currentItem;
                // Starting at +10 gives ten frames of animation, one per renderContent call.
                slideOffset = slideSteps;
                break;
            case 5:
            case Canvas.KEY_NUM6:
                clickSound.playOrQueue();
                previousItem = currentItem;
                // Moving down from 6 wraps to the first reachable entry; otherwise the index grows
                // by one.
                if (currentItem == 6) {
                    currentItem = (hasSave) ? 0 : 1;
                } else {
                    currentItem += (currentItem == 6) ? 0 : 1;
                }
                targetItem = currentItem;
                slideOffset = -slideSteps;
                break;
        }

        // Key codes 20 and 21 and the number keys 5 and 1 all select the current entry.
        if (keyCode == 20 || keyCode == Canvas.KEY_NUM5 || keyCode == 21 || keyCode == Canvas.KEY_NUM1) {
            clickSound.playOrQueue();
            switch (currentItem) {
                //play
                case 0:
                    switchScreen(gameScreen);
                    break;
                //levels
                case 1:
                    // levelSelectScreen is reused, and loadLevel is called on it each time before
                    // it is shown.
                    levelSelectScreen.loadLevel();
                    switchScreen(levelSelectScreen);
                    break;
                //highscores
                case 2:
                    // The high score, difficulty, help and about screens are built fresh on every
                    // selection, while the game and level screens are reused.
                    switchScreen(new NameEntryScreen());
                    break;
                case 3:
                    switchScreen(new Difficulty());
                    break;
                //help
                case 4:
                    switchScreen(new HelpScreen());
                    needsRepaint = true;
                    break;
                case 5:
                    aboutScreen = new AboutScreen();
                    switchScreen(aboutScreen);
                    needsRepaint = true;
                    break;
                //quit
                case 6:
                    try {
                        exit();
                    } catch (Exception r) {
                        r.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * The same movement logic as in onKeyPressed, but with no selection.
     */
    public void onKeyHeld(int keyCode) {
        // Because this check applies here too, a held key advances at most one entry per completed
        // slide.
        if (slideOffset != 0) {
            return;
        }

        switch (keyCode) {
            case 2:
            case Canvas.KEY_NUM4:
                clickSound.playOrQueue();
                targetItem = currentItem;
                if (currentItem == 1) {
                    currentItem = (hasSave) ? 0 : 6;
                } else if (currentItem == 0) {
                    currentItem = 6;
                } else {
                    currentItem -= (currentItem == (hasSave ? 0 : 1)) ? 0 : 1;
                }
                previousItem = currentItem;
                slideOffset = slideSteps;
                break;
            case 5:
            case Canvas.KEY_NUM6:
                clickSound.playOrQueue();
                previousItem = currentItem;
                if (currentItem == 6) {
                    currentItem = (hasSave) ? 0 : 1;
                } else {
                    currentItem += (currentItem == 6) ? 0 : 1;
                }
                targetItem = currentItem;
                slideOffset = -slideSteps;
                break;
        }
    }

    /**
     * The menu starts at rest on currentItem.
     */
    public void initItems() {
        slideOffset = 0;
        previousItem = currentItem;
        targetItem = currentItem;
    }

    public void onShow() {
        needsRepaint = true;
        startSound.playOrQueue();
    }

    public void renderContent(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (needsRepaint) {
            g.drawImage(logoImage, 0, 0, 0);
        }
        needsRepaint = false;

        // During a slide, the first half of the frames draws the entry being left and the second
        // half the new entry, each inside a clip exactly one strip row tall.
        if (slideOffset != 0) {
            if (slideOffset > 0) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, 0, 0, 0);

                // Moving up: at slideOffset 10 the old entry (targetItem) is drawn at y = 210 - 4
                // * 5 = 190, and at 6 at 198; integer division makes pairs of frames share a
                // position.
                if (slideOffset > slideSteps / 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(ringImage, 41, 210 + 4 - 4 * (slideOffset / 2), Graphics.TOP | Graphics.LEFT);
                    g.setClip(40, 210 - (4 * (slideOffset / 2)), 116, itemsImage.getHeight() / 7);
                    g.drawImage(itemsImage, screenWidth / 2 - itemOffsetX, 210 - (4 * (slideOffset / 2)) - targetItem * itemsImage.getHeight() / 7, 0);
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // From slideOffset 5 down to 1 the new entry (previousItem) rises from y 190
                    // to 174, reaching the rest position 170 once the offset hits zero.
                    g.drawImage(ringImage, 41, 174 + (4 * slideOffset), Graphics.TOP | Graphics.LEFT);
                    g.setClip(40, 170 + (4 * slideOffset), 116, itemsImage.getHeight() / 7);
                    g.drawImage(itemsImage, screenWidth / 2 - itemOffsetX, 170 + 4 * slideOffset - previousItem * itemsImage.getHeight() / 7, 0);
                }
                // Stepping the counter here ties the animation speed to the repaint rate.
                slideOffset--;

            } else {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, 0, 0, 0);

                // Mirror of the upward case: -slideSteps / 2 is -5, and Java division truncates
                // toward zero, so at -9 the old entry (previousItem) sits at 210 - 16 = 194.
                if (slideOffset < -slideSteps / 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(ringImage, 41, 210 + 4 + 4 * (slideOffset / 2), Graphics.TOP | Graphics.LEFT);
                    g.setClip(40, 210 + (4 * (slideOffset / 2)), 116, itemsImage.getHeight() / 7);
                    g.drawImage(itemsImage, screenWidth / 2 - itemOffsetX, 210 + (4 * (slideOffset / 2)) - previousItem * itemsImage.getHeight() / 7, 0);
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(ringImage, 41, 174 - (4 * slideOffset), Graphics.TOP | Graphics.LEFT);
                    g.setClip(40, 170 - (4 * slideOffset), 116, itemsImage.getHeight() / 7);
                    g.drawImage(itemsImage, screenWidth / 2 - itemOffsetX, 170 - (4 * slideOffset) - targetItem * itemsImage.getHeight() / 7, 0);
                }
                slideOffset++;
            }
        } else {

            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, 0, 0, 0);

            g.setClip(0, 0, screenWidth, screenHeight);

            g.drawImage(ringImage, 41, 174, Graphics.TOP | Graphics.LEFT);

            // The clip exposes one strip row, and shifting the strip up by currentItem rows places
            // that entry in the window; e.g. entry 2 with 20-pixel rows draws the strip at y 130.
            g.setClip(40, 170, 116, itemsImage.getHeight() / 7);
            g.drawImage(itemsImage, screenWidth / 2 - itemOffsetX, 170 - currentItem * itemsImage.getHeight() / 7, 0);

        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
