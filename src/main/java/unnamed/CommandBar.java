/*
 * A bar pinned to the bottom of the screen that holds up to three command buttons, in left, right
 * and centre slots, and passes the left, right and centre keys to them. The bar's size comes from
 * a background image loaded at screen width. Each setter swaps that slot's button in the inherited
 * child list, positions it and stretches it to the bar's height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandBar extends WidgetContainer {
	private CommandAreaItem leftButton = null;
	private CommandAreaItem rightButton = null;
	private CommandAreaItem centerButton = null;
	private Image background = null;

	/**
	 * The bar takes the loaded image's size and sits against the bottom edge: with a screen 320
	 * high and an image 40 high, y becomes 280.
	 */
	public CommandBar(int id, BaseScreen screen) {
		super(id, screen);
		this.background = ImageLoader.loadImage("/CommandBar.png", BaseScreen.getScreenWidth(), 0, true);
		this.bounds.setWidth(this.background.getWidth());
		this.bounds.setHeight(this.background.getHeight());
		this.bounds.setX(0);
		this.bounds.setY(BaseScreen.getScreenHeight() - this.bounds.getHeight());
	}

	/**
	 * Passing the button already in the slot does nothing. Otherwise the old button leaves the
	 * child list first, and the new one, if not null, goes at the top-left corner.
	 */
	public final void setLeftButton(CommandAreaItem button) {
		if(this.leftButton == button) {
			return;
		}

		if(this.children != null) {
			this.children.removeElement(this.leftButton);
		}

		this.leftButton = button;
		if(this.leftButton == null) {
			return;
		}

		this.leftButton.getBounds().setX(0);
		this.leftButton.getBounds().setY(0);
		this.leftButton.getBounds().setHeight(this.bounds.getHeight());
		this.addChild(this.leftButton);
	}

	public final CommandAreaItem getLeftButton() {
		return this.leftButton;
	}

	public final void setRightButton(CommandAreaItem button) {
		if(this.rightButton == button) {
			return;
		}

		if(this.children != null) {
			this.children.removeElement(this.rightButton);
		}

		this.rightButton = button;
		if(this.rightButton == null) {
			return;
		}

		// The button is right-aligned using its current width, so that width must be set before
		// this call: a bar 240 wide and a button 60 wide give x 180.
		this.rightButton.getBounds().setX(this.bounds.getWidth() - this.rightButton.getBounds().getWidth());
		this.rightButton.getBounds().setY(0);
		this.rightButton.getBounds().setHeight(this.bounds.getHeight());
		this.addChild(this.rightButton);
	}

	public final CommandAreaItem getRightButton() {
		return this.rightButton;
	}

	public final void setCenterButton(CommandAreaItem button) {
		if(this.centerButton == button) {
			return;
		}

		if(this.children != null) {
			this.children.removeElement(this.centerButton);
		}

		this.centerButton = button;
		if(this.centerButton == null) {
			return;
		}

		// Centring uses integer division: (240 - 60) / 2 = 90.
		this.centerButton.getBounds().setX((this.bounds.getWidth() - this.centerButton.getBounds().getWidth()) / 2);
		this.centerButton.getBounds().setY(0);
		this.centerButton.getBounds().setHeight(this.bounds.getHeight());
		this.addChild(this.centerButton);
	}

	public final CommandAreaItem getCenterButton() {
		return this.centerButton;
	}

	protected final void clear() {
		this.leftButton = null;
		this.rightButton = null;
		this.centerButton = null;
		this.background = null;
	}

	protected final void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		if(this.background != null) {
			graphics.drawImage(this.background, x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Returns true even when there is no left button, so the key counts as handled either way.
	 */
	public final boolean onLeftKey() {
		if(this.leftButton != null) {
			this.leftButton.activate();
		}

		return true;
	}

	public final boolean onRightKey() {
		if(this.rightButton != null) {
			this.rightButton.activate();
		}

		return true;
	}

	public final boolean onCenterKey() {
		if(this.centerButton != null) {
			this.centerButton.activate();
		}

		return true;
	}
}
