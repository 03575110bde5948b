package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MessagePopup class extends the WidgetContainer class and implements a popup
 * message box.
 */
public final class MessagePopup extends WidgetContainer {
	//The popup background image.
	private Image background = null;
	
	// The timer used to auto-close the popup.
	private Timer closeTimer = null;
	
	// The TimerTask used to auto-close the popup.
	private RefreshTask autoCloseTask = null;
	
	public MessagePopup(int id, BaseScreen parent, CommandBar menuBar, int messageType, String message) {
		super(-1, parent);
		
		// Create the Icon according to the message type.
		Image icon = null;
		
		// Types 1 to 4 choose success, warning, question and stop icons. Any other value falls
		// back to the question icon.
		switch(messageType) {
		case 1:
			icon = ImageLoader.loadImage("/Popup/Popup_Icon_Success.png", 0, 0, true);
			break;
		case 2:
			icon = ImageLoader.loadImage("/Popup/Popup_Icon_Warining.png", 0, 0, true);
			break;
		case 3:
			icon = ImageLoader.loadImage("/Popup/Popup_Icon_Question.png", 0, 0, true);
			break;
		case 4:
			icon = ImageLoader.loadImage("/Popup/Popup_Icon_Stop.png", 0, 0, true);
			break;
		default:
			icon = ImageLoader.loadImage("/Popup/Popup_Icon_Question.png", 0, 0, true);
			break;
		}
		
		// The icon sits at a fixed 7-pixel inset from the popup's top-left corner.
		ImageItem iconItem = new ImageItem(-1, screen, 7, 7, icon.getWidth(), icon.getHeight(), false, false);
		iconItem.setImage(icon);
		
		//The MessageBoard to display the message.
		int top = 0;
		int height = BaseScreen.getScreenHeight() / 2;
		
		// The text starts after a 7-pixel margin on each side of the icon. For example, a 32-pixel
		// icon gives left = 46, and on a 240-wide screen width = 194.
		int left = 7 + icon.getWidth() + 7;
		int width = BaseScreen.getScreenWidth() - left;
		
		MessageBoard board = new MessageBoard(-1, screen, left, top, width, height);
		board.setGap(0);
		board.setPadding(0);
		
		board.addText(message, 0x333333, 1);

		board.setWidth(board.getBounds().getWidth());
		
		//Adjust the popup height and center the MessageBoard in it.
		Image frame = ImageLoader.loadImage("/Popup/Popup_Back.png", 0, 0, true);
		// The popup is never shorter than the background frame's own image height, however short
		// the text is.
		int popupHeight = (board.getContentHeight() > frame.getHeight()) ? board.getContentHeight() : frame.getHeight();
		// The popup's bottom edge sits on the menu bar's top edge.
		int popupTop = menuBar.getBounds().getY() - popupHeight;
		// This centers the board vertically. For example, popupHeight 60 and board height 40 give
		// y = 10.
		board.getBounds().setY((popupHeight - board.getBounds().getHeight()) / 2);
		
		bounds.setX(0);
		bounds.setWidth(BaseScreen.getScreenWidth());
		bounds.setY(popupTop);
		bounds.setHeight(popupHeight);
		
		// Load the popup background.
		background = ImageLoader.loadImage("/Popup/Popup_Back.png", bounds.getWidth(), bounds.getHeight(), true);
		
		addChild(iconItem);
		addChild(board);
		
		// The field is null when construction starts, so the timer is always started here. The
		// first run comes after 2000 ms and repeats every 2000 ms until clear() cancels it.
		if(autoCloseTask == null) {
			autoCloseTask = new RefreshTask(this);
			closeTimer = new Timer();
			closeTimer.schedule(autoCloseTask, 2000, 2000);
		}
	}
	
	/**
	 * Each reference is null-checked, so calling clear() more than once is harmless.
	 */
	protected void clear() {
		if(closeTimer != null) {
			closeTimer.cancel();
		}
		
		if(autoCloseTask != null) {
			autoCloseTask.cancel();
		}
		
		closeTimer = null;
		autoCloseTask = null;
		
		background = null;
	}
	
	protected void paintContent(Graphics g, int x, int y, int clipX,
				int clipY, int clipWidth, int clipHeight, boolean focused) {

		// The background is null after clear(), and nothing is drawn then.
		if(background != null) {
			g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
		}
		
	}

}
