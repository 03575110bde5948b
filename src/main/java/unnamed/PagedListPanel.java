/*
 * A message-list row that stacks an optional header image, a MessageBoard summary and extra
 * widgets inside one ChatListView, keeping the row's height equal to that view's height as items
 * are added. expand() opens an operator row below the content, framed by left and right arrow
 * images, makes the summary full height and moves the extra widgets under it. It then re-lays the
 * parent ScrollList and tells its listener via onSelected. collapse() reverses this, tells the
 * listener via onStart and runs whenever the row loses focus. Left/right navigation goes to the
 * operator row only while it exists; up/down always goes to the content view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedListPanel extends AlbumCell {
    private ChatListView content = null;
    private ImageItem header = null;
    /**
     * Non-null exactly while the row is expanded; expand and collapse use it as their guard, and
     * addOperatorButton refuses to work without it.
     */
    private ArrowNavBar operatorBar = null;
    private ImageItem leftArrow = null;
    private ImageItem rightArrow = null;
    private MessageBoard summary = null;
    /**
     * Widgets added through addContentItem, kept so expand and collapse can move them under the
     * summary.
     */
    private Vector items = null;
    private boolean expanded = false;

    public PagedListPanel(int id, BaseScreen screen, int width, boolean firstLine) {
        super(id, screen, width, firstLine);
        // The content view starts with zero height; each setHeader, setSummary and addContentItem call
        // grows it, and this cell's own height is kept equal to it.
        this.content = new ChatListView(this, -1, this.screen, 0, 0, width, 0);
        addChild(this.content);
    }

    public PagedListPanel(int id, BaseScreen screen, int width) {
        super(id, screen, width, true);
        this.content = new ChatListView(this, -1, this.screen, 0, 0, width, 0);
        addChild(this.content);
    }

    /**
     * Returns false when the header is unchanged or null; otherwise it returns the result of
     * adding the new header to the content view.
     */
    public final boolean setHeader(ImageItem header) {
        if (this.header == header) {
            return false;
        }
        if (this.header != null) {
            removeChild(this.header);
        }
        this.header = header;
        if (this.header == null) {
            return false;
        }
        // The header needs 8 pixels below its bottom edge. The height only ever grows here.
        if (this.header.getBounds().getBottom() + 8 > this.content.getBounds().getHeight()) {
            this.content.getBounds().setHeight(this.header.getBounds().getBottom() + 8);
            this.bounds.setHeight(this.content.getBounds().getHeight());
        }
        return this.content.addItem(this.header);
    }

    public final ImageItem getHeader() {
        return this.header;
    }

    public final boolean setSummary(MessageBoard item) {
        if (this.summary == item) {
            return false;
        }
        if (this.summary != null) {
            removeChild(this.summary);
        }
        this.summary = item;
        if (this.summary == null) {
            return false;
        }
        // Unlike the header, no margin is added; the content is only raised to the summary's bottom
        // edge.
        if (this.summary.getBounds().getBottom() > this.content.getBounds().getHeight()) {
            this.content.getBounds().setHeight(this.summary.getBounds().getBottom());
            this.bounds.setHeight(this.content.getBounds().getHeight());
        }
        return this.content.addItem(this.summary);
    }

    public final MessageBoard getSummary() {
        return this.summary;
    }

    /**
     * Items are kept in a list so expand and collapse can move them below the summary. A new
     * item's bottom plus 5 becomes the height only when its bottom is past the current height.
     */
    public final boolean addContentItem(Widget item) {
        if (this.items == null) {
            this.items = new Vector(2);
        }
        this.items.addElement(item);
        if (item.getBounds().getBottom() > this.content.getBounds().getHeight()) {
            this.content.getBounds().setHeight(item.getBounds().getBottom() + 5);
            this.bounds.setHeight(this.content.getBounds().getHeight());
        }
        return this.content.addItem(item);
    }

    /**
     * Returns null while collapsed. Each button starts at the right edge of the bar's last item, 6
     * pixels down, so buttons line up left to right in row 0.
     */
    public final Button addOperatorButton(int id, String text, Listener listener) {
        if (this.operatorBar == null) {
            return null;
        }
        ClickableMenuItem btn = new ClickableMenuItem(this, id, this.screen, this.operatorBar.getLastItemRight(), 6, 0, text, 8, 2);
        btn.setListener(listener);
        this.operatorBar.addItemToRow(0, btn);
        return btn;
    }

    /**
     * Does nothing if already expanded or if the row has no parent; the parent is taken to be a
     * ScrollList.
     */
    public final void expand() {
        if (this.operatorBar != null) {
            return;
        }
        ScrollList list = (ScrollList) getParent();
        if (list == null) {
            return;
        }
        // Arrows and operator bar all start at the content's bottom edge.
        int top = this.content.getBounds().getBottom();
        if (this.leftArrow == null) {
            // The arrows are made only if missing, so they sit at the content's bottom at the left
            // and right edges.
            Image image = ImageLoader.loadImage("/OperatorBar/Arrow_Left_Nor.png", 0, 0, true);
            this.leftArrow = new ImageItem(-1, this.screen, 0, top, image.getWidth(), image.getHeight(), false, false);
            this.leftArrow.setImage(image);
            addChild(this.leftArrow);
        }
        if (this.rightArrow == null) {
            Image image2 = ImageLoader.loadImage("/OperatorBar/Arrow_Right_Sel.png", 0, 0, true);
            this.rightArrow = new ImageItem(-1, this.screen, this.content.getBounds().getWidth() - image2.getWidth(), top, image2.getWidth(), image2.getHeight(), false, false);
            this.rightArrow.setImage(image2);
            addChild(this.rightArrow);
        }
        if (this.operatorBar == null) {
            int leftSide = this.leftArrow.getBounds().getRight();
            // Example: a 240-wide content with two 10-wide arrows leaves 220 pixels for the bar,
            // starting just right of the left arrow.
            int width = (this.content.getBounds().getWidth() - this.leftArrow.getBounds().getWidth()) - this.rightArrow.getBounds().getWidth();
            this.operatorBar = new ArrowNavBar(this, -1, this.screen, leftSide, top, width, 0, -1, "/OperatorBar/Back.png", false, true);
            this.operatorBar.addRow();
            addChild(this.operatorBar);
        }
        // The row grows by the bar's height, then scrolls into view so the opened bar is visible.
        this.bounds.setHeight(this.bounds.getHeight() + this.operatorBar.getBounds().getHeight());
        scrollIntoView();
        if (this.summary != null) {
            this.summary.setFullHeight(true);
            if (this.items != null) {
                int cnt = this.items.size();
                for (int i = 0; i < cnt; i++) {
                    // This cast means every element added through addContentItem must be an ImageItem
                    // when a summary is set.
                    Widget w = (ImageItem) this.items.elementAt(i);
                    if (w != null) {
                        w.getBounds().setY(this.summary.getBounds().getBottom());
                    }
                }
            }
        }
        this.expanded = true;
        list.setVisible(false);
        list.layoutItems();
        ContentListener listener = list.getListener();
        if (listener != null) {
            // On MessageScreen this listener method does nothing.
            listener.onSelected(this);
        }
        list.requestRepaint();
    }

    /**
     * Does nothing unless expanded and inside a list. The height is reduced while the bar still
     * exists, since its height is needed, and only then are bar and arrows removed.
     */
    public final void collapse() {
        if (this.operatorBar == null) {
            return;
        }
        ScrollList list = (ScrollList) getParent();
        if (list == null) {
            return;
        }
        this.bounds.setHeight(this.bounds.getHeight() - this.operatorBar.getBounds().getHeight());
        removeChild(this.operatorBar);
        removeChild(this.leftArrow);
        removeChild(this.rightArrow);
        this.operatorBar = null;
        this.leftArrow = null;
        this.rightArrow = null;
        list.setVisible(true);
        list.layoutItems();
        ContentListener listener = list.getListener();
        if (listener != null) {
            // On MessageScreen onStart is empty.
            listener.onStart();
        }
        this.expanded = false;
        // Scrolls the content back to its top so a reopened row starts unscrolled.
        if (this.content.scrollOffset != 0) {
            this.content.scrollBy2(0, -this.content.scrollOffset, false);
            this.content.scrollOffset = 0;
        }
        if (this.summary != null) {
            this.summary.setFullHeight(false);
            if (this.items != null) {
                int cnt = this.items.size();
                for (int i = 0; i < cnt; i++) {
                    Widget w = (ImageItem) this.items.elementAt(i);
                    if (w != null) {
                        w.getBounds().setY(this.summary.getBounds().getBottom());
                    }
                }
            }
            // With image items in the summary, the row is cut back to the summary's bottom and the
            // list is laid out again for the new height.
            if (this.summary.getImageItemCount() > 0) {
                this.content.getBounds().setHeight(this.summary.getBounds().getBottom());
                this.bounds.setHeight(this.content.getBounds().getHeight());
                list.layoutItems();
            }
        }
        list.requestRepaint();
        this.active = false;
    }

    public final ChatListView getContent() {
        return this.content;
    }

    /**
     * Static accessors give other code in the package read access to the expansion state.
     */
    static ArrowNavBar getOperatorBar(PagedListPanel panel) {
        return panel.operatorBar;
    }

    static boolean isExpanded(PagedListPanel panel) {
        return panel.expanded;
    }

    static ImageItem getLeftArrow(PagedListPanel panel) {
        return panel.leftArrow;
    }

    static ImageItem getRightArrow(PagedListPanel panel) {
        return panel.rightArrow;
    }

    /**
     * After the base clear, drops every child reference and empties the item list; the selectUp
     * and selectDown guards then return false.
     */
    protected final void clear() {
        super.clear();
        this.content = null;
        this.header = null;
        this.operatorBar = null;
        this.leftArrow = null;
        this.rightArrow = null;
        this.summary = null;
        if (this.items != null) {
            this.items.removeAllElements();
        }
    }

    /**
     * Losing focus always collapses the row, so at most the focused row stays open.
     */
    protected final boolean onBlur() {
        super.onBlur();
        collapse();
        return true;
    }

    protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
        if (!this.showBackground) {
            return;
        }
        // The two-line selection frame is drawn only while collapsed; an open row, or one not
        // focused, gets a single bottom divider.
        if (focused && this.operatorBar == null) {
            g.setColor(15249787);
            g.drawRect(x + 1, y, this.bounds.getWidth() - 3, this.bounds.getHeight() - 2);
            g.setColor(16640693);
            g.drawRect(x + 2, y + 1, this.bounds.getWidth() - 5, this.bounds.getHeight() - 4);
            return;
        }
        g.setColor(14737632);
        g.drawLine(x, (y + this.bounds.getHeight()) - 1, x + this.bounds.getWidth(), (y + this.bounds.getHeight()) - 1);
    }

    /**
     * Horizontal moves go to the operator bar only while expanded; false tells the caller the row
     * did not handle them.
     */
    public final boolean selectPrevious(Widget current) {
        if (this.operatorBar == null) {
            return false;
        }
        return this.operatorBar.selectPrevious(current);
    }

    public final boolean selectNext(Widget current) {
        if (this.operatorBar == null) {
            return false;
        }
        return this.operatorBar.selectNext(current);
    }

    public final boolean selectUp(Widget current) {
        if (this.content == null) {
            return false;
        }
        return this.content.selectUp(current);
    }

    public final boolean selectDown(Widget current) {
        if (this.content == null) {
            return false;
        }
        return this.content.selectDown(current);
    }
}
