/*
 * An AlbumCell subtype built with id -1 at the given width.
 */
package unnamed;

final class ItemPanel extends AlbumCell 
{
    public ItemPanel(Object handler, int id, BaseScreen screen, int width) {
        super(-1, screen, width, true);
    }
}
