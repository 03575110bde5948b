/*
 * Base of the UI tree. Each widget has bounds relative to its parent container, a screen and a
 * parent, and subclasses override the protected hooks for painting, focus and activation. Painting
 * and repaint requests clip the widget against each ancestor up the parent chain, and checkBounds
 * decides whether any of it is visible. Focus is claimed by walking up from a widget, making each
 * one its container's focus child and telling the screen about blur and focus changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
	protected int itemId = 0;
	protected boolean enabled = true;
	protected Rect bounds = new Rect(0, 0, 0, 0);
	protected BaseScreen screen = null;
	private Widget previousFocus = null;
	protected WidgetContainer parent = null;

	public Widget(int itemId, BaseScreen screen) {
		this.itemId = itemId;
		this.screen = screen;
	}

	public final int getId() {
		return this.itemId;
	}

	/**
	 * Enabling requests focus at once and disabling releases it; setting the current state again
	 * does nothing.
	 */
	public void setEnabled(boolean enabled) {
		if(this.enabled != enabled) {
			this.enabled = enabled;
			if(this.enabled) {
				this.requestFocus();
			} else {
				this.releaseFocus();
			}
		}

	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final Rect getBounds() {
		return this.bounds;
	}

	public final void setParent(WidgetContainer parent) {
		this.parent = parent;
	}

	public final WidgetContainer getParent() {
		return this.parent;
	}

	/**
	 * Walks up the parents, trimming the visible width and height where the widget extends past an
	 * ancestor's edges and adding up offsets. The whole screen is repainted only when the trimmed
	 * area passes checkBounds.
	 */
	public final void requestRepaint() {
		int x = this.bounds.getX();
		int y = this.bounds.getY();
		int clipX = 0;
		int clipY = 0;
		int width = this.bounds.getWidth();
		int height = this.bounds.getHeight();

		for(Widget ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
			int left = x + clipX;
			int top = y + clipY;
			if(left < 0) {
				clipX -= left;
				width -= -left;
			}

			if(top < 0) {
				clipY -= top;
				height -= -top;
			}

			if(left + width > ancestor.bounds.getWidth()) {
				width -= left + width - ancestor.bounds.getWidth();
			}

			if(top + height > ancestor.bounds.getHeight()) {
				height -= top + height - ancestor.bounds.getHeight();
			}

			x += ancestor.bounds.getX();
			y += ancestor.bounds.getY();
		}

		int result = this.checkBounds(clipX, clipY, width, height);
		if(0 == result) {
			BaseScreen.repaintScreen();
		}

	}

	public final boolean activate() {
		return this.onActivate();
	}

	/**
	 * Asks the parent to scroll so the widget lies inside the parent's area, with right overflow
	 * checked before left: a parent 100 wide and a right edge at 120 give dx -20.
	 */
	public final void scrollIntoView() {
		if(this.parent != null) {
			int dx = 0;
			int dy = 0;
			if(this.bounds.getRight() > this.parent.bounds.getWidth()) {
				dx = this.parent.bounds.getWidth() - this.bounds.getRight();
			} else if(this.bounds.getX() < 0) {
				dx = 0 - this.bounds.getX();
			}

			if(this.bounds.getBottom() > this.parent.bounds.getHeight()) {
				dy = this.parent.bounds.getHeight() - this.bounds.getBottom();
			} else if(this.bounds.getY() < 0) {
				dy = 0 - this.bounds.getY();
			}

			if(dx != 0 || dy != 0) {
				this.parent.scrollBy(dx, dy, true);
			}
		}

	}

	/**
	 * The fields are nulled before clear runs, so an overriding clear must not use bounds, screen
	 * or parent. The widget must not be painted or focused afterwards.
	 */
	public void release() {
		this.bounds = null;
		this.screen = null;
		this.parent = null;
		this.clear();
	}

	public boolean hasChildren() {
		return false;
	}

	/**
	 * Stops at the first disabled widget. If the widget was already its container's focus child
	 * and every ancestor is focused by its own parent, onFocus runs and the walk ends, because the
	 * inner loop has left container null. Otherwise the walk resumes at the first ancestor whose
	 * parent focuses something else. A widget that cannot take focus still blurs the old focus but
	 * passes the walk to its parent without counting as success.
	 */
	public boolean requestFocus() {
		boolean focused = false;

		WidgetContainer container;
		for(Widget widget = this; widget != null; widget = container) {
			if(!widget.enabled) {
				break;
			}

			container = widget.parent;
			if(container != null) {
				Widget previous = container.setFocusChild(widget);
				if(previous == widget) {
					boolean chainFocused = true;

					WidgetContainer ancestor;
					for(; container != null; container = ancestor) {
						ancestor = container.parent;
						if(ancestor != null && ancestor.getFocusChild() != container) {
							chainFocused = false;
							break;
						}
					}

					if(chainFocused) {
						widget.onFocus();
						continue;
					}
				} else {
					if(previous != null) {
						previous.onBlur();
						this.screen.onItemBlur(previous);
					}

					if(!widget.canFocus()) {
						continue;
					}

					this.screen.onItemFocus(widget);
					widget.previousFocus = previous;
				}

				focused = true;
			}
		}

		return focused;
	}

	/**
	 * Skips the handoff when the remembered widget is this one.
	 */
	public final void releaseFocus() {
		this.onBlur();
		if(this.previousFocus != null && this.previousFocus != this) {
			this.previousFocus.requestFocus();
		}

	}

	/**
	 * Returns 0 when visible, and 1 when disabled, empty or given a non-positive clip. Codes 2 to
	 * 5 mean the clipped area lies wholly left of, right of, above or below the parent's area.
	 */
	private int checkBounds(int clipX, int clipY, int clipWidth, int clipHeight) {
		if(this.enabled && !this.bounds.isEmpty() && clipWidth > 0 && clipHeight > 0) {
			if(this.parent != null) {
				if(this.bounds.getX() + clipX + clipWidth < 0) {
					return 2;
				}

				if(this.bounds.getX() + clipX > this.parent.bounds.getWidth()) {
					return 3;
				}

				if(this.bounds.getY() + clipY + clipHeight < 0) {
					return 4;
				}

				if(this.bounds.getY() + clipY > this.parent.bounds.getHeight()) {
					return 5;
				}
			}

			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Returns the checkBounds code without drawing when the widget is not visible. The clip is
	 * narrowed for paintContent, then reset to the whole screen. focused is passed only when the
	 * widget is its parent's focus child, or has no parent, and the paint is inactive or forced.
	 */
	public int paint(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean active, boolean forceHighlight) {
		if(graphics == null) {
			return 1;
		} else {
			int result;
			if((result = this.checkBounds(clipX, clipY, clipWidth, clipHeight)) != 0) {
				return result;
			} else {
				graphics.setClip(x + clipX, y + clipY, clipWidth, clipHeight);
				this.paintContent(graphics, x, y, clipX, clipY, clipWidth, clipHeight, (!active || forceHighlight) && (this.parent == null || this.parent.getFocusChild() == this));
				graphics.setClip(0, 0, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight());
				return 0;
			}
		}
	}

	/**
	 * Clips in the same way as requestRepaint and returns -1 when the point falls outside; points
	 * on the edges count as inside.
	 */
	protected final int hitTest(int pointX, int pointY) {
		int x = this.bounds.getX();
		int y = this.bounds.getY();
		int clipX = 0;
		int clipY = 0;
		int width = this.bounds.getWidth();
		int height = this.bounds.getHeight();

		for(Widget ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
			int left = x + clipX;
			int top = y + clipY;
			if(left < 0) {
				clipX -= left;
				width -= -left;
			}

			if(top < 0) {
				clipY -= top;
				height -= -top;
			}

			if(left + width > ancestor.bounds.getWidth()) {
				width -= left + width - ancestor.bounds.getWidth();
			}

			if(top + height > ancestor.bounds.getHeight()) {
				height -= top + height - ancestor.bounds.getHeight();
			}

			x += ancestor.bounds.getX();
			y += ancestor.bounds.getY();
		}

		if(pointX >= x + clipX && pointX <= x + clipX + width && pointY >= y + clipY && pointY <= y + clipY + height) {
			// local x in the high 16 bits, local y in the low 16 bits
			int packed = 0;
			packed |= pointX - x << 16;
			packed |= pointY - y;
			return packed;
		} else {
			return -1;
		}
	}

	protected void clear() {
	}

	protected boolean onActivate() {
		return false;
	}

	protected boolean canFocus() {
		return false;
	}

	protected boolean onBlur() {
		return true;
	}

	protected void onFocus() {
	}

	protected void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
	}

	public Widget pickAt(int pointX, int pointY) {
		return !this.enabled?null:(-1 == this.hitTest(pointX, pointY)?null:this);
	}

	public boolean onPointer(int x, int y) {
		return false;
	}

	/**
	 * A release after movement never activates.
	 */
	public boolean onPointerRelease(boolean moved, int x) {
		return !moved?this.onActivate():false;
	}

	public boolean onLeftKey() {
		return false;
	}

	public boolean onRightKey() {
		return false;
	}

	public boolean onCenterKey() {
		return this.onActivate();
	}

	public boolean selectPrevious(Widget current) {
		return false;
	}

	public boolean selectNext(Widget current) {
		return false;
	}

	public boolean selectUp(Widget current) {
		return false;
	}

	public boolean selectDown(Widget current) {
		return false;
	}

	public boolean onDigitKey(int digit) {
		return false;
	}
}
