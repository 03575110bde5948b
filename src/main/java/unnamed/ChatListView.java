/*
 * A scrollable list container that moves its children vertically and paints a scrollbar along its
 * right edge. Drags and up/down key presses all go through scrollBy2, which passes only the
 * vertical step to the inherited scrollBy and adds the applied amount to scrollOffset. Input is
 * handled only while the owning panel has an operator bar. A failed scroll step, reported as -1,
 * collapses the panel instead of repainting. The scrollbar is sized and placed from the children's
 * current extent each time the background is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 带滚动条的滚动列表
 */
public final class ChatListView extends WidgetContainer {

    /**
     * Running total of the scroll applied through scrollBy2, with each step truncated to short
     * before it is added; it is reset to 0 only in the constructor.
     */
    public int scrollOffset;

    /**
     * The owning panel: its operator bar and expanded state decide whether input is handled and
     * the scrollbar drawn, and it is collapsed when a scroll step fails.
     */
    private PagedListPanel panel;

    /*
    * 构造器
    */
    public ChatListView(PagedListPanel panel, int id, BaseScreen screen, int x, int y, int width, int height) {
        super(-1, screen);
        this.panel = panel;
        // Only the width and height are applied; the left and top are fixed at 0, and id, x and y
        // are not used.
        scrollOffset = 0;
        bounds.setX(0);
        bounds.setY(0);
        bounds.setHeight(height);
        bounds.setWidth(width);
    }

    public final boolean addItem(Widget widget) {
        return addChild(widget);
    }

    /*
     * 滚动更新列表
     */
    public final int scrollBy2(int dx, int dy, boolean onePage) {
        // dx is ignored. A result of -1 means scrollBy applied nothing, so scrollOffset is left
        // unchanged and the -1 is passed back to the caller.
        int scrolled = scrollBy(0, dy, onePage);
        if (-1 == scrolled) {
            return scrolled;
        }
        scrollOffset += (short) scrolled;
        return scrolled;
    }

    // 指针
    public final boolean onPointer(int x, int y) {
        // Without an operator bar the event is returned as unhandled (false).
        Widget operatorBar = PagedListPanel.getOperatorBar(panel);
        if (operatorBar == null) {
            return false;
        }
        // The list scrolls by the distance dragged since the last step.
        int scrolled = scrollBy2(0, y - screen.getDragY(), true);
        if (-1 != scrolled) {
            requestRepaint();
        } else {
            // The panel collapses when a step cannot scroll, and the event still counts as
            // handled.
            panel.collapse();
        }
        return true;
    }

    // 向上
    public final boolean selectUp(Widget widget) {
        Widget operatorBar = PagedListPanel.getOperatorBar(panel);
        if (operatorBar == null) {
            return false;
        }
        // One line height of the normal font per key press: positive here, and negative in
        // selectDown.
        int scrolled = scrollBy2(0, TextUtil.getNormalFont().getHeight(), true);
        if (-1 != scrolled) {
            requestRepaint();
        } else {
            panel.collapse();
        }
        return true;
    }

    // 向下
    public final boolean selectDown(Widget widget) {
        Widget operatorBar = PagedListPanel.getOperatorBar(panel);
        if (operatorBar == null) {
            return false;
        }
        int scrolled = scrollBy2(0, -TextUtil.getNormalFont().getHeight(), true);
        if (-1 != scrolled) {
            requestRepaint();
        } else {
            panel.collapse();
        }
        return true;
    }

    protected final void paintBackground(Graphics graphics, int x, int y, int clipY, int clipHeight) {
        // not show
        if (!PagedListPanel.isExpanded(panel)||PagedListPanel.getOperatorBar(panel)==null) {
             return;
        }

        if (children == null || children.size() < 0) {
            return;
        }
        // Both bounds start at 0, so the measured extent always includes the origin. Children
        // scrolled above the top push minY below 0.
        int maxY = 0;
        int minY = 0;

        for (int i = 0; i < getChildCount(); i++) {
            Widget child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getBounds().getY() < minY) {
                minY = child.getBounds().getY();
            }
            if (child.getBounds().getBottom() > maxY) {
                maxY = child.getBounds().getBottom();
            }
        }

        // With no children, or with children of zero height, the extent is 0 and nothing is drawn.
        int contentHeight = maxY - minY;
        if (contentHeight <= 0) {
            return;
        }

        // The track image is loaded at the clip height and drawn 1 px inside the right edge, from
        // the top of the clip.
        Image bg = ImageLoader.loadImage("/Scrollbar/MixContent_Back.png", 0, clipHeight, true);
        graphics.drawImage(bg, x + getBounds().getRight() - bg.getWidth() - 1, y + clipY, Graphics.TOP | Graphics.LEFT);

        Image headImage = ImageLoader.loadImage("/Scrollbar/MixContent_Top.png", 0, 0, true);
        Image bottomImage = ImageLoader.loadImage("/Scrollbar/MixContent_Bottom.png", 0, 0, true);

        // 滚动条长度
        int thumbHeight = clipHeight * clipHeight / contentHeight;
        int minheight = 10;
        if (thumbHeight < minheight) {
            // With clipHeight=100 and contentHeight=400, the thumb is 100*100/400 = 25. A very
            // long list is kept at the 10 px minimum.
            thumbHeight = minheight;
        }
        // The thumb offset follows how far the content is scrolled up (-minY) across the free
        // track. Example: minY=-150, clipHeight=100, contentHeight=400, thumbHeight=25 gives 150*75/300 = 37.
        int thumbOffset = contentHeight == clipHeight ? 0 : -minY * (clipHeight - thumbHeight) / (contentHeight - clipHeight);
        if (thumbOffset < 0) {
            thumbOffset = 0;
        }

        // The thumb is built from a top cap, a stretched middle and a bottom cap. The middle is
        // loaded at thumbHeight minus both cap heights, so the three parts together span
        // thumbHeight.
        int startx = x + getBounds().getRight() - headImage.getWidth() - 1;
        int starty = y + thumbOffset + clipY;
        graphics.drawImage(headImage, startx, starty, Graphics.TOP | Graphics.LEFT);
        starty += headImage.getHeight();
        Image mid = ImageLoader.loadImage("/Scrollbar/MixContent_Mid.png", 0, thumbHeight - headImage.getHeight() - bottomImage.getHeight(), true);
        graphics.drawImage(mid, startx, starty, Graphics.TOP | Graphics.LEFT);
        starty += mid.getHeight();
        graphics.drawImage(bottomImage, startx, starty, Graphics.TOP | Graphics.LEFT);

    }
}
