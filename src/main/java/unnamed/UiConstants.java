/*
 * Holds shared layout spacing values, an image size limit and the title bar image path.
 */
package unnamed;

public final class UiConstants
{
  public static int margin          = 8;
  public static int spacing         = 8 + 6;
  public static int maxImageFileSize = 640 * 480;
  public static String titleBarPath = "/TitleBar.png";
}
