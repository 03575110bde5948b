/*
 * A vertical list of AlbumCell rows stacked top to bottom with no gaps, with a scrollbar drawn
 * over it. A row's y is relative to the list, so a negative y means the row has scrolled above the
 * view, and a bottom greater than the list height means it lies below. appendItem and layoutItems
 * place each row at the previous row's bottom. Up and down either scroll by a fixed step or move
 * focus to the neighbouring row and scroll it into view; if the focused row is only partly
 * visible, they first scroll by up to one page without moving focus. Each scroll that happens
 * calls the listener's onStop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList extends WidgetContainer 
{
	private ContentListener listener = null;
	
	private boolean visible = true;

	/**
	 * Zero means row-by-row focus navigation; a nonzero value makes up and down scroll by that
	 * many pixels and also sets the scrollbar thumb step.
	 */
	private int fixedStep = 0;

	public ScrollList(int id, BaseScreen screen,
		int x, int y, int width, int height) 
	{
		super(id, screen);
		bounds.setX(0);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
	}

	public final void setFixedStep(int step) { 
		fixedStep = step; 
	}
	
	public final void setListener(ContentListener listener) {
		this.listener = listener;
	}
	
	public final ContentListener getListener() {
		return listener;
	}
	
	public final void setVisible(boolean visible) { 
		this.visible = visible; 
	}
	
	/**
	 * Only the listener is dropped; the rows stay.
	 */
	protected final void clear() { 
		this.listener = null; 
	}
	
	public final int getItemCount() { 
		return this.getChildCount(); 
	}
	
	public final int getSelectedIndex() { 
		return this.getFocusIndex(); 
	}
	
	public final int indexOf(AlbumCell item) {
		return this.indexOfChild(item);
	}

	public final AlbumCell getItem(int index) { 
		return (AlbumCell)this.getChildAt(index); 
	}
	
	public final boolean appendItem(AlbumCell item) {
		if (item == null) 
			return false;
		int y = 0;
		// The new row's top is the last row's bottom, or 0 when no last row is returned.
		Widget child = this.getItem(getChildCount() - 1);
		if (child != null)
			y = child.getBounds().getBottom();
		item.getBounds().setY(y);
		this.addChild(item);
		return true;
	}
	
	public final boolean insertItem(AlbumCell item, 
		int index, boolean reLayout) 
	{
		if (item == null) 
			return false;
		int count = getChildCount();
		int lastIndex = count - 1;
		// An index outside the current rows appends the item at the end instead.
		if (index >= 0 && index <= lastIndex) {
			this.insertChild(item, index);
			this.layoutItems();
		}
		else {
			this.appendItem(item);
		}
		return true;
	}
	
	public final void removeItem(int index, boolean reLayout) {
		int count = getChildCount();
		// An out-of-range index does nothing.
		if (index >= 0 && index <= count - 1) { 			
			this.removeChild((Widget)children.elementAt(index));
			if (reLayout) { 
				this.layoutItems(); 
			}
		}
	}
	
	public final void reset() { 
		this.removeAllChildren(); 
	}
	
	public final int scrollBy(int dy) {
		int direction = scrollBy(0, dy, true);
		// A result of -1 means nothing scrolled, so the listener is only told about real scrolls.
		if (-1 != direction) {
			if (listener != null)
				this.listener.onStop();
		}
		return direction;
	}
		
	public final void layoutItems() {
		int size = children.size();
		AlbumCell item = null;
		int y = 0;
		for (int i = 0; i < size; i++) {
			item = (AlbumCell)children.elementAt(i);
			if (item != null) {
				// The first row keeps its own y, which may be negative after scrolling; each later
				// row is moved to sit at the previous row's bottom.
				if (i > 0)
					item.getBounds().translate(0, y - item.getBounds().getY());
				y = item.getBounds().getBottom();
			}
		}
		item = this.getItem(size - 1);
		if (item != null) {
			// If the content ends above the list's bottom, it is scrolled down by the gap: with a
			// height of 300 and a last bottom of 250, scrollBy(50) is called.
			if (item.getBounds().getBottom() < (bounds.getHeight()))
				this.scrollBy((bounds.getHeight()) - item.getBounds().getBottom());
		}
	}
	
	protected final boolean canFocus() {
		return true;
	}
	
	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		g.setColor(0xffffff);
		g.fillRect(x, y, bounds.getWidth(), bounds.getHeight());
	}
	
	protected final void paintBackground(Graphics g, int x, int y, int clipY, int clipHeight) {
		if (!visible) return;
				
		// The content extent starts at 0, so minY only falls for rows above the view and maxY only
		// rises for rows below the top.
		int maxY = 0;
		int minY = 0;
		Widget child = null;
		if (children == null || children.size() < 0) 
			return;
		for (int i = 0; i < getChildCount(); i++) {
			child = this.getChildAt(i);
			if (child != null) {
				if (child.getBounds().getY() < minY) 
					minY = child.getBounds().getY();
				if (child.getBounds().getBottom() > maxY) 
					maxY = child.getBounds().getBottom();
			}
		}

		int thumbHeight = maxY - minY;
		// The bar is drawn only when the content is taller than the visible height clipHeight.
		if (thumbHeight <= 0 || thumbHeight <= clipHeight)
			return;
		// The thumb step is the fixed step, or else the focused row's height, with 10 as the
		// fallback.
		int step = 0;
		if (fixedStep > 0) 
			step = fixedStep;
		else {
			child = this.getItem(getSelectedIndex());
			if (child != null)
				step = child.getBounds().getHeight();
			if (step <= 0) 
				step = 10;
		}
		// yPos - y is the first row's offset, so y - yPos is how far the content has scrolled.
		int yPos = y + this.getItem(0).getBounds().getY();
		
		// Thumb length is proportional to one step of the content. With step 40, clipHeight 200 and content
		// 800, it is 10 px. The thumb is never shorter than 10 px.
		thumbHeight = step * clipHeight / (maxY - minY);
		// The thumb offset is the scrolled distance scaled to the free track: with content 800,
		// clip 200, thumb 10 and the first row at -300, this gives 300*190/600 = 95.
		int ynew = (y - yPos) * (clipHeight - thumbHeight) / (maxY - minY - clipHeight);
		if (thumbHeight < 10) thumbHeight = 10;
		
		// Pulls the thumb back so that its end stays inside the list, then keeps it from going
		// above 0.
		if (ynew + thumbHeight > this.getBounds().getHeight()) {
			ynew -= ynew + thumbHeight - this.getBounds().getHeight();
		}
		
		if (ynew < 0) {
			ynew = 0;
		}
		
		Image topImage = ImageLoader.loadImage("/Scrollbar/ListCtrl_Top.png", 0, 0, true);
		Image bottomImage = ImageLoader.loadImage("/Scrollbar/ListCtrl_Bottom.png", 0, 0, true);
		
		int xPos = x + getBounds().getRight() - topImage.getWidth() - 1;
		yPos = y + ynew;
		g.drawImage(topImage, xPos, yPos, 0);
		
		yPos += topImage.getHeight();
		// The middle image is sized so that top, middle and bottom together match thumbHeight.
		Image midImage = ImageLoader.loadImage("/Scrollbar/ListCtrl_Mid.png", 0, 
											   thumbHeight - topImage.getHeight() - bottomImage.getHeight(), true);
		
		g.drawImage(midImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
		yPos += midImage.getHeight();
		g.drawImage(bottomImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Drag scrolls by the distance from the last drag point and repaints only if something
	 * moved.
	 */
	public final boolean onPointer(int x, int y) {
		int scrolled = this.scrollBy(y - screen.getDragY());
		if (-1 != scrolled) {
			this.requestRepaint();
		}
		return (-1 != scrolled);
	}
	
	public final boolean selectUp(Widget item) {
		if (fixedStep != 0) {
			int scrolled = this.scrollBy(fixedStep);
			if (-1 != scrolled) {
				this.requestRepaint();
				return true;
			}
			return false;
		}
		Widget child = this.getItem(getSelectedIndex());
		Widget nextItem = null;
		// If the focused row's top is hidden above the view, it is scrolled down by at most one
		// page and focus stays where it is.
		if (child != null && child.getBounds().getY() < 0) {
			int scrollY = 0 - child.getBounds().getY();
			if (scrollY > bounds.getHeight()) 
				scrollY = bounds.getHeight(); 
			scrollBy(scrollY);
			this.requestRepaint();
			return true;
		}
		if (getSelectedIndex() > 0) {
			nextItem = this.getItem(getSelectedIndex() - 1);
			if (nextItem != null) {
				boolean success = nextItem.requestFocus();
				if (success) {
					if (nextItem.getBounds().getY() < 0) {
						// A row taller than the view gets its bottom aligned with the view's
						// bottom; otherwise its top is brought to 0.
						if (nextItem.getBounds().getHeight() > bounds.getHeight())
							scrollBy(-(nextItem.getBounds().getBottom() - bounds.getHeight()));
						else
							scrollBy(-nextItem.getBounds().getY());
					}
					this.requestRepaint();
				}
				return success;
			}
		}
		
		return false;
	}

	public final boolean selectDown(Widget item) {
		if (fixedStep != 0) {
			int scrolled = this.scrollBy(-fixedStep);
			if (-1 != scrolled) {
				this.requestRepaint();
				return true;
			}
			return false;
		}
		Widget child = this.getItem(getSelectedIndex());
		Widget nextItem = null;
		// This is the mirror of selectUp: a row whose bottom is hidden below the view is scrolled
		// up by at most one page before focus moves on.
		if (child != null && child.getBounds().getBottom() > bounds.getHeight()) {
			int scrollY =  child.getBounds().getBottom() - bounds.getHeight();
			if (scrollY > bounds.getHeight()) 
				scrollY = bounds.getHeight();
			scrollBy(-scrollY);
			this.requestRepaint();
			return true;
		}
		
		if (getSelectedIndex() < this.getChildCount()-1) {
			nextItem = this.getItem(getSelectedIndex() + 1);
			if (nextItem != null) {
				boolean success = nextItem.requestFocus();
				if (success) {
					if (nextItem.getBounds().getBottom() > bounds.getHeight())
						if (nextItem.getBounds().getHeight() > bounds.getHeight())
							scrollBy(-nextItem.getBounds().getY());
						else
							scrollBy(-(nextItem.getBounds().getBottom() - bounds.getHeight()));
					this.requestRepaint();
				}
				return success;
			}
		}
		
		return false;
	}
	
}
