/*
 * A vertical menu of TextItem rows drawn as a light bordered box. addRow stacks the rows and
 * placeAt gives them a common width. Focus moves among them with up and down (wrapping), with
 * digit keys, or by enabling the list; the list starts disabled and answers no taps until enabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RowList extends WidgetContainer
{
	private boolean keepFocus;

	public RowList(int id, BaseScreen screen, boolean keepFocus)
	{
		super(id, screen);

		this.enabled = false;
		this.keepFocus = false;

		// The 5 pixel starting height leaves 2 pixels above the first row and 3 below the last.
		bounds.setHeight(5);
	}

	public final boolean addRow(TextItem row)
	{
		if (row == null)
			return false;
		else
		{
			// Each row starts 3 pixels above the current bottom: with 20 pixel rows the first goes
			// at y 2 (height 25) and the second at y 22 (height 45).
			row.getBounds().setY(bounds.getHeight() - 3);
			bounds.setHeight(bounds.getHeight() + row.getBounds().getHeight());
			return addChild(row);
		}
	}

	/**
	 * Places the list at y, sizes its width to the widest row plus 4
	 * (minimum 4), and gives every row that same width.
	 */
	public final void placeAt(int x, int y)
	{
		bounds.setX(0);
		bounds.setY(y);
		int width = 4;
		int size = getChildCount();
		for (int i = 0; i < size; i++)
		{
			TextItem item = null;
			item = (TextItem) getChildAt(i);
			if (item == null)
				continue;
			int itemWidth = item.getBounds().getWidth();
			if (itemWidth > width)
				width = itemWidth;
		}
		// The 4 is added on top of the widest row, so an empty list ends up 8 wide.
		bounds.setWidth(width + 4);

		for (int i = 0; i < size; i++)
		{
			TextItem item = null;
			item = (TextItem) getChildAt(i);
			if (item == null)
				continue;
			item.getBounds().setWidth(width);
		}
	}

	public final void setEnabled(boolean enabled)
	{
		// Only a real change acts: enabling focuses the first row, and disabling releases focus.
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			if (this.enabled)
			{
				TextItem textItem = null;
				textItem = (TextItem) getChildAt(0);
				if (textItem != null)
					textItem.requestFocus();
			}
			else
				releaseFocus();
		}
	}

	protected final boolean canFocus()
	{
		return true;
	}

	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
	{
		g.setColor(0xf7f7f7);
		g.fillRect(x, y, bounds.getWidth(), bounds.getHeight());

		g.setColor(0xdfdfdf);
		g.drawRect(x, y, bounds.getWidth() - 1, bounds.getHeight() - 1);
	}

	public final Widget pickAt(int xScreen, int yScreen)
	{
		if (!isEnabled())
			return null;

		Widget widget = super.pickAt(xScreen, yScreen);

		// A miss above the list, when keepFocus is false, sends key code -7 to the screen.
		if (widget == null && yScreen < bounds.getY() && !keepFocus)
			screen.handleKey(-7);

		return widget;
	}

	public final boolean selectPrevious(Widget widget)
	{
		TextItem textItem = null;
		textItem = (TextItem) getFocusChild();
		if (textItem == null)
			return keepFocus ? false : true;

		boolean processed = textItem.selectPrevious(widget);

		// With keepFocus false every move is reported as handled, even with no focused row or when
		// the row ignores it.
		return keepFocus ? processed : true;
	}

	public final boolean selectNext(Widget widget)
	{
		TextItem textItem = null;
		textItem = (TextItem) getFocusChild();
		if (textItem == null)
			return keepFocus ? false : true;

		boolean processed = textItem.selectNext(widget);

		return keepFocus ? processed : true;
	}

	public final boolean selectUp(Widget widget)
	{
		TextItem textItem = null;
		// A focus index of 0 or less wraps to the last row: with 3 rows, 0 becomes 2.
		textItem = (TextItem) getChildAt(getFocusIndex() > 0 ? getFocusIndex() - 1 : getChildCount() - 1);
		if (textItem != null)
		{
			textItem.requestFocus();
			textItem.scrollIntoView();
			requestRepaint();
		}
		return true;
	}

	public final boolean selectDown(Widget widget)
	{
		TextItem textItem = null;
		// From the last row it wraps to the first: with 3 rows, index 2 becomes 0.
		textItem = (TextItem) getChildAt(getFocusIndex() < getChildCount() - 1 ? getFocusIndex() + 1 : 0);
		if (textItem != null)
		{
			textItem.requestFocus();
			textItem.scrollIntoView();
			requestRepaint();
		}
		return true;
	}

	/**
	 * A digit matching a row's index focuses and triggers that row; every digit is reported as
	 * handled.
	 */
	public final boolean onDigitKey(int digit)
	{
		if (children == null)
			return true;

		int size = children.size();
		for (int i = 0; i < size; i++)
		{
			Widget widget = null;
			widget = (Widget) children.elementAt(i);
			if (widget == null)
				continue;

			TextItem textItem = (TextItem) widget;
			// Matching uses the row's own index, not its position, and the first match wins.
			if (digit == textItem.getIndex())
			{
				textItem.requestFocus();
				textItem.scrollIntoView();
				requestRepaint();

				textItem.activate();

				return true;
			}
		}

		return true;
	}
}
