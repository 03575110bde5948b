/*
 * Top header spanning the screen width at 0,0. Its background image is loaded scaled to screen
 * width and cached, and its height follows that image. Children are added as plain children, and
 * painting draws only the image at the given origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 页面的顶部标题。
 * 
 * 
 */
public final class TitleBar extends WidgetContainer {
	/**
	 * 构造一个标题对象。
	 * 
	 * @param id
	 *            该对象的唯一标识。
	 * @param parent
	 *            该对象所属的页面。
	 * @param imageName
	 *            该对象的背景图片。
	 */
	public TitleBar(int id, BaseScreen parent, String imageName) {
			super(id, parent);

			image = ImageLoader.loadImage(imageName, BaseScreen
					.getScreenWidth(), 0, true);
				bounds.setX(0);
				bounds.setY(0);
				bounds.setWidth(BaseScreen.getScreenWidth());
				if (image != null) {
					bounds.setHeight(image.getHeight());
				}
	}

	public final boolean addItem(Widget item) 
	{
		return addChild(item);
	}

	/**
	 * 标题的图片。
	 */
	private Image image = null;

	protected final void clear() 
	{
		image = null;
	}

	protected final void paintContent(Graphics g, int x, int y,
			int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP
					| Graphics.LEFT);
		}
	}

}
