package unnamed;

/**
 * FilePickerScreen's thread: while running, it moves the focused row's scrolling name and repaints.
 */
public final class PollThread extends Thread {
	/**
	 * Cleared from outside to end the loop. It is volatile so that this thread sees the change.
	 */
	public volatile boolean running = true;
	private FilePickerScreen screen;

	public PollThread(FilePickerScreen screen) {
		this.screen = screen;
	}

	public void run() {
		while(running) {
			try {
				Thread.sleep(300L);
				if(FilePickerScreen.toggleSelection(screen)) {
					BaseScreen.repaintScreen();
				}
			} catch(Exception e) {
			}
		}
	}
}
