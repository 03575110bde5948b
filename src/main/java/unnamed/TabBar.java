/*
 * A horizontal tab strip whose tabs are Renderer objects. Each renderer's content widget becomes a
 * child and stays disabled except for the selected tab's. selectItem swaps which content is
 * enabled, tells the listener and repaints. Painting and tapping both split the width to the right
 * of any icon into equal slots, so both must compute itemWidth the same way. Left and right keys
 * cycle through the tabs with wrap-around.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabBar extends WidgetContainer
{
	private Image background;
	private Image iconImage, selLeftImage, selRightImage;
	private Vector items;
	private int selectedIndex;
	private ActionListener listener;

	public TabBar(int id, BaseScreen screen, int x, int y, int width, int height, String icon)
	{
		super(id, screen);

		// The bar is placed at the origin whatever x and y are passed in.
		bounds.setX(0);
		bounds.setY(0);
		bounds.setWidth(width);
		bounds.setHeight(height);

		iconImage = null;
		selLeftImage = null;
		selRightImage = null;

		selectedIndex = -1;
		items = null;
		listener = null;

		this.background = ImageLoader.loadImage("/TabCtrl/BackGround.png", bounds.getWidth(), 0, true);
		this.selLeftImage = ImageLoader.loadImage("/TabCtrl/ItemSelLeft.png", 0, 0, true);
		this.selRightImage = ImageLoader.loadImage("/TabCtrl/ItemSelRight.png", 0, 0, true);
		// A null or empty icon path leaves no icon, so the tabs span the full width.
		if (icon != null && icon.length() > 0)
			this.iconImage = ImageLoader.loadImage(icon, 0, 0, true);
	}

	public final void setListener(ActionListener listener)
	{
		this.listener = listener;
	}

	public final int getBarHeight()
	{
		// Without a background image the bar counts as 0 high, and pickAt then accepts only taps
		// at y 0.
		if (background != null)
			return background.getHeight();
		else
			return 0;
	}

	public final boolean addItem(Renderer renderer)
	{
		if (renderer == null)
			return false;

		Widget widget = renderer.getContent();
		if (widget != null)
		{
			addChild(widget);
			// Content starts disabled; only selectItem enables it.
			widget.setEnabled(false);
		}

		if (items == null)
			items = new Vector();

		items.addElement(renderer);

		return true;
	}

	public final void selectItem(int index)
	{
		if (items == null)
			return;

		// An out-of-range index changes nothing and does not notify the listener.
		if (index < 0 || index > items.size() - 1)
			return;

		// The previous tab is disabled only if it still names a valid tab; the initial -1 skips
		// this step.
		if (selectedIndex >= 0 && selectedIndex <= items.size() - 1)
		{
			Renderer lastRenderer = (Renderer) items.elementAt(selectedIndex);
			if (lastRenderer != null)
			{
				Widget lastWidget = lastRenderer.getContent();
				if (lastWidget != null)
					lastWidget.setEnabled(false);
			}
		}

		selectedIndex = index;

		Renderer renderer = (Renderer) items.elementAt(index);
		if (renderer != null)
		{
			Widget widget = renderer.getContent();
			if (widget != null)
				widget.setEnabled(true);
		}

		// The listener is called even when the same tab is selected again.
		if (listener != null)
			listener.onTabSelected(this, renderer);

		requestRepaint();
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final int indexOf(Renderer renderer)
	{
		if (items == null)
			return -1;
		else
			return items.indexOf(renderer);
	}

	public final Renderer getSelectedItem()
	{
		if (items == null || items.size() <= 0)
			return null;

		if (selectedIndex < 0 || selectedIndex > items.size() - 1)
			return null;

		return (Renderer) items.elementAt(selectedIndex);
	}

	public final int getItemCount()
	{
		if (items == null)
			return 0;

		return items.size();
	}

	public final Renderer getItem(int index)
	{
		if (items == null || items.size() <= 0)
			return null;

		if (index < 0 || index > items.size() - 1)
			return null;

		return (Renderer) items.elementAt(index);
	}

	protected final void clear()
	{
		background = null;
		iconImage = null;
		selLeftImage = null;
		selRightImage = null;

		if (items != null)
		{
			// Renderers are cleared front to back before the list is dropped.
			while (items.size() > 0)
			{
				Renderer renderer = (Renderer) items.elementAt(0);
				if (renderer != null)
					renderer.clear();
				items.removeElementAt(0);
			}
			items = null;
		}
	}

	protected final boolean canFocus()
	{
		return true;
	}

	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
	{
		// With no tabs nothing is drawn, not even the background.
		if (items == null || items.size() <= 0)
			return;

		if (background != null)
			g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);

		int offsetLeft = 0;
		int barHeight = getBarHeight();
		if (iconImage != null)
		{
			g.drawImage(iconImage, x + 7, y + (barHeight - iconImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			// The icon takes a 7 pixel margin on each side, so a 20 pixel icon moves the tabs 34
			// pixels right.
			offsetLeft += 7 + iconImage.getWidth() + 7;
		}
		int itemCount = items.size();
		int width = (bounds.getWidth() - offsetLeft);
		// The slot width is computed in 8.8 fixed point and converted back by fixedPointRound: 240
		// pixels over 3 tabs gives 61440 / 3 = 20480, which is 80.
		int itemWidth = AlbumTag.fixedPointRound((width << 8) / itemCount);
		int offset = x + offsetLeft;
		// The selection pieces are aligned with the bottom of the bar.
		int offsetTop = y + barHeight - selLeftImage.getHeight();
		for (int i = 0; i < itemCount; i++)
		{
			Renderer renderer = (Renderer) items.elementAt(i);
			if (renderer == null)
			{
				// A null renderer still uses up its slot, so later tabs keep their positions.
				offset += itemWidth;
				continue;
			}

			int offsetTemp = offset;
			if (selectedIndex == i)
			{
				// The middle piece is requested at the slot width minus both end pieces.
				Image midImage = ImageLoader.loadImage("/TabCtrl/ItemSelMid.png", itemWidth - selLeftImage.getWidth() - selRightImage.getWidth(), 0, true);
				g.drawImage(selLeftImage, offsetTemp, offsetTop, Graphics.LEFT | Graphics.TOP);
				offsetTemp += selLeftImage.getWidth();
				g.drawImage(midImage, offsetTemp, offsetTop, Graphics.LEFT | Graphics.TOP);
				offsetTemp += midImage.getWidth();
				g.drawImage(selRightImage, offsetTemp, offsetTop, Graphics.LEFT | Graphics.TOP);

				Font font = TextUtil.getBoldFont();
				g.setFont(font);
				g.setColor(0xffffff);
				// Labels are centred in their slot; the selected one uses the bold font.
				int xTemp = offset + (itemWidth - font.stringWidth(renderer.getText())) / 2;
				int yTemp = y + (barHeight - font.getHeight()) / 2;
				g.drawString(renderer.getText(), xTemp, yTemp, Graphics.LEFT | Graphics.TOP);

				if (renderer.hasNewMessage() && renderer.getNewCount() > 0)
				{
					Image messageImage = ImageLoader.loadImage("/NewMessage/NewMsgIcon.png", 0, 0, true);
					Image numberImage;
					int number = renderer.getNewCount();
					// Counts 1 to 9 each use their own image; any higher count shares one image.
					if (number <= 9)
						numberImage = ImageLoader.loadImage("/NewMessage/NewMessageNum" + number + ".png", 0, 0, true);
					else
						numberImage = ImageLoader.loadImage("/NewMessage/NewMessageNumN.png", 0, 0, true);
					// The badge sits 1 pixel in from the slot's right edge, level with the top of
					// the highlight, with its number centred over it.
					xTemp = offset + itemWidth - messageImage.getWidth() - 1;
					yTemp = offsetTop;
					int leftTemp = (messageImage.getWidth() - numberImage.getWidth()) / 2;
					int topTemp = (messageImage.getHeight() - numberImage.getHeight()) / 2;
					g.drawImage(messageImage, xTemp, yTemp, 0);
					g.drawImage(numberImage, xTemp + leftTemp, yTemp + topTemp, 0);
				}
			}
			else
			{
				Font font = TextUtil.getNormalFont();
				g.setFont(font);
				g.setColor(0xffffff);
				int xTemp = offsetTemp + (itemWidth - font.stringWidth(renderer.getText())) / 2;
				int yTemp = y + (barHeight - font.getHeight()) / 2;
				g.drawString(renderer.getText(), xTemp, yTemp, Graphics.LEFT | Graphics.TOP);

				if (renderer.hasNewMessage() && renderer.getNewCount() > 0)
				{
					Image messageImage = ImageLoader.loadImage("/NewMessage/NewMsgIcon.png", 0, 0, true);
					Image numberImage;
					int number = renderer.getNewCount();
					if (number <= 9)
						numberImage = ImageLoader.loadImage("/NewMessage/NewMessageNum" + number + ".png", 0, 0, true);
					else
						numberImage = ImageLoader.loadImage("/NewMessage/NewMessageNumN.png", 0, 0, true);
					xTemp = offsetTemp + itemWidth - messageImage.getWidth() - 1;
					yTemp = offsetTop;
					int leftTemp = (messageImage.getWidth() - numberImage.getWidth()) / 2;
					int topTemp = (messageImage.getHeight() - numberImage.getHeight()) / 2;
					g.drawImage(messageImage, xTemp, yTemp, 0);
					g.drawImage(numberImage, xTemp + leftTemp, yTemp + topTemp, 0);
				}
			}
			offset += itemWidth;
		}
	}

	public final Widget pickAt(int xScreen, int yScreen)
	{
		if (!isEnabled())
			return null;

		int point = hitTest(xScreen, yScreen);
		if (-1 == point)
			return null;

		// hitTest's result holds local x in the high 16 bits and y in the low 16; -1 means the
		// point missed.
		int x = point >> 16;
		int y = point & 0x0000ffff;
		if (items == null || items.size() <= 0)
			return null;

		// Taps lower than the bar's height are not treated as tab taps.
		if (y > getBarHeight())
			return null;

		int offsetLeft = 0;
		if (iconImage != null)
		{
			offsetLeft += 7;
			offsetLeft += iconImage.getWidth();
			offsetLeft += 7;
		}
		x = x - offsetLeft;
		// Taps on the icon area select nothing.
		if (x < 0)
			return null;

		int itemCount = items.size();
		int width = (bounds.getWidth() - offsetLeft);
		int itemWidth = AlbumTag.fixedPointRound((width << 8) / itemCount);

		// The slot is x divided by itemWidth, so x 170 with 80 pixel slots gives tab 2; selectItem
		// ignores a slot past the last tab, but the tap still counts as consumed.
		selectItem(x / itemWidth);

		return this;
	}

	public final boolean selectPrevious(Widget widget)
	{
		if (items != null && items.size() > 0)
		{
			int index = selectedIndex - 1;
			// From the first tab, or with nothing selected, this wraps to the last.
			if (index < 0 || index > items.size() - 1)
				index = items.size() - 1;
			selectItem(index);
		}
		return true;
	}

	public final boolean selectNext(Widget widget)
	{
		if (items != null && items.size() > 0)
		{
			int index = selectedIndex + 1;
			// From the last tab it wraps to the first; with nothing selected (-1) it picks the
			// first.
			if (index < 0 || index > items.size() - 1)
				index = 0;
			selectItem(index);
		}
		return true;
	}
}
