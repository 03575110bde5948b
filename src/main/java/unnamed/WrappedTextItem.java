/*
 * Draws a block of text wrapped to a fixed width as a focusable widget. The constructor splits the
 * text into lines and derives the height from the line count, and paintContent draws each line one
 * lineHeight below the previous one. Focus changes the color and switches to an underlined small
 * font, and activation is forwarded to an optional listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedTextItem extends Widget {
	private java.lang.String[] lines;
	private int normalColor = 0x666666;
	private int selectedColor = 0x336699;
	private int padding = 3;
	/**
	 * Field initializers run in order, so padding is already 3 when this is computed.
	 */
	private int lineHeight = TextUtil.getNormalFont().getHeight() + padding;

	private Listener listener = null;

	public WrappedTextItem(int id, BaseScreen screen, int x, int y, int width, String text) {
		super(id, screen);
		lines = TextUtil.wrapText(text, TextUtil.getNormalFont(), width);

		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);

		// No gap follows the last line: three lines of a 12px font give 3 × 15 − 3 = 42.
		int height = lines.length * lineHeight - padding;
		bounds.setHeight(height);
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	protected final void clear() {
		listener = null;
		lines = null;
	}

	protected final boolean onActivate() {
		if (null != listener) {
			listener.onEvent(this);
		}

		// Reports the activation as handled even when no listener is set.
		return true;
	}

	protected final boolean canFocus() {
		return true;
	}

	protected final void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		if (focused) {
			graphics.setColor(selectedColor);
			graphics.setFont(Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
		} else {
			graphics.setColor(normalColor);
			graphics.setFont(TextUtil.getNormalFont());
		}

		for (int i = 0; i < lines.length; ++i) {
			graphics.drawString(lines[i], x, y + i * lineHeight, 0);
		}
	}
}
