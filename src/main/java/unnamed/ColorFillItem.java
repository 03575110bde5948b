/*
 * Widget with id -1 that paints a solid rectangle of one color, sized by its bounds, at whatever
 * position the container passes in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColorFillItem
		extends Widget {
	private int fillColor;

	public ColorFillItem(PhotoUploadPage page, int id, BaseScreen screen, int x, int y, int width, int height, int fillColor) {
		super(-1, screen);
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
		this.fillColor = fillColor;
	}

	/**
	 * The clip and focus arguments do not affect the fill.
	 */
	protected final void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		graphics.setColor(this.fillColor);
		graphics.fillRect(x, y, bounds.getWidth(), bounds.getHeight());
	}
}
