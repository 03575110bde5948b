/*
 * Focusable icon widget that calls its listener when activated and draws a centred badge image, in
 * mode 1 with the midlet's unread total over it. Its size comes from the first icon that loaded,
 * and mode 2 resizes it around the badge. When focused, painting shows the selected icon or an
 * outline; otherwise it shows the normal icon.
 */
package unnamed;

import Kaixin.Midlet.KXMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UnreadBadgeItem
		extends Widget {
	private int mode;
	private Listener listener;
	private javax.microedition.lcdui.Image normalIcon;
	private javax.microedition.lcdui.Image selectedIcon;
	private javax.microedition.lcdui.Image badgeIcon;
	private int highlightColor;

	public UnreadBadgeItem(int id, BaseScreen screen, int x, int y, String normalIconPath, String selectedIconPath, String badgeIconPath) {
		super(id, screen);
		this.mode = 0;
		this.listener = null;
		this.normalIcon = null;
		this.selectedIcon = null;
		this.badgeIcon = null;
		this.highlightColor = 0;
		bounds.setX(x);
		bounds.setY(y);
		this.normalIcon = ImageLoader.loadImage(normalIconPath, 0, 0, true);
		this.selectedIcon = ImageLoader.loadImage(selectedIconPath, 0, 0, true);
		this.badgeIcon = ImageLoader.loadImage(badgeIconPath, 0, 0, true);
		// Size follows the first non-null icon in the order normal, selected, badge; a badge alone
		// gets 4 pixels of padding, so a 20x20 badge gives 24x24, and with no icon the bounds are
		// left as they are.
		if (this.normalIcon != null) {
			bounds.setWidth(this.normalIcon.getWidth());
			bounds.setHeight(this.normalIcon.getHeight());
		} else if (this.selectedIcon != null) {
			bounds.setWidth(this.selectedIcon.getWidth());
			bounds.setHeight(this.selectedIcon.getHeight());
		} else if (this.badgeIcon != null) {
			bounds.setWidth(this.badgeIcon.getWidth() + 4);
			bounds.setHeight(this.badgeIcon.getHeight() + 4);
		}
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Mode 2 resizes the bounds to the badge plus 6 only when a badge is loaded; other modes keep
	 * the current size.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		if ((2 == this.mode) && (this.badgeIcon != null)) {
			bounds.setWidth(this.badgeIcon.getWidth() + 6);
			bounds.setHeight(this.badgeIcon.getHeight() + 6);
		}
	}

	public final void setBadgeIcon(javax.microedition.lcdui.Image icon) {
		this.badgeIcon = icon;
	}

	public final void useHighlightColor(int color) {
		this.highlightColor = 15847600;
	}

	protected final void clear() {
		this.listener = null;
		this.normalIcon = null;
		this.selectedIcon = null;
		this.badgeIcon = null;
	}

	/**
	 * Returns true even without a listener, so activation counts as handled either way.
	 */
	protected final boolean onActivate() {
		if (this.listener != null) {
			this.listener.onEvent(this);
		}
		return true;
	}

	protected final boolean canFocus() {
		return true;
	}

	protected final void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		if (bounds.isEmpty()) {
			return;
		}
		String badgeText;
		javax.microedition.lcdui.Image digit1;
		javax.microedition.lcdui.Image digit2;
		// When focused without a selected icon, mode 2 outlines in highlightColor and other modes
		// outline in RGB 84,173,225; the normal icon is not drawn then.
		if (focused) {
			if (this.selectedIcon != null) {
				graphics.drawImage(this.selectedIcon, x, y, Graphics.TOP | Graphics.LEFT);
			} else if (2 == this.mode) {
				graphics.setColor(this.highlightColor);
				graphics.drawRect(x, y, bounds.getWidth() - 1, bounds.getHeight() - 1);
			} else {
				graphics.setColor(84, 173, 225);
				graphics.drawRect(x, y, bounds.getWidth() - 1, bounds.getHeight() - 1);
			}
		} else if (this.normalIcon != null) {
			graphics.drawImage(this.normalIcon, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (this.badgeIcon != null) {
			// Centres the badge: with bounds 30 pixels wide and a badge 20 pixels wide, i is 5.
			int i = (bounds.getWidth() - this.badgeIcon.getWidth()) / 2;
			int j = (bounds.getHeight() - this.badgeIcon.getHeight()) / 2;
			graphics.drawImage(this.badgeIcon, x + i, y + j, Graphics.TOP | Graphics.LEFT);
			if (1 == this.mode) {
				KXMidlet midlet = KXMidlet.getInstance();
				int msgNumbers = midlet.getUnreadTotal();
				// With caching off, the count is drawn as white text, or N above 99, centred in a
				// 10-pixel slot starting 34 pixels right of the badge's left edge.
				if ((!Config.enableCache) && (msgNumbers > 0)) {
					badgeText = msgNumbers + "";
					if (msgNumbers > 99) {
						badgeText = "N";
					}
					i = x + i + 34;
					j += y;
					int numberXOffset = (10 - TextUtil.getNormalFont().stringWidth(badgeText)) / 2;
					graphics.setColor(16777215);
					graphics.setFont(TextUtil.getNormalFont());
					graphics.drawString(badgeText, i + numberXOffset, j, 0);
				} else {
					// Otherwise digit images are used: N above 99, two images at +33 and +39 for
					// 10 to 99 (42 loads 4 then 2), one image at +36 for 1 to 9, and nothing for
					// zero or less.
					if (msgNumbers > 99) {
						digit1 = ImageLoader.loadImage("/NewMessage/NewMessageNumN.png", 0, 0, true);
						graphics.drawImage(digit1, x + i + 36, y + j + 5, Graphics.TOP | Graphics.LEFT);
					} else if (msgNumbers > 9) {
						int hi = msgNumbers / 10;
						int lo = msgNumbers % 10;
						digit1 = ImageLoader.loadImage("/NewMessage/NewMessageNum" + hi + ".png", 0, 0, true);
						digit2 = ImageLoader.loadImage("/NewMessage/NewMessageNum" + lo + ".png", 0, 0, true);
						graphics.drawImage(digit1, x + i + 33, y + j + 5, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(digit2, x + i + 39, y + j + 5, Graphics.TOP | Graphics.LEFT);
					} else if (msgNumbers > 0) {
						digit1 = ImageLoader.loadImage("/NewMessage/NewMessageNum" + msgNumbers + ".png", 0, 0, true);
						graphics.drawImage(digit1, x + i + 36, y + j + 5, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}
}
