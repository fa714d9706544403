import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AboutScreen extends Screen {
   public int width = screenWidth;
   public int height = screenHeight;
   public static final String[] creditLines = new String[]{"(c) Publisher:", "   Pubhouse", "   www.pubhouse.example", "", "", "(c) Developer:", "   Devstudio TM", "   www.devstudio.example"};
   public static final String[] copyrightLines = new String[]{"(c) CopyRights:", "   devstudio.example"};

   public void renderContent(Graphics graphics) {
      graphics.drawImage(Resources.background, 0, 0, 0);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int i;
      if (Resources.ready) {
         graphics.setColor(0);

         for(i = 0; i < creditLines.length; ++i) {
            graphics.drawString(creditLines[i], 22, 32 + i * 16, 0);
         }

         graphics.setColor(0xffffff);

         for(i = 0; i < creditLines.length; ++i) {
            graphics.drawString(creditLines[i], 20, 30 + i * 16, 0);
         }
      } else {
         graphics.setColor(0);

         for(i = 0; i < copyrightLines.length; ++i) {
            graphics.drawString(copyrightLines[i], 22, 62 + i * 16, 0);
         }

         graphics.setColor(0xffffff);

         for(i = 0; i < copyrightLines.length; ++i) {
            graphics.drawString(copyrightLines[i], 20, 60 + i * 16, 0);
         }
      }

      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.setColor(0xffffff);
      // The right-hand anchors pin the title and "menu" to the right-hand corners.
      graphics.drawString(Resources.mainStrings[5], this.width - 1, 0, Graphics.TOP | Graphics.RIGHT);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.setColor(0xffffff);
      // The bottom anchor puts the text's baseline-free bottom edge on the last row of the screen.
      graphics.drawString("menu", this.width - 1, this.height, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Handled inside updateAndRender, so the switch takes effect on the next frame; all other codes
    * are ignored.
    */
   public void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case 22:
      case Canvas.KEY_NUM3:
         this.switchScreen(MainMenu.instance);
         break;
      default:
      }
   }
}
