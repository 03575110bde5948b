/*
 * Draws one line of text in a chosen font and colour inside its bounds, centred vertically and
 * placed horizontally by the alignment value. The font starts as the app's normal font and can be
 * changed later.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget
{
  private String text      = "";
  private Font   font      = null;
  private int    color     = 0;
  private int    alignment = 0;
  
  public TextLabel(int id, BaseScreen baseScreen, int x, int y, int width, int height, String text, int color, int alignment)
  {
    super(id, baseScreen);
    this.font = TextUtil.getNormalFont();
    
    this.text = text;
    this.color = color;
    this.alignment = alignment;
    
    this.bounds.setX(x);
    this.bounds.setY(y);
    this.bounds.setWidth(width);
    this.bounds.setHeight(height);
  }
  
  public final void setFont(Font font)
  {
    this.font = font;
  }
  
  public final void setText(String text)
  {
    this.text = text;
  }
  
  public final void setColor(int color)
  {
    this.color = color;
  }
  
  public final int getColor()
  {
    return this.color;
  }
  
  protected final void clear()
  {
    this.text = null;
    this.font = null;
  }
  
  protected final void paintContent(Graphics graphics, int anchorX, int anchorY, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
  {
    // Empty text draws nothing.
    if (this.text.length() > 0)
    {
      graphics.setFont(this.font);
      graphics.setColor(this.color);
      int x = anchorX;
      // Alignment 0 is left, 1 is centred and 2 is right-aligned; any other value stays left. For
      // example, centring text 40 wide in a width of 100 gives x = anchorX + 30.
      switch (this.alignment)
      {
      case 0: 
        x = anchorX;
        break;
      case 1: 
        x = anchorX + (this.bounds.getWidth() - this.font.stringWidth(this.text)) / 2;
        break;
      case 2: 
        x = anchorX + (this.bounds.getWidth() - this.font.stringWidth(this.text));
      }
      // Centres vertically: a 28-pixel label with a 16-pixel font starts the text 6 pixels down.
      int y = anchorY + (this.bounds.getHeight() - this.font.getHeight()) / 2;
      
      // Anchored TOP | LEFT, so x and y give the top-left corner of the text.
      graphics.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
