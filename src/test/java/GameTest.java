import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once in MicroEmulator's headless mode, in this JVM, and drives it with the
 * handset's key codes.
 */
public class GameTest {
    static int firstItem;
    static boolean firstHasSave;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // no game class is touched before the emulator has made its device
        Headless.main(new String[] {"--usesystemclassloader", "--device", "handset/device.xml", "GameMidlet"});
        waitUntil(() -> MainCanvas.currentScreen instanceof MainMenu, 10000);
        firstItem = MainMenu.currentItem;
        firstHasSave = MainMenu.hasSave;
    }

    interface Check {
        boolean holds();
    }

    static void waitUntil(Check check, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void startShowsTheMenuWithNewGameSelected() {
        assertFalse(firstHasSave);
        assertEquals(1, firstItem);
    }
}
