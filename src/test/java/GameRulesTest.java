/*
 * Checks the board's core rules by calling board, score-table, save and resource methods directly
 * on the game Handset runs, without key presses. Each test starts on the menu at item 1 with no
 * save, and works on the menu's board and an empty 20 by 14 by 4 grid in which a cell holds a tile
 * type and 0 means empty. The grid, score table and save data are static and shared with the
 * running game, so each test sets what it reads and resets the flags it changes.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on the running game while its menu is shown.
 */
public class GameRulesTest extends Handset {
    GameBoard board;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Before
    public void showMenu() throws Exception {
        menu(1, false);
        board = MainMenu.gameScreen;
        board.won = false;
        GameBoard.cells = new byte[20][14][4];
    }

    @Test
    public void tileIsFreeUnlessCoveredOrTakenOnBothSides() {
        GameBoard.cells[2][2][0] = 5;
        GameBoard.cells[3][3][1] = 6;
        // The tile at 3, 3 on the layer above covers 2, 2, so a tile one step over in x and y
        // still counts as covering.
        assertFalse("covered from the layer above", board.isFree(2, 2, 0));
        assertTrue(board.isFree(3, 3, 1));

        GameBoard.cells[4][6][0] = 1;
        GameBoard.cells[6][6][0] = 1;
        GameBoard.cells[8][7][0] = 1;
        // Sides lie two cells away in x: 6, 6 has 4, 6 on its left and 8, 7 on its right, so a
        // neighbour one row off still takes a side, while 4, 6 has nothing at x 2 and is free.
        assertFalse("taken on both sides", board.isFree(6, 6, 0));
        assertTrue(board.isFree(4, 6, 0));
        GameBoard.cells[8][7][0] = 0;
        assertTrue("one side open", board.isFree(6, 6, 0));
    }

