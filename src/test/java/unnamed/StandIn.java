package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Test helper: starts the stand-in server of stubs/server on a free port and points the JVM's
 * HTTP proxy at it, so every request the program makes stays on this machine.
 */
public final class StandIn {
	private static Process process;
	private static int port;

	public static synchronized int start() throws Exception {
		if (process == null) {
			port = launch(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			// An empty list also sends local hosts through the proxy.
			System.setProperty("http.nonProxyHosts", "");
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					process.destroy();
				}
			});
		}
		return port;
	}

	/** Starts the stand-in afresh on the same port: it forgets every session and all that was posted. */
	public static synchronized void restart() throws Exception {
		process.destroy();
		// Waits for the old process to end so it has freed the port.
		process.waitFor();
		// Same port, because the proxy properties already point at it.
		launch(port);
	}

	private static int launch(int at) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server/standin.py", "--port", String.valueOf(at));
		builder.directory(new File(System.getProperty("basedir", ".")));
		// Errors go to a file so an unread pipe can never fill up.
		builder.redirectError(new File(System.getProperty("java.io.tmpdir"), "standin.log"));
		process = builder.start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
		if (line == null || !line.startsWith("PORT ")) {
			throw new IllegalStateException("stand-in did not start: " + line);
		}
		return Integer.parseInt(line.substring(5).trim());
	}
}
