/*
 * A focusable single line of text that remembers its position index and paints itself highlighted
 * when focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextItem extends Widget {
	protected static int paddingY = 5;
	protected static int padding = 4;
	protected String text = "";
	private int index = 0;

	public TextItem(int id, BaseScreen screen, String text, int index) {
		super(id, screen);
		this.text = text;
		this.index = index;
	}

	public final int getIndex() {
		return this.index;
	}

	protected void clear() {
		this.text = null;
	}

	protected final boolean canFocus() {
		return true;
	}

	/**
	 * When focused, the whole bounds are filled before the text colour is set, so the text draws
	 * over the highlight. The text sits 6 pixels in and paddingY down from the top-left.
	 */
	protected void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		if(focused) {
			graphics.setColor(14560842);
			graphics.fillRect(x, y, this.bounds.getWidth(), this.bounds.getHeight());
			graphics.setColor(-1);
		} else {
			graphics.setColor(3355443);
		}

		graphics.setFont(TextUtil.getNormalFont());
		graphics.drawString(this.text, x + 6, y + paddingY, Graphics.TOP | Graphics.LEFT);
	}
}
