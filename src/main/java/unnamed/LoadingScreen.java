package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Screen shown while the stored settings and the faces load: the title bar with the logo over a
 * blank page. It has no command bar.
 */
public final class LoadingScreen extends BaseScreen
{
	public LoadingScreen()
	{
		TitleBar titleBar = new TitleBar(111, this, "/Login/TitleBar.png");
		addItem(titleBar);
		Image logo = ImageLoader.loadImage("/Login/Logo.png", 0, 0, true);
		if (logo != null)
		{
			// Centres the logo in the title bar; a missing logo leaves the bar plain.
			int logox = (titleBar.getBounds().getWidth() - logo.getWidth()) / 2;
			int logoy = (titleBar.getBounds().getHeight() - logo.getHeight()) / 2;
			ImageItem logoItem = new ImageItem(112, this, logox, logoy, logo.getWidth(), logo.getHeight(), false, false);
			logoItem.setImage(logo);
			titleBar.addItem(logoItem);
		}
		int top = titleBar.getBounds().getBottom();
		// A white page fills the screen below the title bar.
		ItemList page = new ItemList(141, this, 0, top, getScreenWidth(), getScreenHeight() - top, 0xFFFFFF, null, false, false);
		addItem(page);
		// A 30 pixel label centred vertically in the page.
		TextLabel label = new TextLabel(142, this, 0, (page.getBounds().getHeight() - 30) / 2, getScreenWidth(), 30, "正在载入...", 0x999999, 1);
		page.addItem(label);
	}
}
