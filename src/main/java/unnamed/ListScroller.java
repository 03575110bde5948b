/*
 * Container that scrolls its children vertically by drag distance or key steps and keeps a running
 * total of the distance moved in offset; selected widgets are added as children.
 */
package unnamed;

public final class ListScroller extends WidgetContainer {
	private int offset;
	private ContentListPanel owner;

	public ListScroller(ContentListPanel panel, int id, BaseScreen screen, int x, int y, int width, int height) {
		super(-1, screen);
		this.owner = panel;
		this.offset = 0;
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
	}

	public final boolean onSelect(Widget widget) {
		return addChild(widget);
	}

	/**
	 * Only dy is used; a result of -1 from scrollBy is passed through as no movement, and any
	 * other result is truncated to short and added to offset.
	 */
	private int scrollBy3(int dx, int dy, boolean onePage) {
		int scrolled = this.scrollBy(0, dy, true);
		if (-1 == scrolled) {
			return scrolled;
		}
		this.offset += (short) scrolled;
		return scrolled;
	}

	/**
	 * Scrolls by the drag distance since the last step. The event is consumed whenever the
	 * owner has a scroll, even if nothing moved.
	 */
	public final boolean onPointer(int x, int y) {
		if (null == owner.getScroll()) {
			return false;
		}
		int newScrollDistance = y - screen.getDragY();
		if (-1 != this.scrollBy3(0, newScrollDistance, true)) {
			requestRepaint();
		}
		return true;
	}

	/**
	 * Scrolls by +10 and repaints; returns false when scrollBy reports -1.
	 */
	public final boolean selectUp(Widget widget) {
		int scrollDistance = 10;
		TextUtil.getNormalFont();
		if (-1 != this.scrollBy3(0, scrollDistance, true)) {
			requestRepaint();
			return true;
		} else {
			return false;
		}
	}

	public final boolean selectDown(Widget widget) {
		// Uses the negative height of the normal font, one text line, as the step.
		int scrollDistance = -(TextUtil.getNormalFont().getHeight());
		if (-1 != this.scrollBy3(0, scrollDistance, true)) {
			requestRepaint();
			return true;
		} else {
			return false;
		}
	}
}
