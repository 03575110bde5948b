/*
 * A popup menu row sized to its label text. When activated, it first sends key -7 to its screen
 * and then reports itself to its listener, which dispatches on the row's id.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 菜单项
 */
public final class MenuItem extends TextItem
{
    private Listener listener;

    public MenuItem(int id, BaseScreen screen, String label, int menuId)
    {
        super(id, screen, label, menuId);
        listener = null;

        Font font = TextUtil.getNormalFont();
        int width = font.stringWidth(this.text);

        // 设置菜单项宽度
        this.bounds.setX(2);
        // The width is the label width plus 12 pixels, with the row starting 2 pixels in. The
        // height is the font height plus both TextItem paddings.
        this.bounds.setWidth(width + 12);
        this.bounds.setHeight(font.getHeight() + TextItem.paddingY + TextItem.padding);
    }

    /**
     * 设置监听器
     * 
     * @param listener
     *            待设置的监听器
     */
    public final void setListener(Listener listener)
    {
        this.listener = listener;
    }

    protected final void clear()
    {
        listener = null;
    }

    protected final boolean onActivate()
    {
        // The screen handles the key before the listener runs.
        screen.handleKey(-7);

        if (listener != null)
            listener.onEvent(this);

        return true;
    }

    protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
    {
        super.paintContent(g, x, y, clipX, clipY, clipWidth, clipHeight, focused);
    }
}
