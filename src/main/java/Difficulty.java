/*
 * Options screen with four checkbox rows: three difficulty rows that act as radio buttons, plus a
 * sound toggle. The static optionValues array holds one 0/1 flag per row, and selectedIndex is the
 * highlighted row. MainCanvas also writes optionValues[3] when '*' toggles sound. The constructor
 * derives the cursor from the stored difficultyLevel and copies the current sound state into row
 * 3. Keys move the cursor and toggle rows. Leaving the screen calls NameEntryScreen.saveSettings
 * before returning to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Difficulty extends Screen {
   public static int selectedIndex;
   public static int panelWidth;
   public static int panelHeight;
   public boolean optionsChanged;
   public static int[] optionValues;
   public int pressTimer;
   public int[] checkboxOffsets;
   public int pressOffset;
   public static Image checkboxImage;
   public static byte difficultyLevel;
   private MidiPlayer clickSound;
   public static final int[] rowY;

   public Difficulty() {
      this.optionsChanged = true;
      this.pressTimer = 0;
      this.checkboxOffsets = new int[]{25, 21, 21};
      this.pressOffset = 0;
      this.clickSound = new MidiPlayer("/click.mid");
      // Rows map to levels in reverse: difficultyLevel 3, 2 and 1 give rows 0, 1 and 2, so the
      // default level 2 starts on row 1.
      selectedIndex = 3 - difficultyLevel;

      try {
         checkboxImage = Image.createImage("/checkboxes.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Only the matching difficulty flag is set here; the other two keep their static values.
      optionValues[selectedIndex] = 1;
      if (MidiPlayer.isSoundEnabled()) {
         optionValues[3] = 1;
      } else {
         optionValues[3] = 0;
      }

      this.optionsChanged = true;
      this.requestRedraw();
   }

   public void renderContent(Graphics graphics) {
      graphics.setClip(0, 0, panelWidth, panelHeight);
      graphics.drawImage(Resources.background, 0, 0, 0);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.setColor(0);
      graphics.drawString(Resources.optionStrings[5], 42, 32, 0);
      graphics.setColor(0xffffff);
      graphics.drawString(Resources.optionStrings[5], 40, 30, 0);

      int i;
      // Row i takes its label from optionStrings[i + 1], so rows 0 to 3 use entries 1 to 4.
      for(i = 0; i < 4; ++i) {
         boolean selected = selectedIndex == i;
         drawOptionRow(i, 0, Resources.optionStrings[i + 1], selected, graphics);
      }

      graphics.setClip(0, 0, panelWidth, panelHeight);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.setColor(0xffffff);
      graphics.drawString(Resources.optionStrings[0], panelWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.setColor(0xffffff);
      graphics.drawString("menu", panelWidth - 1, panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
      graphics.drawString("set", 1, panelHeight, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * Draws one row at height rowY[row]: a checkbox frame at x 30, then the label with a 2-pixel
    * shadow. A selected row uses orange text on a dark shadow.
    */
   public static void drawOptionRow(int row, int column, String label, boolean selected, Graphics graphics) {
      int textColor;
      int shadowColor;
      if (selected) {
         textColor = 0xfd8900;
         shadowColor = 0x221100;
      } else {
         textColor = 0xffffff;
         shadowColor = 0;
      }

      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      // the checkbox image holds several frames side by side; clip to one of them
      graphics.setClip(30, rowY[row], checkboxImage.getWidth() / 4, checkboxImage.getHeight());
      // The image is shifted left so the chosen frame lands in the clip. For an 80-pixel-wide
      // image the clip is x 30 to 49. A checked row draws the image at x 10, showing columns 20 to
      // 39 (the second frame). An unchecked row draws it at x -10, showing columns 40 to 59 (the
      // third frame).
      if (optionValues[row] != 1) {
         graphics.drawImage(checkboxImage, 30 - checkboxImage.getWidth() / 2, rowY[row], 0);
      } else {
         graphics.drawImage(checkboxImage, 30 - checkboxImage.getWidth() / 4, rowY[row], 0);
      }

      // Restores the full-panel clip so the label is not cut to the checkbox frame.
      graphics.setClip(0, 0, panelWidth, panelHeight);
      graphics.setColor(shadowColor);
      graphics.drawString(label, 62, rowY[row] + 5, 0);
      graphics.setColor(textColor);
      graphics.drawString(label, 60, rowY[row] + 3, 0);
   }

   public void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case 1:
      case Canvas.KEY_NUM2:
         this.clickSound.playOrQueue();
         // Moving up stops at row 0; moving down stops at row 3.
         selectedIndex -= selectedIndex == 0 ? 0 : 1;
         this.optionsChanged = true;
         this.requestRedraw();
         break;
      case 6:
      case Canvas.KEY_NUM8:
         this.clickSound.playOrQueue();
         selectedIndex += selectedIndex == 3 ? 0 : 1;
         this.optionsChanged = true;
         this.requestRedraw();
         break;
      case 20:
      case 21:
      case Canvas.KEY_NUM5:
         this.clickSound.playOrQueue();
         // On a difficulty row, pressing the row that is already checked returns early; the click
         // still plays but nothing changes. Otherwise all three flags are cleared, the chosen one
         // is set, and the level is mapped back in reverse, so row 0 gives level 3, matching 3 -
         // difficultyLevel in the constructor.
         if (selectedIndex < 3) {
            if (optionValues[selectedIndex] == 1) {
               return;
            }

            optionValues[0] = 0;
            optionValues[1] = 0;
            optionValues[2] = 0;
            optionValues[selectedIndex] = 1;
            if (optionValues[0] == 1) {
               difficultyLevel = 3;
            } else if (optionValues[1] == 1) {
               difficultyLevel = 2;
            } else if (optionValues[2] == 1) {
               difficultyLevel = 1;
            }

            this.pressTimer = 2;
            this.pressOffset = 0;
         } else {
            // The sound row flips its own flag and passes the new state to MidiPlayer.
            optionValues[3] = optionValues[3] == 1 ? 0 : 1;
            MidiPlayer.setSoundEnabled(optionValues[3] == 1);
            if (optionValues[3] == 1) {
               this.pressTimer = 2;
            }

            if (optionValues[3] == 1) {
               this.pressOffset = 0;
            }

            if (optionValues[3] == 0) {
               this.optionsChanged = true;
            }
         }
         break;
      case 22:
      case Canvas.KEY_NUM3:
         // Settings are saved before the switch.
         NameEntryScreen.saveSettings();
         this.switchScreen(MainMenu.instance);
         break;
      default:
      }

   }

   static {
      // Runs once at class load, copying the screen size that Screen took from MainCanvas.
      panelWidth = screenWidth;
      panelHeight = screenHeight;
      optionValues = new int[]{0, 0, 0, 0};
      difficultyLevel = 2;
      // The sound row sits 50 pixels below the last difficulty row, while the difficulty rows are
      // 30 pixels apart.
      rowY = new int[]{50, 80, 110, 160};
   }
}