    @Test
    public void layoutDealsEvenTypesThatClearInTheOrderBuilt() throws Exception {
        board.loadLevel("/12.txt");
        board.layoutTiles();
        int[] perType = new int[32];
        int tiles = 0;
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 14; j++) {
                for (int k = 0; k < 4; k++) {
                    byte type = GameBoard.cells[i][j][k];
                    if (type != 0) {
                        assertTrue(type >= 1 && type <= 30);
                        perType[type]++;
                        tiles++;
                    }
                }
            }
        }
        assertEquals(GameBoard.tileCount, tiles);
        for (int count : perType) {
            assertEquals(0, count % 2);
        }
        // Each entry holds the first tile's x, y, z, the second's x, y, z and their type. Clearing
        // the entries in order must empty the grid, so the pairs cover every tile, and each pair
        // but the last is checked free when its turn comes.
        int pairs = GameBoard.pairHistory.size();
        for (int p = 0; p < pairs; p++) {
            int[] pair = (int[]) GameBoard.pairHistory.elementAt(p);
            if (p < pairs - 1) {
                assertTrue(board.isFree(pair[0], pair[1], pair[2]) && board.isFree(pair[3], pair[4], pair[5]));
            }
            assertEquals(pair[6], GameBoard.cells[pair[3]][pair[4]][pair[5]]);
            GameBoard.cells[pair[0]][pair[1]][pair[2]] = 0;
            GameBoard.cells[pair[3]][pair[4]][pair[5]] = 0;
        }
        assertArrayEquals(new byte[20][14][4], GameBoard.cells);
    }

    @Test
    public void deadlockOnlyWhenNoTypeHasTwoFreeTiles() {
        // Types 3, 4, 5, 3, 6 sit at x 0, 4, 8, 10, 12, and the type 3 tile at 10 is boxed in by 8
        // and 12, so no type has two free tiles.
        GameBoard.cells[0][0][0] = 3;
        GameBoard.cells[4][0][0] = 4;
        GameBoard.cells[8][0][0] = 5;
        GameBoard.cells[10][0][0] = 3;
        GameBoard.cells[12][0][0] = 6;
        assertTrue("the second tile of type 3 is taken on both sides", board.checkDeadlock());
        // The new type 3 tile at 8 has nothing at 6, so type 3 now has free tiles at 0 and 8.
        GameBoard.cells[8][0][0] = 3;
        assertFalse(board.checkDeadlock());
    }

    @Test
    public void scoresRankInOrderTiesBelowAndTheTenthFallsOff() {
        NameEntryScreen entry = new NameEntryScreen();
        table();
        // 950 ranks between 1000 and 900, so it takes row 1 with a blank name, the rows below
        // shift down and n9 drops off.
        entry.insertScore(950);
        assertEquals(1, entry.editMode);
        assertEquals("", NameEntryScreen.names[1]);
        assertEquals(950, score(1));
        assertEquals("n1", NameEntryScreen.names[2]);
        assertEquals("n8", NameEntryScreen.names[9]);

        table();
        entry.insertScore(900);
        assertEquals("n1", NameEntryScreen.names[1]);
        assertEquals("", NameEntryScreen.names[2]);

        entry = new NameEntryScreen();
        table();
        // 50 is under the lowest score, 100, so no row is opened for a name and the table stays
        // unchanged.
        entry.insertScore(50);
        assertEquals(0, entry.editMode);
        assertEquals("n9", NameEntryScreen.names[9]);
        assertEquals(100, score(9));
    }

    /**
     * Scores run from 1000 down to 100, each stored as a high then a low byte. For example, 1000
     * is stored as 3 and 232, and 232 casts to -24, so score reads both bytes through toUnsigned.
     */
    static void table() {
        for (int i = 0; i < 10; i++) {
            NameEntryScreen.names[i] = "n" + i;
            NameEntryScreen.scores[2 * i] = (byte) ((1000 - 100 * i) / 256);
            NameEntryScreen.scores[2 * i + 1] = (byte) ((1000 - 100 * i) % 256);
        }
    }

    @Test
    public void savedProgressComesBackAndNoSaveWithoutMoves() {
        GameBoard.cells[6][4][1] = 17;
        GameBoard.elapsedMillis = 1234567;
        GameBoard.tileCount = 300;
        GameBoard.matchedCount = 258;
        GameBoard.scoreFactor = 3;
        NameEntryScreen.saveProgress();
        GameBoard.cells = new byte[20][14][4];
        GameBoard.elapsedMillis = 0;
        GameBoard.tileCount = 0;
        GameBoard.scoreFactor = 1;
        assertTrue(NameEntryScreen.loadProgress());
        assertEquals(17, GameBoard.cells[6][4][1]);
        assertEquals(1234567, GameBoard.elapsedMillis);
        assertEquals(300, GameBoard.tileCount);
        assertEquals(258, GameBoard.matchedCount);
        assertEquals(3, GameBoard.scoreFactor);

        // With the save deleted and noMoves set, a key on the board must leave no save behind;
        // noMoves is cleared at once so later tests get a normal board.
        NameEntryScreen.deleteSaveData();
        board.noMoves = true;
        board.onKeyPressed(22);
        board.noMoves = false;
        assertNull(NameEntryScreen.readRecord("MtML", 1120));
        assertFalse(MainMenu.hasSave);
    }

    @Test
    public void shippedStringsAndLevelsLoad() throws Exception {
        String[] menu = ResourceLoader.loadStringArray("/main.eng");
        assertEquals(7, menu.length);
        assertEquals("new game", menu[1]);
        assertEquals(6, ResourceLoader.loadStringArray("/options.eng").length);
        // a file of whole 1000-byte chunks, written beside the test classes, keeps its last byte
        java.io.File classes = new java.io.File(GameRulesTest.class.getResource("GameRulesTest.class").toURI());
        // The class's own directory is the classpath root for this unpackaged class, so the loader
        // finds the file as "/thousand.eng"; 500 writes of "a|" make exactly 1000 bytes.
        java.io.Writer out = new java.io.FileWriter(new java.io.File(classes.getParentFile(), "thousand.eng"));
        for (int i = 0; i < 500; i++) {
            out.write("a|");
        }
        out.close();
        assertEquals(500, ResourceLoader.loadStringArray("/thousand.eng").length);
        // A 1 in the grid marks a tile: 6, 4 and 12, 6 on layer 0 hold tiles, while x 7 beside 6,
        // 4 and the layer above 6, 4 are empty.
        byte[][][] grid = ResourceLoader.loadLevelGrid("/1.txt");
        assertEquals(1, grid[6][4][0]);
        assertEquals(1, grid[12][6][0]);
        assertEquals(0, grid[7][4][0]);
        assertEquals(0, grid[6][4][1]);
    }
}
