/*
 * A command-area widget that draws in one of three modes: a fixed label, the midlet's clock text,
 * or an animated new-message indicator with an unread count and a hint. setMode recomputes the
 * bounds width for modes 1 and 2, while the constructor sizes it for the label. setFrame picks the
 * animation step that paintContent uses for both the icon image and the hint's gray level.
 * onActivate hands activation to the registered listener.
 */
package unnamed;

import Kaixin.Midlet.KXMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandAreaItem extends Widget {
    // 0 = text, 1 = string from the midlet, 2 = new-message indicator
    private int mode = 0;

    private String text = "";

    private Listener callback = null;

    // Animation frame index (0-2) in mode 2
    private int frame = 0;

    /**
     * Width is the label's pixel width plus 16: 8 pixels of padding on each side, matching the x +
     * 8 offset used when painting mode 0.
     */
    public CommandAreaItem(int id, BaseScreen parent, String text) {
        super(id, parent);
        this.text = text;
        Font font = TextUtil.getNormalFont();
        this.bounds.setWidth(font.stringWidth(this.text) + 16);
    }

    public final void setCallback(Listener listener) {
        this.callback = listener;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        if (2 == this.mode) {
            Image icon = ImageLoader.loadImage("/NewMessage/CommandAreaMessageBack1.png", 0, 0, true);
            String hint = "按5键查看";
            Font font = TextUtil.getNormalFont();
            // The 24 extra pixels are three 8-pixel gaps, before the icon, between icon and hint,
            // and after the hint, matching the x positions used in paintContent case 2.
            this.bounds.setWidth(icon.getWidth() + font.stringWidth(hint) + 8 + 8 + 8);
        } else if (1 == this.mode) {
            String timeStr = "88:88";
            Font font = TextUtil.getNormalFont();
            // Width comes from a fixed sample string rather than the live clock text, so it does
            // not change when the drawn clock text does.
            this.bounds.setWidth(font.stringWidth(timeStr) + 16);
        }
    }

    public final void setFrame(int frame) {
        if (2 != this.mode) {
            return;
        }
        // Values outside 0..2 fall back to 0, so 3 gives frame 0; in modes 0 and 1 the call does
        // nothing and the frame keeps its old value.
        this.frame = (frame >= 0 && frame < 3) ? frame : 0;
    }

    public final int getFrame() {
        return this.frame;
    }

    protected final void clear() {
        this.text = null;
        this.callback = null;
    }

    /**
     * Returns true only when a listener is set and has been notified; with no listener the
     * activation is reported as unhandled.
     */
    protected final boolean onActivate() {
        if (this.callback != null) {
            this.callback.onEvent(this);
            return true;
        }
        return false;
    }

    protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
        switch (this.mode) {
            case 0:
                if (this.text.length() > 0) {
                    Font font = TextUtil.getNormalFont();
                    g.setFont(font);
                    g.setColor(3355443);
                    // The label is vertically centred within the height minus 2, then shifted down
                    // by 2.
                    g.drawString(this.text, x + 8, y + (((this.bounds.getHeight() - 2) - font.getHeight()) / 2) + 2, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                return;
            case 1:
                String datetime = KXMidlet.getInstance().getClockText();
                if (datetime.length() > 0) {
                    Font font = TextUtil.getNormalFont();
                    g.setColor(3355443);
                    g.setFont(font);
                    // The clock text is centred both ways; an empty clock string draws nothing.
                    g.drawString(datetime, x + (((this.bounds.getWidth() - font.stringWidth(datetime)) / 2)), y + ((this.bounds.getHeight() - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
                    return;
                }
                return;
            case 2:
                KXMidlet midlet = KXMidlet.getInstance();
                // Frames 0, 1 and 2 select image suffixes 1, 2 and 3.
                Image icon = ImageLoader.loadImage(new StringBuffer("/NewMessage/CommandAreaMessageBack").append(this.frame + 1).append(".png").toString(), 0, 0, true);
                g.drawImage(icon, ((x + 8)), y + ((this.bounds.getHeight() - icon.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
                int total = midlet.getUnreadTotal();
                if (total > 0) {
                    // Counts 1 to 9 use a per-digit image, anything above 9 uses one shared image,
                    // and a count of 0 or less draws no badge.
                    Image numIcon = total <= 9 ? ImageLoader.loadImage(new StringBuffer("/NewMessage/NewMessageNum").append(total).append(".png").toString(), 0, 0, true) : ImageLoader.loadImage("/NewMessage/NewMessageNumN.png", 0, 0, true);
                    int numX = ((x + 8)) + 13;
                    int numY = y + 5;
                    // Without the cache flag the count is drawn as text instead, "N" for counts
                    // above 9, placed 1 pixel left of and 5 pixels above the image position.
                    if (!Config.enableCache) {
                        g.setColor(16777215);
                        Font font = TextUtil.getNormalFont();
                        g.setFont(font);
                        String numStr = new StringBuffer().append(total).toString();
                        if (total > 9) {
                            numStr = "N";
                        }
                        g.drawString(numStr, numX - 1, numY - 5, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(numIcon, numX, numY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                String prompt = "按5键查看";
                Font font = TextUtil.getNormalFont();
                g.setFont(font);
                // The gray level steps with the frame: 0, 79 and 158 for frames 0, 1 and 2, copied
                // into red, green and blue.
                int colorV = (237 * this.frame) / 3;
                g.setColor((colorV << 16) | (colorV << 8) | colorV);
                g.drawString(prompt, x + 8 + icon.getWidth() + 8, y + ((this.bounds.getHeight() - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
                return;
            default:
                return;
        }
    }
}
