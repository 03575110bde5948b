package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Single-line label of the file picker whose text, when wider than the label, scrolls sideways
 * while its row is focused; the picker's poll thread advances it.
 */
public final class Layout extends Widget
{
	private String text;
	private int color;
	private int offset = 0;
	private boolean marquee = false;

	public Layout(FilePickerScreen owner, int id, BaseScreen screen, int x, int y, int width, int height, String text, int color)
	{
		super(id, screen);
		this.text = text;
		this.color = color;
		bounds.setBounds(x, y, width, height);
	}

	public final String getText()
	{
		return text;
	}

	public final void startMarquee()
	{
		// Only text wider than the label scrolls; shorter text leaves marquee false.
		marquee = TextUtil.getNormalFont().stringWidth(text) > bounds.getWidth();
	}

	public final void resetMarquee()
	{
		marquee = false;
		// Returns the text to its start position.
		offset = 0;
	}

	public final boolean isMarqueeActive()
	{
		return marquee;
	}

	/**
	 * Moves the text 4 pixels left; once its end has come into view it starts over.
	 */
	public final void advanceMarquee()
	{
		// With text 150 wide in a 100 pixel label, offset runs 4, 8 up to 48, then 52 passes 50
		// and resets to 0.
		offset += 4;
		if (offset > TextUtil.getNormalFont().stringWidth(text) - bounds.getWidth())
			offset = 0;
	}

	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
	{
		Font font = TextUtil.getNormalFont();
		g.setFont(font);
		g.setColor(color);
		// Clips to the label so the shifted text does not spill over its neighbours.
		g.clipRect(x, y, bounds.getWidth(), bounds.getHeight());
		g.drawString(text, x - offset, y + (bounds.getHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
}
