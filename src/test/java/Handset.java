import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in MicroEmulator's headless mode, in this JVM, and presses the handset's
 * keys on its canvas.
 */
class Handset {
    /**
     * Negative codes are the device's arrow, fire and soft keys; digit, '*' and '#' keys are
     * passed as their characters.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT1 = -21, SOFT2 = -22;
    static int firstItem;
    static boolean firstHasSave;
    /**
     * Both test classes share one JVM and so one emulator, which start() runs only once.
     */
    private static boolean started;

    interface Check {
        boolean holds();
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // no game class is touched before the emulator has made its device
        Headless.main(new String[] {"--usesystemclassloader", "--device", "handset/device.xml", "GameMidlet"});
        // These are recorded before any test moves the menu, for the first job to check.
        waitUntil(() -> MainCanvas.currentScreen instanceof MainMenu);
        firstItem = MainMenu.currentItem;
        firstHasSave = MainMenu.hasSave;
    }

    static void waitUntil(Check check) throws InterruptedException {
        // Polls every 10 ms and fails the test after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * A tap: the press is queued, and this returns once a frame has handled it. A frame reads the
     * release only after the press's handler returns, so both queues are waited on.
     */
    static void press(int key) throws InterruptedException {
        MainCanvas.instance.keyPressed(key);
        MainCanvas.instance.keyReleased(key);
        waitUntil(() -> !MainCanvas.hasPressedKeys() && !MainCanvas.hasReleasedKeys());
        Thread.sleep(120);
        waitUntil(() -> MainMenu.slideOffset == 0);
    }

    /**
     * The release is held back, so the key stays down for the given time and can repeat.
     */
    static void hold(int key, long millis) throws InterruptedException {
        MainCanvas.instance.keyPressed(key);
        Thread.sleep(millis);
        MainCanvas.instance.keyReleased(key);
        waitUntil(() -> MainMenu.slideOffset == 0);
    }

    /** Shows the menu at rest on the given item. */
    static void menu(int item, boolean hasSave) throws InterruptedException {
        // hasSave and currentItem are set only after any slide has stopped.
        MainCanvas.setCurrentScreen(MainMenu.instance);
        waitUntil(() -> MainMenu.slideOffset == 0);
        MainMenu.hasSave = hasSave;
        MainMenu.currentItem = item;
    }

    /** Opens a menu item with fire. */
    static Screen open(int item) throws InterruptedException {
        menu(item, MainMenu.hasSave);
        press(FIRE);
        return MainCanvas.currentScreen;
    }

    /** Deals a level from the level select screen and waits for its board. */
    static GameBoard deal(int level) throws InterruptedException {
        LevelSelectScreen.levelNumber = level;
        open(1);
        press(SOFT1);
        waitUntil(() -> MainCanvas.currentScreen instanceof GameBoard);
        return (GameBoard) MainCanvas.currentScreen;
    }

    /** The score of a high-score table entry, as the table stores it. */
    static int score(int i) {
        // Two bytes, high first, each read as unsigned: 3 and -24 give 3*256 + 232 = 1000.
        return NameEntryScreen.toUnsigned(NameEntryScreen.scores[2 * i]) * 256
                + NameEntryScreen.toUnsigned(NameEntryScreen.scores[2 * i + 1]);
    }

    /** Places the board's cursor on a tile and presses fire. */
    static void pick(int x, int y, int z) throws InterruptedException {
        GameBoard.cursorX = x;
        GameBoard.cursorY = y;
        GameBoard.cursorZ = z;
        press(FIRE);
    }
}
