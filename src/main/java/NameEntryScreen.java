/*
 * Keeps a ten-entry high score table and also stores game progress and settings in the MIDP record
 * store. insertScore places a new score by rank and switches to edit mode, where processKey builds
 * a name with multi-tap number keys; confirming calls saveName, which rewrites the table's store.
 * renderContent draws the table and, in edit mode, a text box with either a blinking bar cursor or
 * a blinking highlight on the letter just typed. The static storage helpers share one recordStore
 * field and rewrite a store by deleting and recreating it before adding records.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class NameEntryScreen extends Screen {

    private static int screenWidth = Screen.screenWidth;
    private static int screenHeight = Screen.screenHeight;

    private static RecordStore recordStore;

    /**
     * Rank-ordered names, index 0 the best; loadRecords fills every slot with a stored name or
     * "empty".
     */
    public static String names[] = new String[10];
    // two bytes per entry, high byte first
    public static byte scores[] = new byte[20];
    /**
     * Row to highlight; the starting value 11 is past the ten rows, so nothing is highlighted
     * until saveName sets it.
     */
    public static int selectedIndex = 10 + 1;

    /**
     * textX and textY place the name inside the frame, and maxLength caps the cursor position for
     * new letters.
     */
    private int textX = 12, textY = 33, maxLength = 8, cursor = 0;

    // multi-tap letters for keys 1..9, lower case and upper case
    private static String letterTable[][] = {
        {" ,.1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"}, {" ,.1", "ABC2", "DEF3",
            "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"}};

    /**
     * 0 selects the lower-case row of letterTable and 1 the upper-case row; # toggles it, and
     * being static it stays set across instances.
     */
    private static int caseMode = 0;
    /**
     * Characters of the name being typed, as Character objects; cursor is an insert position from
     * 0 to chars.size().
     */
    private Vector chars = new Vector();
    /**
     * True while the letter just left of the cursor may still be changed by pressing its key
     * again.
     */
    private boolean inserted = false;
    private int lastKey = -100;
    /**
     * Long.MIN_VALUE means no letter key has been pressed yet.
     */
    private long lastKeyTime = Long.MIN_VALUE;
    private int cycleIndex = 0;
    private boolean cursorBlink = false;
    /**
     * Rank chosen by insertScore, which saveName writes the typed name into.
     */
    private int insertSlot;
    // 1 while a name is being typed
    public int editMode = 0;

    public NameEntryScreen() {
        // The table is reread from storage on every construction, so the screen shows the last
        // saved state.
        loadRecords();
    }

    /**
     * Finds the rank for a score; scores are unsigned 16-bit, so it must stay in 0..65535 to store
     * exactly.
     */
    public void insertScore(int score) {
        int ind = 0;

        // Scores are expected in descending order, and ind ends one past the last entry at least
        // as high as the new score; with 500, 300, 100 and then zeros, a score of 200 gives ind 2.
        for (int i = 0; i < 10; i++) {
            // Ties rank below existing entries, because an equal score passes this test too.
            if (score <= toUnsigned(scores[2 * i]) * 256 + toUnsigned(scores[2 * i + 1])) {
                ind = i + 1;
            }
        }
        // A score that ranks below all ten, including 0 against a table of zeros, is not entered.
        if (ind >= 10) {
            return;
        }

        // Shifts the lower entries down one place, dropping the former tenth entry.
        for (int i = 10 - 1; i > ind; i--) {
            scores[2 * i] = scores[2 * (i - 1)];
            scores[2 * i + 1] = scores[2 * (i - 1) + 1];
            names[i] = names[i - 1];
        }
        // Example: a score of 1000 stores bytes 3 and 232 (3*256 + 232).
        scores[2 * ind] = (byte) (score / 256);
        scores[2 * ind + 1] = (byte) (score % 256);
        // The blank name and editMode 1 send key presses to processKey; nothing is written to
        // storage until the name is confirmed.
        names[ind] = "";
        System.out.println("S1 " + scores[2 * ind] + " " + scores[2 * ind + 1]);
        insertSlot = ind;
        editMode = 1;
    }

    public static void saveName(String s, int ind) {
        names[ind] = s;
        selectedIndex = ind;
        // Deleting the store first makes the recreated store number its records from 1, so names
        // take IDs 1..10 and the scores record takes ID 11, the IDs loadRecords reads back. A
        // failed delete, such as on first run, is only printed.
        try {
            RecordStore.deleteRecordStore("MtM");
        } catch (Exception r) {
            r.printStackTrace();
        }

        try {
            recordStore = RecordStore.openRecordStore("MtM", true);
            for (int i = 0; i < 10; i++) {
                // Each char becomes two bytes, high byte first; every names entry must be non-null
                // here.
                byte b[] = new byte[names[i].length() * 2];
                char string[] = names[i].toCharArray();
                for (int j = 0; j < string.length; j++) {
                    b[2 * j] = (byte) (string[j] / 256);
                    b[2 * j + 1] = (byte) (string[j] % 256);
                }
                recordStore.addRecord(b, 0, b.length);
            }
            recordStore.addRecord(scores, 0, 20);
            recordStore.closeRecordStore();
        } catch (Exception r) {
            r.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadRecords() {
        byte records[][] = new byte[10][];
        char chars[][] = new char[10][];

        try {
            recordStore = RecordStore.openRecordStore("MtM", false);
            for (int i = 0; i < 10; i++) {
                records[i] = recordStore.getRecord(i + 1);
                chars[i] = new char[records[i].length / 2];
                for (int j = 0; j < records[i].length / 2; j++) {
                    // Rebuilds each character from its byte pair as high * 256 + low.
                    chars[i][j] = (char) (records[i][2 * j] * 256 + records[i][2 * j + 1]);
                }
                names[i] = new String(chars[i]);
            }
            // The whole scores array is replaced by the stored 20-byte record.
            scores = recordStore.getRecord(10 + 1);

            recordStore.closeRecordStore();
        } catch (Exception r) {
            // Any failure, including a missing store on first run, resets all ten rows to "empty"
            // with score 0, even rows already read.
            r.printStackTrace();
            for (int i = 0; i < 10; i++) {
                names[i] = "empty";
                scores[2 * i] = 0;
                scores[2 * i + 1] = 0;
            }

            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveProgress() {
        byte b[] = new byte[1120];
        // Flattens GameBoard.cells as a 20 x 14 x 4 block at index i + 20 * j + 280 * k, for 1120
        // bytes; e.g. cell [3][2][1] lands at 3 + 40 + 280 = 323.
        for (int k = 0; k < 4; k++) {
            for (int j = 0; j < 14; j++) {
                for (int i = 0; i < 20; i++) {
                    b[i + j * 20 + k * 14 * 20] = GameBoard.cells[i][j][k];
                }
            }
        }

        writeRecord("MtML", b, 1120);

        // The 13-byte second record holds elapsedMillis as text in bytes 0..7, tileCount and
        // matchedCount low byte first in bytes 8..11 (the reverse of the score table's order) and
        // scoreFactor in byte 12.
        byte b2[] = new byte[8 + 2 + 2 + 1];
        byte b3[] = longToBytes(GameBoard.elapsedMillis);
        for (int i = 0; i < 8; i++) {
            b2[i] = b3[i];
        }

        b2[8] = (byte) (GameBoard.tileCount % 256);
        b2[8 + 1] = (byte) (GameBoard.tileCount / 256);

        b2[8 + 2] = (byte) (GameBoard.matchedCount % 256);
        b2[8 + 2 + 1] = (byte) (GameBoard.matchedCount / 256);
        b2[8 + 2 + 2] = GameBoard.scoreFactor;

        writeRecord("MtMLa", b2, 8 + 2 + 2 + 1);

    }

    public static boolean loadProgress() {
        byte b[] = readRecord("MtML", 1120);
        if (b == null) {
            return false;
        }

        // cells are overwritten before MtMLa is checked, so a missing second record still leaves
        // the board data replaced.
        for (int k = 0; k < 4; k++) {
            for (int j = 0; j < 14; j++) {
                for (int i = 0; i < 20; i++) {
                    GameBoard.cells[i][j][k] = b[i + j * 20 + k * 14 * 20];
                }
            }
        }
        byte b2[] = readRecord("MtMLa", 8 + 2 + 2 + 1);
        if (b2 == null) {
            return false;
        }
        byte b3[] = new byte[8];
        for (int i = 0; i < 8; i++) {
            b3[i] = b2[i];
        }
        GameBoard.elapsedMillis = bytesToLong(b3);

        GameBoard.tileCount = toUnsigned(b2[8]) + toUnsigned(b2[8 + 1]) * 256;
        GameBoard.matchedCount = toUnsigned(b2[8 + 2]) + toUnsigned(b2[8 + 2 + 1]) * 256;

        GameBoard.refreshBoard();
        // A save with no matched tiles counts as no save, and scoreFactor is then left unchanged.
        if (GameBoard.matchedCount <= 0) {
            return false;
        }
        GameBoard.scoreFactor = b2[8 + 2 + 2];
        return true;
    }

    public static void saveSettings() {
        // Two bytes: the difficulty level, then 1 or 0 for sound.
        byte[] record = {Difficulty.difficultyLevel, (MidiPlayer.isSoundEnabled() ? (byte) 1 : (byte) 0)};
        writeRecord("MtMST", record, 2);
    }

    public static void loadSettings() {
        byte b[] = readRecord("MtMST", 2);
        if (b == null) {
            // Without stored settings, difficulty defaults to 2 and sound is on.
            Difficulty.difficultyLevel = 2;
            MidiPlayer.setSoundEnabled(true);
            return;
        }
        Difficulty.difficultyLevel = b[0];
        MidiPlayer.setSoundEnabled(b[1] == 1);
    }

    public static void deleteSaveData() {
        // Both deletes share one try, so if deleting MtML throws, MtMLa is left in place.
        try {
            RecordStore.deleteRecordStore("MtML");
            RecordStore.deleteRecordStore("MtMLa");
        } catch (Exception r) {
            r.printStackTrace();
        }

    }

    public static void writeRecord(String rsName, byte data[], int len) {
        try {
            // Deleting and recreating the store keeps the data as record 1, the only record
            // readRecord reads.
            RecordStore.deleteRecordStore(rsName);
        } catch (Exception r) {
            r.printStackTrace();
        }

        try {
            recordStore = RecordStore.openRecordStore(rsName, true);
            recordStore.addRecord(data, 0, len);
            recordStore.closeRecordStore();
        } catch (Exception r) {
            r.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] readRecord(String rsName, int len) {
        byte b[] = new byte[len];
        try {
            recordStore = RecordStore.openRecordStore(rsName, false);
            // Copies record 1 into a buffer of exactly len bytes; a shorter record leaves the
            // remaining bytes zero, while a missing store or a record longer than len raises an
            // exception, and then null is returned.
            recordStore.getRecord(1, b, 0);
            recordStore.closeRecordStore();
            return b;
        } catch (Exception r) {
            r.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // stores the decimal digits of the value as ASCII bytes
    private static byte[] longToBytes(long a) {
        // The value's text must have at most eight characters, such as values up to 99999999;
        // 12345 becomes '1','2','3','4','5' followed by three zero bytes.
        byte[] r = new byte[8];
        byte b[] = new Long(a).toString().getBytes();
        for (int i = 0; i < b.length; i++) {
            r[i] = b[i];
        }
        return r;
    }

    // parses the ASCII decimal digits written by longToBytes
    private static long bytesToLong(byte r[]) {
        if (r.length < 8) {
            return 0;
        }

        long read = 0;
        int count = 0, c2 = 1;
        // Counting the non-zero bytes gives the number of digits, since longToBytes pads only with
        // trailing zeros.
        for (int i = 0; i < r.length; i++) {
            if (r[i] != 0) {
                count++;
            }
        }

        // Each digit is weighted by 10 to the power of the digits still left after it, so for
        // "123" the loop adds 100, 20 and 3.
        for (int i = 0; i < r.length; i++) {
            c2 = 1;
            for (int c = 1; c < count; c++) {
                c2 *= 10;
            }
            if (count > 0) {
                read += (r[i] - '0') * c2;
                count--;
            }
        }
        return read;
    }

    /**
     * Outside edit mode, only the right soft key (22) and key 3 leave the screen for the main menu.
     */
    public void onKeyPressed(int keyCode) {
        if (editMode == 1) {
            processKey(keyCode);
        } else {
            if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) {
                switchScreen(MainMenu.instance);
            }
        }
    }

    public void processKey(int keyCode) {

        // Keys 2 and 5 move the cursor, 21 deletes the character before it, 22 confirms the name
        // and # switches case; each move or delete ends the letter-cycling window by clearing
        // inserted.
        switch (keyCode) {
            case 2:
                if (cursor == 0) {
                    break;
                }
                cursor--;
                inserted = false;
                break;
            case 5:
                if (cursor == chars.size()) {
                    break;
                }
                cursor++;
                inserted = false;
                break;
            case 21:
                if (cursor > 0) {
                    chars.removeElementAt(cursor - 1);
                    cursor--;
                }
                inserted = false;
                break;
            case 22: {
                // An empty entry is saved as "empty", the same text loadRecords uses for unused
                // rows.
                String s = "empty";
                if (chars.size() > 0) {
                    s = "";
                    for (int r = 0; r < chars.size(); r++) {
                        s += ((Character) chars.elementAt(r)).charValue();
                    }
                }
                saveName(s, insertSlot);
                editMode = 0;
                break;
            }
            case Canvas.KEY_POUND:
                if (caseMode == 0) {
                    caseMode = 1;
                } else {
                    caseMode = 0;
                }
                break;
            default:
                break;
        }

        // keys '1'..'9' become letter table indices 0..8
        keyCode -= Canvas.KEY_NUM1;

        // Non-letter keys such as 2, 5, 22 or # become negative here and skip this block.
        if (keyCode >= 0 && keyCode <= 8) {

            if (lastKeyTime == Long.MIN_VALUE) {
                lastKeyTime = System.currentTimeMillis();
            }

            // the same key pressed again within 2 s cycles the letter just typed, while it is
            // still left of the cursor
            if (System.currentTimeMillis() - lastKeyTime < 2000 && lastKey == keyCode + Canvas.KEY_NUM1 && inserted) {
                // Cycling wraps within the key's group; e.g. key 2 in lower case gives a, b, c, 2
                // and then a again.
                cycleIndex++;
                if (cycleIndex >= letterTable[caseMode][keyCode].toCharArray().length) {
                    cycleIndex = 0;
                }
                chars.setElementAt(new Character(letterTable[caseMode][keyCode].toCharArray()[cycleIndex]), cursor - 1);

            } else {

                // New letters stop once the cursor reaches maxLength, 8.
                if (cursor >= maxLength) {
                    return;
                }
                chars.insertElementAt(new Character(letterTable[caseMode][keyCode].toCharArray()[0]), cursor);
                cycleIndex = 0;
                inserted = true;
                cursor++;

            }
            // Recording the key and time here starts the 2-second window for the next press.
            lastKeyTime = System.currentTimeMillis();
            lastKey = keyCode + Canvas.KEY_NUM1;
        }
    }

    public void renderContent(Graphics g) {
        int scoreSpacing = 17;
        int dx = 25;
        int dy = 20;
        int highlightColor = 0xff6666;
        int textColor = 0xcc9999;
        int pointsColor = 0x7777bb;

        g.drawImage(Resources.background, 0, 0, 0);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Each row shows its rank right-aligned at dx, the name starting at dx and the score
        // decoded from its two bytes at the right edge; the row at selectedIndex uses the
        // highlight colors.
        for (int i = 0; i < 10; i++) {
            if (i == selectedIndex) {
                g.setColor(highlightColor);
            } else {
                g.setColor(textColor);
            }
            g.drawString("" + (i + 1) + ". ", dx, dy + scoreSpacing * i, Graphics.TOP | Graphics.RIGHT);
            g.drawString(names[i], dx, dy + scoreSpacing * i, Graphics.TOP | Graphics.LEFT);

            if (i == selectedIndex) {
                g.setColor(pointsColor);
            } else {
                g.setColor(textColor);
            }
            g.drawString("" + (toUnsigned(scores[2 * i]) * 256 + toUnsigned(scores[2 * i + 1])), screenWidth - dx / 2, i * scoreSpacing + dy, Graphics.TOP | Graphics.RIGHT);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        if (editMode == 0) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

            g.setColor(0xffffff);
            g.drawString(Resources.mainStrings[2], screenWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);
            g.drawString(Resources.interStrings[0], screenWidth - 1, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

        } else {
            try {
                drawFrame(g);
                g.setColor(0xffffff);
                Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

                g.setFont(f);

                String s = "";
                for (int i = 0; i < chars.size(); i++) {
                    s += ((Character) chars.elementAt(i)).charValue();
                }
                // Clearing inserted here ends the cycling window once 2 seconds pass even without
                // a key press, switching the display from the letter highlight to the bar cursor.
                if (lastKeyTime != Long.MIN_VALUE && System.currentTimeMillis() - lastKeyTime >= 2000) {
                    inserted = false;
                }

                if (!inserted) {

                    g.setColor(0xffffff);
                    if (cursor > 0) {
                        g.drawSubstring(s, 0, cursor, textX, textY, 0);
                    }

                    //draw |
                    if (cursorBlink) {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(0x000000);
                    }
                    // The bar sits just after the text before the cursor, and the rest of the text
                    // is shifted right by the bar's width plus 2 pixels.
                    g.drawString("|", textX + 1 + f.substringWidth(s, 0, cursor), textY, 0);
                    //after
                    g.setColor(0xffffff);
                    if (cursor < s.length()) {
                        g.drawSubstring(s, cursor, chars.size() - cursor, textX + 2 + f.substringWidth(s, 0, cursor) + f.substringWidth("|", 0, 1), textY, 0);
                    }

                } else {
                    //before
                    g.setColor(0xffffff);
                    if (cursor > 0) {
                        g.drawSubstring(s, 0, cursor, textX, textY, 0);
                    }

                    //blinking highlight of the letter just typed
                    if (cursorBlink) {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(0x000000);
                    }
                    // Relies on cursor >= 1, which holds while inserted is true because it is only
                    // set right after a letter is added and cleared when the cursor moves or deletes.
                    g.fillRect(textX + f.substringWidth(s, 0, cursor - 1) - 1, textY - 1, f.substringWidth(s, cursor - 1, 1) + 1, f.getHeight());

                    // The letter is drawn in the opposite color to its box so it stays readable in
                    // both blink phases.
                    if (!cursorBlink) {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(0x000000);
                    }
                    g.drawSubstring(s, cursor - 1, 1, textX + f.substringWidth(s, 0, cursor - 1), textY, 0);

                    g.setColor(0xffffff);
                    if (cursor < s.length()) {
                        g.drawSubstring(s, cursor, s.length() - cursor, textX + 2 + f.substringWidth(s, 0, cursor), textY, 0);
                    }
                }
            } catch (Exception r) {
                r.printStackTrace();
            }

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);

            g.drawString("clear", 1, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0xffffff);
            g.drawString("set", screenWidth - 1, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

            // cursorBlink flips once per frame in edit mode, so the blink speed follows the
            // repaint rate.
            cursorBlink = !cursorBlink;
        }
    }

    public static void drawFrame(Graphics g) {
        //frame
        int w = screenWidth - 4 - 6;
        int h = 20 * 4;
        int x = 3 + 2;
        int y = 20;
        int bezel = 4;
        g.setColor(0x444444);
        g.fillRoundRect(x, y, w, h, 8, 8);
        //bezel
        g.setColor(0x111111);
        g.fillRoundRect(x + bezel, y + 10, w - 2 * bezel, 20, 3, 3);
        //border
        g.setColor(0x888888);
        g.drawRoundRect(x, y, w, h, 8, 8);
        //border
        g.setColor(0x444444);
        g.drawRoundRect(x + bezel, y + 10, w - 2 * bezel, 20, 3, 3);

        //case
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0x888888);
        // The case label is drawn twice, one pixel apart, in darker and lighter grey to give a
        // shadow.
        g.drawString(((caseMode == 0) ? "# - abc" : (caseMode == 1) ? "# - ABC" : "# - Abc"), x + bezel + 3, y + 1 + 40, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xeeeeee);
        g.drawString(((caseMode == 0) ? "# - abc" : (caseMode == 1) ? "# - ABC" : "# - Abc"), x + bezel + 2, y + 40, Graphics.TOP | Graphics.LEFT);

    }

    public static int toUnsigned(byte b) {
        // Maps a signed byte to 0..255; e.g. -24 becomes 232.
        if (b >= 0) {
            return b;
        }
        return 256 + b;
    }
}
