package unnamed;

/**
 * Runs the owner's close on its own thread.
 */
final class WorkerThread extends Thread {
	private HttpFetchThread owner;

	WorkerThread(HttpFetchThread owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.close();
	}
}
