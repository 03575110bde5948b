package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown over its opener: the opener's widget list is painted beneath this screen's own.
 * The opener keeps that list, so it is not released here.
 */
public class BaseForm extends BaseScreen
{
	private WidgetList background = null;

	public BaseForm(WidgetList background)
	{
		this.background = background;
	}

	public void paint(Graphics graphics)
	{
		if (this.background != null)
		{
			// Draws the opener's list first, into the back buffer when there is one, so the
			// widgets super.paint draws end up on top.
			Graphics g = (backBuffer != null) ? backBuffer.getGraphics() : graphics;
			this.background.paint(g, 0, 0, 0, 0, getScreenWidth(), getScreenHeight(), false, true);
		}
		super.paint(graphics);
	}
}
