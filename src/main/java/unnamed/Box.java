/*
 * A solid rectangle container with a fixed position and size that holds child widgets added
 * through addItem. Painting fills its own bounds with one color, and onActivate returns false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Box extends WidgetContainer {

    private int color = 0xFFFFFF;

    /**
     * The AddEmoticonScreen argument is not stored, and only id and view reach the superclass.
     */
    public Box(AddEmoticonScreen addEmoticonScreen, int id, BaseScreen view, int x, int y, int width, int height, int color) {
        super(id, view);
        this.color = color;
        bounds.setX(x);
        bounds.setY(y);
        bounds.setWidth(width);
        bounds.setHeight(height);
    }

    public final boolean addItem(Widget item) {
        return addChild(item);
    }

    protected final void clear() {
    }

    protected final boolean onActivate() {
        return false;
    }

    protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
        g.setColor(color);
        g.fillRect(x, y, bounds.getWidth(), bounds.getHeight());
    }
}
