/*
 * A row for a scrolling list. It holds child widgets and grows taller to fit them. It paints its
 * own background based on focus and highlight state. It expects its parent to be a ScrollList:
 * activation passes the row to that list's ContentListener, and unfocused painting asks the list
 * which row is selected. The active flag is set by onFocus and cleared by onBlur or by a tap, so a
 * pointer release only activates a row that was already focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AlbumCell extends WidgetContainer {
    /**
     * Payload supplied by the caller, such as an AlbumTag; clear() drops it.
     */
    private Object tag;
    /**
     * When false, paintContent draws nothing of its own and only the children show.
     */
    protected boolean showBackground;
    private boolean highlighted;
    /**
     * True between onFocus and onBlur; onPointerRelease clears it, so one tap activates the row
     * only once.
     */
    protected boolean active;
    private boolean focusable;

    public AlbumCell(int id, BaseScreen screen, int width, boolean withBackground) {
        super(id, screen);
        tag = null;
        showBackground = true;
        highlighted = false;
        active = false;
        focusable = true;
        bounds.setX(0);
        bounds.setWidth(width);
        showBackground = withBackground;
    }

    public final void setTag(Object obj) {
        tag = obj;
    }

    public final Object getTag() {
        return tag;
    }

    public final void setShowBackground(boolean flag) {
        showBackground = flag;
    }

    public final void markHighlighted(boolean flag) {
        highlighted = true;
    }

    public final void disableFocus(boolean flag) {
        focusable = false;
    }

    /**
     * The row height only grows. A child whose bottom lies below the current height stretches the
     * row: a 48-pixel image at y 3 makes the row at least 51 tall. A null widget is rejected and
     * nothing is added.
     */
    public final boolean addItem(Widget widget) {
        if(widget == null)
            return false;
        if(widget.getBounds().getBottom() > bounds.getHeight())
            bounds.setHeight(widget.getBounds().getBottom());
        return addChild(widget);
    }

    public final Widget getItem(int i) {
        return getChildAt(i);
    }

    protected void clear() {
        tag = null;
    }

    /**
     * Casts the parent to ScrollList. With no parent or no listener nothing is notified, but the
     * activation is still reported as handled.
     */
    protected final boolean onActivate() {
        ScrollList list;
        if((list = (ScrollList)getParent()) != null) {
            ContentListener listener;
            if((listener = list.getListener()) != null)
                listener.onItemActivated(list, this);
        }
        return true;
    }

    protected final boolean canFocus() {
        return focusable;
    }

    protected boolean onBlur() {
        active = false;
        return true;
    }

    protected final void onFocus() {
        active = true;
    }

    /**
     * A focused row gets a one-pixel inset outline when highlighted, or otherwise a tinted fill
     * with top and bottom border lines. An unfocused row gets a white fill.
     */
    protected void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
        if(showBackground) {
            if(focused) {
                if(highlighted) {
                    g.setColor(147, 186, 214);
                    g.drawRect(x + 1, y + 1, bounds.getWidth() - 1 - 2, bounds.getHeight() - 1 - 2);
                } else {
                    g.setColor(231, 239, 246);
                    g.fillRect(x, y, bounds.getWidth(), bounds.getHeight());
                    g.setColor(186, 217, 236);
                    g.drawLine(x, y, x + bounds.getWidth(), y);
                    g.drawLine(x, (y + bounds.getHeight()) - 1, x + bounds.getWidth(), (y + bounds.getHeight()) - 1);
                }
            } else {
                g.setColor(0xffffff);
                g.fillRect(x, y, bounds.getWidth(), bounds.getHeight());
                ScrollList list = (ScrollList)getParent();
                // The bottom separator is left out when the row just below is selected, because
                // that focused row draws its own top border on the same pixels.
                if(list.getSelectedIndex() != list.indexOf(this) + 1) {
                    g.setColor(0xe0e0e0);
                    g.drawLine(x, (y + bounds.getHeight()) - 1, x + bounds.getWidth(), (y + bounds.getHeight()) - 1);
                }
            }
        }
    }

    /**
     * A release after a drag, or on a row that was not focused first, returns false and activates
     * nothing.
     */
    public final boolean onPointerRelease(boolean moved, int x) {
        if(!moved && active) {
            activate();
            active = false;
            return true;
        } else {
            return false;
        }
    }
}
