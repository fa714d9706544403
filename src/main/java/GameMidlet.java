/*
 * Starts the application: the constructor builds the resource loader, the display and the main
 * canvas, then starts a thread. That thread's run loop plays whichever sound
 * MidiPlayer.playOrQueue left in MidiPlayer.pending. Pausing only notifies the platform, while
 * destroying saves settings first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet implements Runnable
{
  public static Display display;
  public static MainCanvas screen;
  private static GameMidlet instance=null;

  public GameMidlet()
  {
    super();
    new ResourceLoader();
    instance=this;
    display=Display.getDisplay(this);
    screen=new MainCanvas(this);
    display.setCurrent(screen);
    // run never returns, so this thread lasts as long as the application.
    new Thread(this).start();
  }

  public static GameMidlet getInstance()
  {
    return instance;
  }

  public void pauseApp()
  {
    notifyPaused();
  }

  public void startApp()
  {
    display.setCurrent(screen);
  }

  public void destroyApp(boolean b)
      throws MIDletStateChangeException
  {
    NameEntryScreen.saveSettings();
    notifyDestroyed();
  }

  // plays the sound queued by MidiPlayer.playOrQueue on this thread
  public void run()
  {
    while (true)
    {
      synchronized (this)
      {
        if (MidiPlayer.pending != null)
        {
          MidiPlayer.pending.playFromStart();
          MidiPlayer.pending=null;
        }
        Thread.yield();
      }
    }
  }
}
