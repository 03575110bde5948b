/*
 * Holds an ordered list of child widgets and the index of the focused one, and passes painting,
 * scrolling, blur and hit testing down to them. Children are painted in list order and hit-tested
 * in reverse, so a later child draws over an earlier one and wins the tap. focusIndex is the
 * shared state: addChild and insertChild seed it through the new widget's requestFocus,
 * removeChild shifts it, and removeAllChildren resets it to -1. Nested containers are reached by
 * casting any child whose hasChildren is true.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WidgetContainer extends Widget
{		
	
	/**
	 * Created on the first add; the getters treat null and empty alike.
	 */
	protected Vector children = null;
	
	/**
	 * -1 means no child has focus; otherwise it indexes children.
	 */
	private int focusIndex = -1;

	/**
	 * Set by markDirty; paint treats a dirty container as selected.
	 */
	protected boolean dirty = false;
	
	protected WidgetContainer(int id, BaseScreen owner)
	{
		super(id, owner);
	}
	
	public final void markDirty(boolean forcePaint)
	{
		this.dirty = true;
	}
	
	protected final boolean addChild(Widget widget)
	{		
		if (null == widget) return false;		
		if (null == children) children = new Vector();
		children.addElement(widget);
		widget.setParent(this);
		// A child added while nothing is focused is asked to take focus.
		if (focusIndex < 0) widget.requestFocus();
		return true;
	}	
	
	protected final boolean insertChild(Widget widget, int index)
	{
		if (null == widget) return false;
		if (null == children) children = new Vector();
		// An index outside 0 to count - 1 appends, so an index equal to the count, or any index
		// into an empty list, also appends.
		if (index >= 0 && index <= getChildCount() - 1) {
			children.insertElementAt(widget, index);
		} else {
			children.addElement(widget);
		}
		widget.setParent(this);
		if (focusIndex < 0) widget.requestFocus();
		return true;
	}
	
	protected final void removeChild(Widget widget)
	{
		if (widget != null)
		{
			widget.releaseFocus();
			widget.clear();
			// A child that reports having children is assumed to be a WidgetContainer, because that
			// is the only case where hasChildren can be true.
			if (widget.hasChildren())
			{
				((WidgetContainer) widget).removeAllChildren();
			}
		}
		// A removed child before the focused one moves the focused one down by one index.
		int index = indexOfChild(widget);
		// The index is read before the element is removed; e.g. removing child 1 while child 3 has
		// focus leaves focusIndex 2, still on the same widget.
		if (index >= 0 && index < focusIndex) focusIndex--;
		if (children != null) children.removeElement(widget);		
	}
	
	protected final void removeAllChildren()
	{
		if (children != null) 
		{
			// Each child is cleared and any nested container emptied, depth first, before this
			// list itself is emptied.
			int count = children.size();
			Widget child;
			for (int i = 0; i < count; i++)
			{
				child = (Widget)children.elementAt(i);
				if (child != null)
				{					
					child.clear();
					if (child.hasChildren())
					{
						((WidgetContainer)child).removeAllChildren();
					}
				}				
			}
			children.removeAllElements();			
		}
		focusIndex = -1;
	}
	
	protected final Widget setFocusChild(Widget widget)
	{
		// A widget that cannot take focus leaves focus unchanged and null is returned; otherwise
		// the child that had focus before is returned.
		if (widget != null && widget.canFocus())
		{
			Widget old = getFocusChild();
			// If widget is not a child, indexOf yields -1 and focus is cleared.
			this.focusIndex = indexOfChild(widget);
			return old;
		}
		return null;
	}
	
	protected final int getFocusIndex()
	{
		return this.focusIndex;
	}
	
	protected final void setFocusIndex(int index)
	{
		this.focusIndex = index;
	}
	
	protected final Widget getFocusChild()
	{
		if (children == null) return null;
		if (focusIndex >= 0 && focusIndex <= children.size() - 1)
		{
			return (Widget)children.elementAt(focusIndex);
		}
		return null;
	}
	
	protected final Widget getDeepestFocus()
	{
		Widget foc = getFocusChild();
		Widget temp;
		// Follows the focus chain down until a leaf, or a container with no focused child, is
		// reached.
		while (null != foc && foc.hasChildren())
		{
			temp = ((WidgetContainer)foc).getFocusChild();
			if (null == temp) break;
			foc = temp;
		}		
		return foc;
	}
	
	protected final int getChildCount()
	{
		if (children == null || children.size() <= 0) return 0;
		return children.size();
	}
	
	protected final int indexOfChild(Widget widget)
	{
		if (children == null || children.size() <= 0) return -1;
		return children.indexOf(widget);
	}
	
	protected final Widget getChildAt(int index)
	{
		if (children == null || children.size() <= 0) return null;
		if (index >= 0 && index <= children.size() - 1)
		{
			return (Widget) children.elementAt(index);
		}
		return null;
	}
	
	private Widget findChildAt(int x, int y)
	{
		int count;
		Widget child;
		WidgetContainer toComb = this;
		while (toComb.children != null)
		{			
			count = toComb.children.size();	
			boolean tryDeeper = false;
			// Scans from the last child so the one painted on top wins; disabled children are
			// skipped.
			for (int i = count - 1; i >= 0; i--)
			{
				child = (Widget)toComb.children.elementAt(i);
				if (child == null || !child.isEnabled()) continue;
				if (child.getBounds().contains(x, y))
				{
					if (child.hasChildren())
					{						
						toComb = (WidgetContainer) child;						
						// Child bounds are relative to their parent, so the point is shifted into
						// the entered container's local coordinates before searching deeper.
						x -= toComb.getBounds().getX();
						y -= toComb.getBounds().getY();
						tryDeeper = true;
						break;
					}
					else
					{
						return child;
					}
				}
			}
			if (tryDeeper) continue;						
			// No child contains the point, so the current container itself is the hit.
			return toComb;
		}
		return toComb;
	}
	
	public final int scrollBy(int deltaX, int deltaY, boolean onePage)
	{
		// A zero move returns -1 without touching any child.
		if (deltaX == 0 && deltaY == 0) return -1;
		int count;
		Widget child;
		Rect rt;
		// With no children nothing moves, but the requested deltas are still packed into the
		// result; e.g. deltaX 0 and deltaY -20 give 0x0000FFEC.
		if (children != null && (count = children.size()) > 0)
		{
			// One-page mode clamps the move so the first child stops at the left or top edge and
			// the last child at the right or bottom edge; e.g. a first child at y -30 with deltaY
			// 50 gives bound 30 and a move of 30. A child already at its edge returns -1.
			if (onePage)
			{
				int bound;
				if (deltaX > 0)
				{
					child = (Widget)children.elementAt(0);
					if (child != null)
					{
						bound = 0 - child.getBounds().getX();
						if (bound <= 0) return -1;
						deltaX = (deltaX > bound) ? bound : deltaX;
					}
				}
				else if (deltaX < 0)
				{
					child = (Widget)children.elementAt(count - 1);
					if (child != null)
					{
						bound = bounds.getWidth() - child.getBounds().getRight();
						if (bound >= 0)
						{
							return -1;
						}
						else
						{
							deltaX = (deltaX > bound) ? deltaX : bound;
						}
					}
				}
				if (deltaY > 0)
				{
					child = (Widget)children.elementAt(0);
					if (child != null)
					{
						bound = 0 - child.getBounds().getY();
						if (bound <= 0) return -1;
						deltaY = (deltaY > bound) ? bound : deltaY;
					}
				}
				else if (deltaY < 0)
				{
					child = (Widget)children.elementAt(count - 1);
					if (child != null)
					{
						bound = bounds.getHeight() - child.getBounds().getBottom();
						if (bound >= 0)
						{
							return -1;
						}
						else
						{
							deltaY = (deltaY > bound) ? deltaY : bound;
						}
					}
				}
			}
			for (int i = 0; i < count; i++)
			{
				child = (Widget)children.elementAt(i);
				if (child != null)
				{
					rt = child.getBounds();
					// Scrolling moves each child's bounds in place; the container's own bounds
					// stay where they are.
					rt.translate(deltaX, deltaY);
				}
			}
		}
		// applied x offset in the high 16 bits, y offset in the low 16 bits
		return (((int)(short)(deltaX)) << 16) | (deltaY & 0xFFFF);		
	}
	
	public final void release()
	{
		super.release();
		removeAllChildren();
	}

	public final boolean hasChildren() 
	{
		if (children == null || children.size() <= 0) return false;		
		return true;
	}
	
	public final int paint(Graphics g, int xOff, int yOff, int clipX, int clipY, int clipWidth, int clipHeight,
			boolean sel, boolean topMost)
	{
		// A dirty container paints as selected.
		sel = sel ? true : dirty;
		int ret = super.paint(g, xOff, yOff, clipX, clipY, clipWidth, clipHeight, sel, topMost);
		// A non-zero result from the base paint ends painting before any child is drawn.
		if (0 != ret) return ret;
		// Children get topMost false when sel is set and this container is not topmost; otherwise
		// it holds for a container with no parent, a child of the screen's root container, or the
		// parent's focused child.
		boolean selFlag = (sel && !topMost) ? false : 
			((parent == null) 
					|| (screen.getRootContainer() == getParent()) 
					|| (parent.getFocusChild() == this));
		if (children != null)
		{
			int count = children.size();
			Widget wid;
			int x, y;
			for (int i = 0; i < count; i++)
			{
				wid = (Widget)children.elementAt(i);	
				if (wid != null)
				{
					x = xOff + wid.getBounds().getX();
					y = yOff + wid.getBounds().getY();
					// The clip moves into the child's local coordinates and is cut at the child's
					// right and bottom edges; e.g. clip x 0, width 240 and a child from x 20 to
					// 120 give childClipX 0 and width 100.
					int childClipX = wid.getBounds().getX() > clipX ? 0 : clipX - wid.getBounds().getX();
					int childClipY = wid.getBounds().getY() > clipY ? 0 : clipY - wid.getBounds().getY();
					int childClipWidth = ((clipWidth + clipX) > wid.getBounds().getRight() ? wid.getBounds().getRight() : (clipWidth + clipX)) - wid.getBounds().getX() - childClipX;
					int childClipHeight = ((clipHeight + clipY) > wid.getBounds().getBottom() ? wid.getBounds().getBottom() : (clipHeight + clipY)) - wid.getBounds().getY() - childClipY;
					ret = wid.paint(g, x, y, childClipX, childClipY, childClipWidth, childClipHeight, sel, selFlag);
					// A child returning 3 or 5 stops painting of the children after it.
					if (3 == ret || 5 == ret)
					{
						break;
					}
				}
			}
		}
		// The background is painted after the children and is passed clipY and clipHeight.
		paintBackground(g, xOff, yOff, clipY, clipHeight);
		return 0;
	}
	
	protected void paintBackground(Graphics g, int xOff, int yOff, int clipY, int clipHeight)
	{		
	}
		
	protected boolean onBlur()
	{
		// Blur reaches every child; their results are ignored and true is always returned.
		if (children != null)
		{
			int count = children.size();
			Widget child;
			for (int i = 0; i < count; i++)
			{
				child = (Widget)children.elementAt(i);
				if (child != null)
				{	
					child.onBlur();
				}
			}			
		}
		return true;
	}
	
	public Widget pickAt(int x, int y)
	{
		if (!isEnabled()) return null;
		// local point packed as x in the high 16 bits, y in the low 16 bits
		int xy = hitTest(x, y);
		// A disabled container, or a point that hitTest reports as -1, picks nothing.
		if (-1 == xy) return null;
		// x is unpacked with a signed shift while y is masked, so y is read as 0 to 65535.
		x = xy >> 16;
		y = xy & 0xFFFF;
		return findChildAt(x, y);
	}
}
