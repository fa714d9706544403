/*
 * Canvas that owns the frame loop and key input. A thread started by the constructor repaints
 * about every 40 ms. paint shows a logo for three seconds, then creates the main menu. After that,
 * each frame is delegated to currentScreen.updateAndRender, which draws into the static back
 * buffer, and the buffer is then copied to the screen. Key callbacks record held keys and queue
 * presses and releases in Vectors, and Screen drains one of each per frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainCanvas extends Canvas implements Runnable {
   public static Screen currentScreen;
   public static MainCanvas instance;
   public static final Vector heldKeys = new Vector();
   public static final Vector pressedKeyQueue = new Vector();
   public static final Vector releasedKeyQueue = new Vector();
   public static GameMidlet midlet;
   public Image logoImage = null;
   public static boolean stopped = true;
   public static int screenWidth = 176;
   public static int screenHeight = 204;
   public long splashStartTime = Long.MIN_VALUE;
   public static long startTime = System.currentTimeMillis();
   public static final Image backBuffer;
   public static final Graphics backBufferGraphics;
   public static long lastKeyTime;
   public static long lastInputTime;

   public MainCanvas(GameMidlet gameMidlet) {
      instance = this;
      midlet = gameMidlet;
      stopped = false;
      this.thread = new Thread(this);
      this.thread.start();
      this.splashStartTime = System.currentTimeMillis();
      this.setFullScreenMode(true);
      new MidiPlayer();
   }

   public void keyPressed(int keyCode) {
      // Negative codes are flipped positive so screens see a single sign; -6 becomes 6, which
      // Difficulty treats like the 8 key.
      if (keyCode <= 0) {
         keyCode = -keyCode;
      }

      // '*' toggles the sound
      if (keyCode == KEY_STAR) {
         MidiPlayer.toggleSound();
         Difficulty.optionValues[3] = MidiPlayer.isSoundEnabled() ? 1 : 0;
      } else {
         lastKeyCode = keyCode;
         lastKeyTime = System.currentTimeMillis();
         lastInputTime = lastKeyTime;
         // A code that is already held or already queued is not added again, so a key cannot be
         // queued twice before it is consumed and released.
         if (!heldKeys.contains(new Integer(keyCode)) && !pressedKeyQueue.contains(new Integer(keyCode))) {
            heldKeys.addElement(new Integer(keyCode));
            pressedKeyQueue.addElement(new Integer(keyCode));
            // Once an 11th press is pending, the whole queue is emptied, including the new press.
            if (pressedKeyQueue.size() > 10) {
               pressedKeyQueue.removeAllElements();
            }

         }
      }
   }

   public void keyReleased(int keyCode) {
      if (keyCode <= 0) {
         keyCode = -keyCode;
      }

      // A release is queued even when its press was never recorded, as happens with '*'.
      heldKeys.removeElement(new Integer(keyCode));
      releasedKeyQueue.addElement(new Integer(keyCode));
      if (releasedKeyQueue.size() > 10) {
         releasedKeyQueue.removeAllElements();
      }

   }

   public static void setCurrentScreen(Screen newScreen) {
      currentScreen = newScreen;
   }

   public void paint(Graphics g) {
      if (currentScreen == null) {
         if (this.logoImage == null) {
            this.logoImage = ResourceLoader.loadImage("/logo1.png");
         }

         g.drawImage(this.logoImage, 0, 0, 0);
         // show the logo for three seconds, then open the main menu
         if (System.currentTimeMillis() - this.splashStartTime > 3000L) {
            MainMenu mainMenu = new MainMenu();
            setCurrentScreen(mainMenu);
            mainMenu.onShow();
         }
      } else if (!stopped) {
         // If no key has been pressed for three seconds, all key state is cleared. This stops a
         // key from staying in heldKeys forever.
         if (System.currentTimeMillis() - lastInputTime > 3000L) {
            clearKeys();
            lastInputTime = System.currentTimeMillis();
         }

         try {
            if (System.currentTimeMillis() - startTime >= 0L) {
               currentScreen.updateAndRender(backBufferGraphics);
            }

            // If the frame throws, this copy is skipped and the exception is only printed; the
            // next loop pass tries again.
            g.drawImage(backBuffer, 0, 0, 0);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public static void exit() {
      stopped = true;

      try {
         GameMidlet.getInstance().destroyApp(true);
      } catch (MIDletStateChangeException e) {
         e.printStackTrace();
      }

   }

   public static int lastKeyCode = 0;
   public Thread thread;
   public static int counter = 0;

   /**
    * Any exception, including an interrupt during sleep, ends the loop. restartThread then starts
    * a new thread that runs this method again.
    */
   public void run() {
      try {
         while(true) {
            // serviceRepaints waits until paint has run, so this loop draws one frame per pass,
            // about 25 frames a second.
            this.repaint();
            this.serviceRepaints();
            Thread.yield();
            Thread.sleep(40L);
         }
      } catch (Exception e) {
         this.restartThread();
      }
   }

   public void restartThread() {
      stopped = false;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public static boolean hasPressedKeys() {
      return pressedKeyQueue.size() > 0;
   }

   public static boolean hasReleasedKeys() {
      return releasedKeyQueue.size() > 0;
   }

   /**
    * Returns the most recent press first, which makes the queue a stack. Callers must first check
    * hasPressedKeys, because lastElement throws on an empty Vector.
    */
   public static int popPressedKey() {
      int keyCode = ((Integer)pressedKeyQueue.lastElement()).intValue();
      pressedKeyQueue.removeElement(pressedKeyQueue.lastElement());
      pressedKeyQueue.trimToSize();
      return keyCode;
   }

   public static int popReleasedKey() {
      // removeElement drops the first equal Integer; releases can repeat, so this may remove an
      // earlier copy of the same code, but one copy of that value still goes.
      int keyCode = ((Integer)releasedKeyQueue.lastElement()).intValue();
      releasedKeyQueue.removeElement(releasedKeyQueue.lastElement());
      return keyCode;
   }

   public static void clearKeys() {
      heldKeys.removeAllElements();
      pressedKeyQueue.removeAllElements();
      releasedKeyQueue.removeAllElements();
   }

   static {
      // The back buffer is created at class load with the 176 by 204 defaults.
      backBuffer = Image.createImage(screenWidth, screenHeight);
      backBufferGraphics = backBuffer.getGraphics();
      lastKeyTime = Long.MIN_VALUE;
      lastInputTime = System.currentTimeMillis();
   }
}
