/*
 * Drives the game through the emulator's keys one feature at a time, and the method names fix the
 * run order from job01 to job10. All tests share the one MIDlet and its static state, so a job
 * starts from whatever screen and settings the earlier ones left. For that reason each job moves
 * to the menu or deals a level before acting. job10 ends the MIDlet, so it has to stay last.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, in the order of the game's job list; the last one quits the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Handset {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void job01StartOpensTheMenuOnNewGame() {
        // These values were read by start when the menu first came up, before any test changed
        // them.
        assertFalse(firstHasSave);
        assertEquals(1, firstItem);
    }

    @Test
    public void job02MenuStepsWrapsAndRepeats() throws Exception {
        menu(1, false);
        // From item 1 with no save, left wraps past the continue item 0 to the last item, 6.
        press(LEFT);
        assertEquals("continue skipped without a save", 6, MainMenu.currentItem);
        press(RIGHT);
        assertEquals(1, MainMenu.currentItem);
        // The digit keys '6' and '4' step right and left like the arrows.
        press('6');
        assertEquals(2, MainMenu.currentItem);
        press('4');
        assertEquals(1, MainMenu.currentItem);
        hold(RIGHT, 1200);
        assertTrue("a held key keeps stepping", MainMenu.currentItem >= 3);
        menu(1, true);
        // With a save, left from item 1 stops on continue instead of wrapping.
        press(LEFT);
        assertEquals(0, MainMenu.currentItem);
    }

    @Test
    public void job03LevelSelectPicksAndDeals() throws Exception {
        LevelSelectScreen.levelNumber = 1;
        assertTrue(open(1) instanceof LevelSelectScreen);
        press(LEFT);
        assertEquals(30, LevelSelectScreen.levelNumber);
        // The level's tile count equals the number of '1' characters in its file.
        assertEquals(tilesIn("/30.txt"), LevelSelectScreen.tileCount);
        press(RIGHT);
        assertEquals(1, LevelSelectScreen.levelNumber);
        press(SOFT1);
        waitUntil(() -> MainCanvas.currentScreen instanceof GameBoard);
        assertEquals(tilesIn("/1.txt"), GameBoard.tileCount);
        // On a fresh deal matchedCount equals tileCount, and it drops by two with each matched
        // pair.
        assertEquals(GameBoard.tileCount, GameBoard.matchedCount);
    }

    /**
     * Counts the bytes equal to '1' in a level file on the test classpath, each of which marks a
     * tile.
     */
    static int tilesIn(String level) throws Exception {
        InputStream in = JobsTest.class.getResourceAsStream(level);
        int count = 0;
        for (int b = in.read(); b >= 0; b = in.read()) {
            count += b == '1' ? 1 : 0;
        }
        return count;
    }

    @Test
    public void job04PlayMatchesRefusesAndUndoes() throws Exception {
        GameBoard board = deal(1);
        press(RIGHT);
        assertArrayEquals("moved right and snapped to the free tile", new int[] {12, 6, 0},
                new int[] {GameBoard.cursorX, GameBoard.cursorY, GameBoard.cursorZ});

        pick(8, 4, 0);
        assertEquals("a tile between two others is refused", 0, GameBoard.pickState);

        // The first recorded pair is free on a fresh deal, so picking its two tiles must match
        // them; pickState is 1 while one tile is held.
        int[] pair = (int[]) GameBoard.pairHistory.elementAt(0);
        pick(pair[0], pair[1], pair[2]);
        assertEquals(1, GameBoard.pickState);
        pick(pair[3], pair[4], pair[5]);
        assertEquals(0, GameBoard.cells[pair[0]][pair[1]][pair[2]]);
        assertEquals(0, GameBoard.cells[pair[3]][pair[4]][pair[5]]);
        assertEquals(GameBoard.tileCount - 2, GameBoard.matchedCount);

        // Soft key 1 undoes the last match, putting back both tiles with their type and restoring
        // the count.
        press(SOFT1);
        assertEquals(pair[6], GameBoard.cells[pair[0]][pair[1]][pair[2]]);
        assertEquals(pair[6], GameBoard.cells[pair[3]][pair[4]][pair[5]]);
        assertEquals(GameBoard.tileCount, GameBoard.matchedCount);
        assertFalse(board.won);
    }

    @Test
    public void job05SaveAndResume() throws Exception {
        deal(2);
        int[] pair = (int[]) GameBoard.pairHistory.elementAt(0);
        pick(pair[0], pair[1], pair[2]);
        pick(pair[3], pair[4], pair[5]);
        // The grid is copied after one match so the saved layout can be compared once the grid has
        // been wiped.
        byte[][][] played = copy(GameBoard.cells);

        // Soft key 2 leaves the board for the menu, which then offers the save on item 0.
        press(SOFT2);
        assertSame(MainMenu.instance, MainCanvas.currentScreen);
        assertTrue(MainMenu.hasSave);
        assertEquals(0, MainMenu.currentItem);
        press(FIRE);
        assertTrue("continue resumes", MainCanvas.currentScreen instanceof GameBoard);

        // a later start reads the save into a new menu and board
        menu(0, true);
        // The grid, count and positions are emptied first, so any values found afterwards can only
        // come from the save and the new menu's own layout.
        GameBoard.cells = new byte[20][14][4];
        GameBoard.matchedCount = 0;
        GameBoard.positions = new int[20][14][4][2];
        MainMenu restarted = new MainMenu();
        MainCanvas.setCurrentScreen(restarted);
        assertTrue(MainMenu.hasSave);
        assertEquals(0, MainMenu.currentItem);
        assertArrayEquals(played, GameBoard.cells);
        assertEquals(GameBoard.tileCount - 2, GameBoard.matchedCount);
        assertEquals("tiles placed on screen", 42, GameBoard.positions[4][2][0][0]);
    }

    /**
     * Clones each innermost array, so later play on the live grid cannot change the snapshot.
     */
    static byte[][][] copy(byte[][][] cells) {
        byte[][][] copy = new byte[20][14][4];
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 14; j++) {
                copy[i][j] = cells[i][j].clone();
            }
        }
        return copy;
    }

    @Test
    public void job06WinRanksTheScoreAndKeepsTheTypedName() throws Exception {
        deal(1);
        // Saving first gives the win a save to delete.
        NameEntryScreen.saveProgress();
        // Matching every pair in recorded order clears the board, which brings up the name entry
        // screen.
        for (int p = 0; p < GameBoard.pairHistory.size(); p++) {
            int[] pair = (int[]) GameBoard.pairHistory.elementAt(p);
            pick(pair[0], pair[1], pair[2]);
            pick(pair[3], pair[4], pair[5]);
        }
        waitUntil(() -> MainCanvas.currentScreen instanceof NameEntryScreen);
        NameEntryScreen entry = (NameEntryScreen) MainCanvas.currentScreen;
        assertEquals(1, entry.editMode);
        assertNull("a win deletes the save", NameEntryScreen.readRecord("MtML", 1120));
        assertFalse(MainMenu.hasSave);
        int rank = java.util.Arrays.asList(NameEntryScreen.names).indexOf("");
        assertTrue(rank >= 0);

        // a letter typed and deleted is not cycled by its key again; the next letter cycles from
        // its first
        press('4');
        press(SOFT1);
        press('4');
        press('4');
        press('#');
        press('2');
        press('2');
        // Soft key 2 ends editing and stores the table, so after the names are wiped, loadRecords
        // must read the typed name back at its rank.
        press(SOFT2);
        assertEquals(0, entry.editMode);
        NameEntryScreen.names = new String[10];
        NameEntryScreen.loadRecords();
        assertEquals("hB", NameEntryScreen.names[rank]);
        assertTrue(score(rank) > 0);
        press(SOFT2);
        assertSame(MainMenu.instance, MainCanvas.currentScreen);
    }

    @Test
    public void job07OptionsSetDifficultyAndSoundAndKeepThem() throws Exception {
        boolean sound = MidiPlayer.isSoundEnabled();
        assertTrue(open(3) instanceof Difficulty);
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals(3, Difficulty.difficultyLevel);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(!sound, MidiPlayer.isSoundEnabled());
        press(SOFT2);
        assertSame(MainMenu.instance, MainCanvas.currentScreen);

        // Both settings are changed in memory here, so loadSettings can only bring back 3 and the
        // flipped sound if leaving the options stored them.
        Difficulty.difficultyLevel = 2;
        MidiPlayer.setSoundEnabled(sound);
        NameEntryScreen.loadSettings();
        assertEquals(3, Difficulty.difficultyLevel);
        assertEquals(!sound, MidiPlayer.isSoundEnabled());
        MidiPlayer.setSoundEnabled(true);
    }

    @Test
    public void job08StarTogglesSoundAndTheOptionsBox() throws Exception {
        MidiPlayer.setSoundEnabled(true);
        open(3);
        press('*');
        assertFalse(MidiPlayer.isSoundEnabled());
        // optionValues[3] follows the sound setting, 0 for off and 1 for on, so the options box
        // reflects each toggle.
        assertEquals(0, Difficulty.optionValues[3]);
        press('*');
        assertTrue(MidiPlayer.isSoundEnabled());
        assertEquals(1, Difficulty.optionValues[3]);
    }

    @Test
    public void job09HelpPagesAndAboutReturn() throws Exception {
        HelpScreen help = (HelpScreen) open(4);
        for (int i = 0; i < 8; i++) {
            press(SOFT1);
        }
        assertEquals(7, help.lessonIndex);
        press(SOFT2);
        assertSame(MainMenu.instance, MainCanvas.currentScreen);
        // Item 5 opens the about screen, and soft key 2 returns from it just as it does from help.
        assertTrue(open(5) instanceof AboutScreen);
        press(SOFT2);
        assertSame(MainMenu.instance, MainCanvas.currentScreen);
    }

    @Test
    public void job10QuitSavesTheSettingsAndEnds() throws Exception {
        // Difficulty is set to 1 so that, after quitting, the first byte of the stored settings
        // can be checked against it.
        Difficulty.difficultyLevel = 1;
        open(6);
        assertTrue(MainCanvas.stopped);
        assertEquals(1, NameEntryScreen.readRecord("MtMST", 2)[0]);
        // Once the game has quit, the emulator no longer reports the game's MIDlet as current.
        assertNotSame(GameMidlet.getInstance(), org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
