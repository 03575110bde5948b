/*
 * A focusable push button drawn from three image slices: a left cap, a middle and a right cap,
 * each with a normal and a selected version chosen by focus. The constructor sets the position,
 * works out the width from the text when none is given, loads the slice set for the type code and
 * takes its height from the left slice. Activation passes the button to its Listener. After clear,
 * paintContent draws nothing because the slice images are null.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button extends Widget {

    private Listener listener = null;
    private String text = "";
    private Image leftImage = null;
    private Image leftSelImage = null;
    private Image rightImage = null;
    private Image rightSelImage = null;
    private Image midImage = null;
    private Image midSelImage = null;
    /**
     * Trailing arrow images are loaded only for type 4. When both are present, paintContent uses a
     * left-aligned text layout with the arrow at the right.
     */
    private Image arrowImage = null;
    private Image arrowSelImage = null;
    private Image pendingImage = null;

    /**
	 * Text color
	 */
    private int textColor = 0x336699;

    /**
	 * Selected text color
	 */
    private int selectedTextColor = 0xFFFFFF;

    public Button(int id, BaseScreen screen, int x, int y, int width, String text, int padding, int type) {
        super(id, screen);
        this.text = text;
        bounds.setX(x);
        bounds.setY(y);
        // A width of zero or less means auto size: twice the padding plus the text width in the
        // normal font, plus the width of the FriendName right cap for type 3. For example, padding
        // 8, text 40 px and a 6 px cap give 62 for type 3 and 56 for other types.
        if (width <= 0) {
            Font font = TextUtil.getNormalFont();
            // The right cap is loaded for every auto-sized button, but its width is added only for
            // type 3.
            Image rightCap = ImageLoader.loadImage("/Button/FriendName/Right.png", 0, 0, true);
            if (3 == type) {
                width = 2 * padding + font.stringWidth(text) + rightCap.getWidth();
            } else {
                width = 2 * padding + font.stringWidth(text);
            }
        }
        bounds.setWidth(width);
        switch(type) {
            case 1:
                leftImage = ImageLoader.loadImage("/Button/SystemSet/Left.png", 0, 0, true);
                leftSelImage = ImageLoader.loadImage("/Button/SystemSet/Left_Sel.png", 0, 0, true);
                rightImage = ImageLoader.loadImage("/Button/SystemSet/Right.png", 0, 0, true);
                rightSelImage = ImageLoader.loadImage("/Button/SystemSet/Right_Sel.png", 0, 0, true);
                // Each middle slice is loaded with the width left between its two caps passed as
                // the second argument. For example, width 100 with 10-pixel caps passes 80.
                midImage = ImageLoader.loadImage("/Button/SystemSet/Mid.png", bounds.getWidth() - leftImage.getWidth() - rightImage.getWidth(), 0, true);
                midSelImage = ImageLoader.loadImage("/Button/SystemSet/Mid_Sel.png", bounds.getWidth() - leftSelImage.getWidth() - rightSelImage.getWidth(), 0, true);
                break;
            case 2:
                leftImage = ImageLoader.loadImage("/Button/Solid/Left.png", 0, 0, true);
                leftSelImage = ImageLoader.loadImage("/Button/Solid/Left_Sel.png", 0, 0, true);
                rightImage = ImageLoader.loadImage("/Button/Solid/Right.png", 0, 0, true);
                rightSelImage = ImageLoader.loadImage("/Button/Solid/Right_Sel.png", 0, 0, true);
                midImage = ImageLoader.loadImage("/Button/Solid/Mid.png", bounds.getWidth() - leftImage.getWidth() - rightImage.getWidth(), 0, true);
                midSelImage = ImageLoader.loadImage("/Button/Solid/Mid_Sel.png", bounds.getWidth() - leftSelImage.getWidth() - rightSelImage.getWidth(), 0, true);
                break;
            case 3:
                leftImage = ImageLoader.loadImage("/Button/FriendName/Left.png", 0, 0, true);
                leftSelImage = ImageLoader.loadImage("/Button/FriendName/Left_Sel.png", 0, 0, true);
                rightImage = ImageLoader.loadImage("/Button/FriendName/Right.png", 0, 0, true);
                rightSelImage = ImageLoader.loadImage("/Button/FriendName/Right_Sel.png", 0, 0, true);
                midImage = ImageLoader.loadImage("/Button/FriendName/Mid.png", bounds.getWidth() - leftImage.getWidth() - rightImage.getWidth(), 0, true);
                midSelImage = ImageLoader.loadImage("/Button/FriendName/Mid_Sel.png", bounds.getWidth() - leftSelImage.getWidth() - rightSelImage.getWidth(), 0, true);
                break;
            // Type 4 loads the same slices as type 1, plus a pair of arrow images.
            case 4:
                leftImage = ImageLoader.loadImage("/Button/SystemSet/Left.png", 0, 0, true);
                leftSelImage = ImageLoader.loadImage("/Button/SystemSet/Left_Sel.png", 0, 0, true);
                rightImage = ImageLoader.loadImage("/Button/SystemSet/Right.png", 0, 0, true);
                rightSelImage = ImageLoader.loadImage("/Button/SystemSet/Right_Sel.png", 0, 0, true);
                midImage = ImageLoader.loadImage("/Button/SystemSet/Mid.png", bounds.getWidth() - leftImage.getWidth() - rightImage.getWidth(), 0, true);
                midSelImage = ImageLoader.loadImage("/Button/SystemSet/Mid_Sel.png", bounds.getWidth() - leftSelImage.getWidth() - rightSelImage.getWidth(), 0, true);
                arrowImage = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
                arrowSelImage = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
                break;
            // Any other type loads no slices, so the height stays unset and paintContent returns
            // before drawing anything.
            default:
                break;
        }
        // The height comes from the normal left slice only.
        if (leftImage != null) {
            bounds.setHeight(leftImage.getHeight());
        }
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
	 * set color
	 * @param textColor text color
	 * @param textOverColor selected text color
	 */
    public final void setColors(int textColor, int textOverColor) {
        this.textColor = textColor;
        this.selectedTextColor = textOverColor;
    }

    @Override
    protected final void clear() {
        listener = null;
        text = null;
        leftImage = null;
        leftSelImage = null;
        rightImage = null;
        rightSelImage = null;
        midImage = null;
        midSelImage = null;
        pendingImage = null;
    }

    @Override
    protected final boolean canFocus() {
        return true;
    }

    @Override
    protected boolean onActivate() {
        // Without a listener, activation still returns true.
        if (listener != null) {
            listener.onEvent(this);
        }
        return true;
    }

    @Override
    protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
        // All six slices must be present. Text is not drawn either when any slice is missing.
        if (leftImage == null || rightImage == null || midImage == null || leftSelImage == null || rightSelImage == null || midSelImage == null) {
            return;
        }
        g.drawImage(focused ? leftSelImage : leftImage, x, y, Graphics.TOP | Graphics.LEFT);
        // The right cap is placed against the button's right edge using the width of whichever
        // right slice is being drawn.
        g.drawImage(focused ? rightSelImage : rightImage, x + bounds.getWidth() - (focused ? rightSelImage.getWidth() : rightImage.getWidth()), y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(focused ? midSelImage : midImage, x + (focused ? leftSelImage.getWidth() : leftImage.getWidth()), y, Graphics.TOP | Graphics.LEFT);
        if (text.length() > 0) {
            g.setColor((focused ? selectedTextColor : textColor));
            Font font = TextUtil.getNormalFont();
            g.setFont(font);
            // Text is centered vertically within the middle slice's height and horizontally within
            // its width, starting after the normal left cap. For example, an 80-pixel middle with
            // 50-pixel text starts 15 pixels after the cap.
            int textTop = y + (midImage.getHeight() - font.getHeight()) / 2;
            int textLeft = x + leftImage.getWidth() + (midImage.getWidth() - font.stringWidth(text)) / 2;
            // With arrows, the text always uses the selected color and starts 8 pixels from the
            // left edge. The arrow is right-aligned 8 pixels in from the right edge and centered
            // vertically.
            if (arrowImage != null && arrowSelImage != null) {
                g.setColor(selectedTextColor);
                g.drawString(text, x + 8, textTop, Graphics.TOP | Graphics.LEFT);
                g.drawImage(focused ? arrowSelImage : arrowImage, x + bounds.getWidth() - 8, y + bounds.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
            } else {
                g.drawString(text, textLeft, textTop, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
