/*
 * A horizontally scrolling item list that scrolls its children when the pointer drags and sets a
 * PagedListPanel's arrow images from the current focus. The constructor keeps the panel so
 * updateArrows can reach its left and right arrow widgets. updateArrows reads the child count and
 * focus index each time it runs, so the arrows show the state as of that call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** 带箭头按钮的容器 */
public final class ArrowNavBar extends ItemList {

    /** 导航器 */
    private PagedListPanel navigator;

    /** 构造函数，初始化传入参数 */
    public ArrowNavBar(PagedListPanel stateMachine, int topMargin, BaseScreen m_pMainView, int horizontalMargin, int height, int spacing, int bottomMargin, int color, String type, boolean isVertical, boolean touchEnabled) {
        // Only horizontalMargin, height, spacing, color and type reach ItemList. The id is fixed
        // at -1, the sixth argument at 0 and the two flags at false and true. topMargin,
        // bottomMargin, isVertical and touchEnabled are not used.
        super(-1, m_pMainView, horizontalMargin, height, spacing, 0, color, type, false, true);
        this.navigator = stateMachine;
    }

    /**
	 * 处理触摸事件
	 *
	 * @param x 触屏点的x坐标
	 * @param y 触屏点的y坐标
	 *
	 * @return boolean 总是返回true
	 */
    @Override
    public final boolean onPointer(int x, int y) {
        // The scroll amount is the pointer x minus the screen's drag anchor x. A result of -1 from
        // scrollBy skips the repaint.
        int dx = x - screen.getDragX();
        dx = scrollBy(dx, 0, true);
        if (-1 != dx) {
            requestRepaint();
        }
        return true;
    }

    /**
	 * Get the x position just after the last child control
	 * @return right edge of the last child plus spacing, or 0 if there is none
	 */
    public final int getLastItemRight() {
        int left = 0;
        Widget lastControl = getChildAt(getChildCount() - 1);
        if (lastControl != null) {
            // Leaves a 5-pixel gap after the last child, so a last child ending at x=120 gives
            // 125.
            left = lastControl.getBounds().getRight() + 5;
        }
        return left;
    }

    /** 更新左右箭头的图片 */
    public final void updateArrows() {
        int itemCount = getChildCount();
        int curPos = getFocusIndex();
        // The left arrow is lit only when the focus is past the first item. Focus 0 or an empty
        // list shows the normal image.
        if (itemCount > 0 && curPos > 0) {
            Image leftArrow = ImageLoader.loadImage("/OperatorBar/Arrow_Left_Sel.png", 0, 0, true);
            PagedListPanel.getLeftArrow(navigator).setImage(leftArrow);
        } else {
            Image img = ImageLoader.loadImage("/OperatorBar/Arrow_Left_Nor.png", 0, 0, true);
            PagedListPanel.getLeftArrow(navigator).setImage(img);
        }
        // The right arrow is lit when exactly one item exists or the focus is before the last
        // item. For example, 3 items with focus 2 show the normal image.
        if (itemCount > 0 && (itemCount <= 1 || curPos < itemCount - 1)) {
            Image rightArrow = ImageLoader.loadImage("/OperatorBar/Arrow_Right_Sel.png", 0, 0, true);
            PagedListPanel.getRightArrow(navigator).setImage(rightArrow);
        } else {
            Image img = ImageLoader.loadImage("/OperatorBar/Arrow_Right_Nor.png", 0, 0, true);
            PagedListPanel.getRightArrow(navigator).setImage(img);
        }
    }
}
