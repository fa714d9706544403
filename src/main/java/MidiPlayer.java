/*
 * Wraps one realized MIDI Player per sound resource behind a global on/off switch. Each player
 * that loads is kept in allPlayers, so releaseAll and playFromStart can deallocate the others, and
 * starting one sound stops the rest. Players built with the flag true start at once from
 * playOrQueue; the others go to the midlet's thread through the static pending field.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{
  private static boolean soundEnabled=true;
  private Player player=null;
  private boolean looping;
  public static MidiPlayer pending=null;
  private static Vector allPlayers=new Vector();

  public static boolean isSoundEnabled()
  {
    return soundEnabled;
  }

  public static void setSoundEnabled(boolean b)
  {
    // Releases every player before the switch changes, so nothing keeps sounding.
    releaseAll();
    soundEnabled=b;
  }

  public static final void toggleSound()
  {
    releaseAll();
    soundEnabled=!soundEnabled;
  }

  public MidiPlayer()
  {

  }

  public MidiPlayer(String src, boolean looping)
  {
    // If loading fails, player stays null and the object is not registered, so playOrQueue later
    // returns silently.
    InputStream is=this.getClass().getResourceAsStream(src);
    try
    {
      player=Manager.createPlayer(is, "audio/midi");
      player.realize();
      allPlayers.addElement(this);
    }
    catch (Exception e)
    {
    }
    this.looping=looping;
  }

  public MidiPlayer(String src)
  {
    this(src, false);
  }

  public static final void releaseAll()
  {
    MidiPlayer.pending=null;
    for (int i=0; i<allPlayers.size(); i++)
    {
      MidiPlayer mp=(MidiPlayer)allPlayers.elementAt(i);
      try
      {
        mp.player.deallocate();
      }
      catch (Exception e)
      {
      }
    }
  }

  public final void playOrQueue()
  {
    if (!isSoundEnabled())
      return;
    if (this.player == null)
    {
      return;
    }

    if (looping)
    {
      playFromStart();
    }
    else
    {
      // played later by the midlet's thread
      MidiPlayer.pending=this;
    }

  }

  public final void playFromStart()
  {
    // Deallocating a started player also stops it, so only this sound plays.
    for (int i=0; i<allPlayers.size(); i++)
    {
      MidiPlayer mp=(MidiPlayer)allPlayers.elementAt(i);
      if (mp!=this)
      {
        try
        {
          mp.player.deallocate();
        }
        catch (Exception e)
        {
        }
      }
    }
    try
    {
      Thread.yield();
    }
    catch (Exception e)
    {
    }
    try
    {
      // Rewinds the player so a repeated sound starts from its beginning.
      this.player.setMediaTime(0);
    }
    catch (Exception e2)
    {
    }
    try
    {
      this.player.start();
    }
    catch (Exception e3)
    {
    }
  }
}
