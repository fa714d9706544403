/*
 * Holds shared assets loaded when the class initializes: two tile sprite sheets, the background
 * and a readiness flag. It also holds string tables that loadStrings reads from files suffixed
 * with the language code.
 */
import javax.microedition.lcdui.Image;

public class Resources
{
  public static final boolean ready=ResourceLoader.hasMarkerResource();
  public static String[] interStrings;
  public static String[] optionStrings;
  public static String[] mainStrings;
  public static String language="eng";
  /**
   * GameBoard draws the picked tile from index 0 and every other tile from index 1.
   */
  public static Image[] tiles=
      {
        ResourceLoader.loadImage("/tiles0.png"),
        ResourceLoader.loadImage("/tiles3.png")
      };

  public static Image background=ResourceLoader.loadImage("/screen2.png");

  public static void loadStrings()
  {
    interStrings=ResourceLoader.loadStringArray("/inter."+language);
    mainStrings=ResourceLoader.loadStringArray("/main."+language);
    optionStrings=ResourceLoader.loadStringArray("/options."+language);

  }

}
