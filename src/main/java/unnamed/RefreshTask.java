package unnamed;

import java.util.TimerTask;

/**
 * Timer callback that hides the popup and repaints the screen.
 */
final class RefreshTask extends TimerTask {
	private MessagePopup owner;

	private RefreshTask(MessagePopup paramMessagePopup, byte ignored) {
		owner = paramMessagePopup;
	}

	public final void run() {
		this.owner.setEnabled(false);
		BaseScreen.repaintScreen();
	}

	RefreshTask(MessagePopup paramMessagePopup) {
		this(paramMessagePopup, (byte) 0);
	}
}
