/*
 * Picture panel that shows an image shrunk to fit and centered, with a 30-pixel caption strip
 * along its bottom. The caption text is centered when it fits and otherwise scrolls leftward. A
 * Timer started in the constructor runs a TickTask every 50 ms, and the static getTick and setTick
 * expose the tick counter that painting reads. clear stops the timer. Swipes, previous/next
 * selection and the center key are forwarded to the Callback.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarqueeBar extends ImageItem {
  private Callback listener = null;
  private Image scaledImage = null;
  private String text = "";
  private Image bgImage = null;
  private Timer scrollTimer = null;
  private TickTask scrollTask = null;
  private int tick = 0;

  /**
   * Static, so the scroll position is shared by every MarqueeBar and reset to the item width
   * whenever one is built.
   */
  private static int scrollX = 0;

  public MarqueeBar(int id, BaseScreen parent, int x, int y, int width, int height) {
    // The id, x and y arguments are not passed on; the item is created with id -1 at 0,0.
    super(-1, parent, 0, 0, width, height, false, false);
    bgImage = ImageLoader.loadImage("/Mash.png", 0, 0, true);
    scrollX = getBounds().getWidth();
    
    if (scrollTask == null)
    {
      scrollTask = new TickTask(this);
      scrollTimer = new Timer();
      scrollTimer.schedule(scrollTask, 50, 50);
    }
  }

  public final void setListener(Callback listener)
  {
    this.listener = listener;
  }

  public final void setImage(Image image) {
    this.image = image;
    if(this.image != null) {
      // Images larger than the bounds on either axis are shrunk by the larger of the two 8.8
      // fixed-point ratios so both sides fit; smaller images are shown at their own size.
      if ((this.image.getWidth() > bounds.getWidth()) ||
          (this.image.getHeight() > bounds.getHeight())) {
        int fixedWidth = this.image.getWidth() << 8;
        int ratio = fixedWidth / bounds.getWidth();
        int fixedHeight = this.image.getHeight() << 8;
        int heightRatio = fixedHeight / bounds.getHeight();
        ratio = heightRatio > ratio ? heightRatio : ratio;

        int width = this.image.getWidth() / AlbumTag.fixedPointRound(ratio);
        int height = this.image.getHeight() / AlbumTag.fixedPointRound(ratio);

        scaledImage =  ImageLoader.scaleImage(image, width, height);
        return;
      }

      scaledImage = image;
    }
  }

  public final Image getImage() {
    return image;
  }

  public final void refresh() {
    setImage(image);
  }

  protected final void clear() {
    super.clear();
    image = null;
    scaledImage = null;
    if (scrollTimer != null) {
      scrollTimer.cancel();
    }
    if (scrollTask != null) {
      scrollTask.cancel();
    }
    scrollTimer = null;
    scrollTask = null;
  }

  protected final boolean canFocus() {
    return true;
  }

  public final void setText(String text) {
    this.text = text;
  }

  protected final void paintContent(Graphics g, int offsetX, int offsetY, int x,
                                    int y, int width, int height, boolean inFocus) {
	  if (scaledImage != null) {
	      int offset = bounds.getWidth() - scaledImage.getWidth();
	      offset /= 2;
	      x = offsetX + offset;

	      offset = bounds.getHeight() - scaledImage.getHeight();
	      offset /= 2;
	      y = offsetY + offset;

	      g.drawImage(scaledImage, x, y, Graphics.TOP | Graphics.LEFT);
    }


    int top = bounds.getHeight() - 30;
    y = offsetY + top;

    top = 30;

    // The clip confines the background tiles and the text to the bottom 30-pixel strip.
    g.setClip(0, y, bounds.getWidth(), top);
    x = offsetX;
    offsetX += bounds.getWidth();

    if( Config.enableCache && bgImage != null )
    {
    	while( x <= offsetX )
    	{
    		g.drawImage(bgImage, x, y, Graphics.TOP | Graphics.LEFT);
    		x += bgImage.getWidth();
    	}
    }else {
    	g.setColor( 0x7f7f7f );
    	g.fillRect(x, y, bounds.getWidth(), bounds.getHeight() );
    }

    Font font = TextUtil.getNormalFont();
    // Margin that centers the font in the 30-pixel strip, e.g. a 16-pixel font gives 7; when the
    // background tile is shorter than the font, half the font height is used instead.
    width = 30 - font.getHeight();
    x = width >> 1;
    if( bgImage != null && bgImage.getHeight() < font.getHeight() )
    {
    	x = font.getHeight() >> 1;
    }

    if (this.text != null) {
      width = x + y;
      g.setColor(0xFFFFFF);
      g.setFont(TextUtil.getNormalFont());

      String text = this.text;
      // height is reused here to hold the text width.
      height = font.stringWidth(text);

      if (height >= bounds.getWidth()) {
        // The text moves one pixel every second tick; once its right end passes the left edge it
        // restarts at the right edge.
        if (tick % 2 == 0) {
          if ((scrollX + font.stringWidth(text)) < 0) {
            scrollX = getBounds().getWidth() + 1;
          }
          scrollX--;
        }
        g.drawString(text, scrollX, width, Graphics.TOP | Graphics.LEFT);
        return;
      }
      int pos = bounds.getWidth() - font.stringWidth(text);
      pos >>= 1;
      g.drawString(text, pos, width, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final boolean onPointerRelease(boolean moved, int x) {
    if(listener == null) {
      return false;
    }
    // Drag distance decides the action: more than 30 pixels left means next, more than 30 right
    // means previous, anything smaller is a tap.
    int offset = x - screen.getPressX();
    if (offset < -30) {
      listener.onNext();
    }else if (offset > 30) {
      listener.onPrevious();
    }else {
      listener.onTap();
    }
    return true;
  }

  public final boolean selectPrevious(Widget reference) {
    if(listener == null) {
      return false;
    }
    listener.onPrevious();
    return false;
  }

  public final boolean selectNext(Widget reference) {
    if(listener == null) {
      return false;
    }
    listener.onNext();
    return false;
  }

  public final boolean onCenterKey() {
    if(listener == null) {
      return false;
    }
    listener.onTap();
    return true;
  }

  static int getTick(MarqueeBar score)
  {
    return score.tick;
  }

  static void setTick(MarqueeBar score, int tick)
  {
    score.tick = tick;
  }
}
