/*
 * A focusable check box that flips its checked state on each activation. It draws one of four
 * images chosen by focus and state, followed by either a text label or a pair of icons that swap
 * on focus. Its size is fixed once in the constructor from the image, font and label or icon
 * widths.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBox extends Widget
{
  private boolean checked = false;
  private String label = null;
  private Image checkedImage = null;
  private Image focusedCheckedImage = null;
  private Image uncheckedImage = null;
  private Image focusedUncheckedImage = null;
  private Image offImage = null;
  private Image onImage = null;

  public CheckBox(int id, BaseScreen parent, int x, int y, String text, String offIcon, String onIcon)
  {
    // The widget id passed to super is always 147; the id argument is not used.
    super(147, parent);
    this.focusedCheckedImage = ImageLoader.loadImage("/CheckBox/CheckBox_FocusYes.png", 0, 0, true);
    this.checkedImage = ImageLoader.loadImage("/CheckBox/CheckBox_UnfocusYes.png", 0, 0, true);
    this.focusedUncheckedImage = ImageLoader.loadImage("/CheckBox/CheckBox_FocusNo.png", 0, 0, true);
    this.uncheckedImage = ImageLoader.loadImage("/CheckBox/CheckBox_UnfocusNo.png", 0, 0, true);
    // Width and the image placement in paintContent are measured from the focused-checked image,
    // so the four state images are taken to share its size.
    int width = this.focusedCheckedImage.getWidth();
    Font font = TextUtil.getNormalFont();
    // A text label takes precedence. The icons are loaded only when text is null and both icon
    // paths are given, and each choice adds a 2 px gap.
    if (text == null)
    {
      if ((offIcon != null) && (onIcon != null))
      {
        this.offImage = ImageLoader.loadImage(offIcon, 0, 0, true);
        this.onImage = ImageLoader.loadImage(onIcon, 0, 0, true);
        width += this.offImage.getWidth() + 2;
      }
    }
    else
    {
      this.label = text;
      if (this.label.length() > 0)
        width += font.stringWidth(this.label) + 2;
    }
    // Height is the larger of the image height and the font height plus 2. For example, a 16 px
    // image with a 15 px font gives 17.
    int height = this.focusedCheckedImage.getHeight() > font.getHeight() + 2 ? this.focusedCheckedImage.getHeight() : font.getHeight() + 2;
    this.bounds.setX(x);
    this.bounds.setY(y);
    this.bounds.setWidth(width);
    this.bounds.setHeight(height);
  }

  public final boolean isChecked()
  {
    return this.checked;
  }

  /**
   * Drops the label and the four state images; the off and on icons are kept.
   */
  protected final void clear()
  {
    this.label = null;
    this.checkedImage = null;
    this.focusedCheckedImage = null;
    this.uncheckedImage = null;
    this.focusedUncheckedImage = null;
  }

  protected final boolean onActivate()
  {
    this.checked = (!this.checked);
    requestRepaint();
    return true;
  }

  protected final boolean canFocus()
  {
    return true;
  }

  protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
  {
    // Centers the image vertically. For example, a bounds height of 20 and an image of 16 draw it
    // 2 px below y.
    int imgY = y + (this.bounds.getHeight() - this.focusedCheckedImage.getHeight()) / 2;
    if (focused)
    {
      g.drawImage(this.checked ? this.focusedCheckedImage : this.focusedUncheckedImage, x, imgY, 0);
      // The text colour is chosen here alongside the image: warm orange when focused, grey
      // otherwise.
      g.setColor(206, 146, 89);
    }
    else
    {
      g.drawImage(this.checked ? this.checkedImage : this.uncheckedImage, x, imgY, 0);
      g.setColor(102, 102, 102);
    }
    if (this.label != null)
    {
      Font font = TextUtil.getNormalFont();
      g.setFont(font);
      int textY = y + (this.bounds.getHeight() - font.getHeight()) / 2;
      // The label starts 1 px right of the check image, inside the 2 px reserved for it in the
      // width.
      g.drawString(this.label, x + this.focusedCheckedImage.getWidth() + 1, textY, Graphics.TOP | Graphics.LEFT);
    }
    else if ((this.offImage != null) && (this.onImage != null))
    {
      // Shows onImage while focused and offImage otherwise, centered vertically and nudged down 1
      // px.
      g.drawImage(focused ? this.onImage : this.offImage, x + this.focusedCheckedImage.getWidth() + 1, y + (this.bounds.getHeight() - this.offImage.getHeight()) / 2 + 1, 0);
    }
  }
}
