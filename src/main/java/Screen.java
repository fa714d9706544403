/*
 * Base class for screens. MainCanvas.paint calls updateAndRender once per frame. It dispatches at
 * most one queued press and one queued release, calls onKeyHeld for every held key, renders if
 * contentVisible is true, and then calls endFrame. Subclasses override the empty hooks and
 * renderContent. The static screen dimensions are copied from MainCanvas when this class loads.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
   public static int screenWidth = MainCanvas.screenWidth;
   public static int screenHeight = MainCanvas.screenHeight;
   public boolean needsRedraw = false;
   public static boolean contentVisible = true;
   public static GameMidlet midlet = MainCanvas.midlet;

   /**
    * The old screen is hidden and the new one shown before it becomes current, so the next frame
    * already runs the new screen.
    */
   public void switchScreen(Screen newScreen) {
      this.onHide();
      newScreen.onShow();
      MainCanvas.setCurrentScreen(newScreen);
   }

   public void onKeyPressed(int keyCode) {
   }

   public void onKeyReleased(int keyCode) {
   }

   public void onKeyHeld(int keyCode) {
   }

   public void updateAndRender(Graphics graphics) {
      if (MainCanvas.hasPressedKeys()) {
         this.onKeyPressed(pollPressedKey());
      }

      if (MainCanvas.hasReleasedKeys()) {
         this.onKeyReleased(pollReleasedKey());
      }

      for(int i = 0; i < MainCanvas.heldKeys.size(); ++i) {
         this.onKeyHeld(((Integer)MainCanvas.heldKeys.elementAt(i)).intValue());
      }

      if (contentVisible) {
         this.renderContent(graphics);
      }

      this.endFrame();
   }

   public void requestRedraw() {
      this.needsRedraw = true;
   }

   public abstract void renderContent(Graphics graphics);

   public void endFrame() {
   }

   public static void exit() {
      MainCanvas.exit();
   }

   public static int pollPressedKey() {
      return MainCanvas.popPressedKey();
   }

   public static int pollReleasedKey() {
      return MainCanvas.popReleasedKey();
   }

   public void onShow() {
   }

   public void onHide() {
   }
}
