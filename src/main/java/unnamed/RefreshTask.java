/*
 * Timer task that, when run, disables its popup and repaints the screen.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private MessagePopup owner;

	private RefreshTask(MessagePopup popup, byte ignored) {
		owner = popup;
	}

	public final void run() {
		this.owner.setEnabled(false);
		BaseScreen.repaintScreen();
	}

	RefreshTask(MessagePopup popup) {
		this(popup, (byte) 0);
	}
}
