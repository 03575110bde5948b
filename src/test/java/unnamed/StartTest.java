package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

/**
 * The MIDlet starts at the loading screen, then the login screen; with a stored session it
 * starts at the home screen and logs in again in the background (code 12).
 */
public class StartTest {

	/** Notes the screens the canvas shows, looking on the phone's event thread between its paints. */
	static class Watcher extends Thread {
		/**
		 * Only changed on the event thread, and read after join.
		 */
		private String seen = "";
		private volatile boolean done;

		static Watcher watch() {
			Watcher watcher = new Watcher();
			watcher.start();
			return watcher;
		}

		public void run() {
			while (!done) {
				look();
			}
		}

		private void look() {
			// Before the MIDlet exists there is no canvas to read.
			if (KXMidlet.getInstance() == null) {
				return;
			}
			Phone.onEventThread(new Runnable() {
				public void run() {
					try {
						// The canvas is only reachable through its private static field.
						Field f = MainCanvas.class.getDeclaredField("instance");
						f.setAccessible(true);
						MainCanvas canvas = (MainCanvas) f.get(null);
						String name = canvas == null || canvas.getCurrentScreen() == null ? ""
								: canvas.getCurrentScreen().getClass().getName();
						// A screen seen on many polls in a row is noted once.
						if (name.length() > 0 && !seen.endsWith(name + " ")) {
							seen += name + " ";
						}
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			});
		}

		/** The screens seen since the loading screen. */
		String finish() throws InterruptedException {
			done = true;
			// The last look after join notes the screen shown at the end, even if the loop stopped
			// before seeing it.
			join();
			look();
			// If the loading screen was never seen, indexOf gives -1, and Math.max keeps
			// everything.
			return seen.substring(Math.max(0, seen.indexOf("unnamed.LoadingScreen")));
		}
	}

	private static String firstStart;

	@BeforeClass
	public static void start() throws Exception {
		// Started before the phone, so the loading screen is not missed.
		Watcher watcher = Watcher.watch();
		Phone.start();
		Phone.waitForScreen(LoginScreen.class);
		firstStart = watcher.finish();
	}

	@Test
	public void startsAtTheLoginScreenThenAtHomeWithAStoredSession() throws Exception {
		assertEquals("unnamed.LoadingScreen unnamed.LoginScreen ", firstStart);
		// Test order is not fixed; log in only if the phone is still at the login screen.
		if (Phone.screen() instanceof LoginScreen) {
			Phone.login("zhangwei@example.com", "pass1234");
		}
		Phone.Condition feedArrived = new Phone.Condition() {
			public boolean holds() {
				return AppSettings.getInstance().getFeedCache(0) != null;
			}
		};
		// the feed the login asked for has come (the login stored the session before it)
		Phone.waitFor("the feed after the login", feedArrived);
		Watcher watcher = Watcher.watch();
		// The stored session makes this start go straight to the home screen.
		Phone.restart();
		Phone.waitForScreen(HomeScreen.class);
		// the loading screen stays up only as long as the loading took, so it may not be drawn now
		String seen = watcher.finish();
		assertTrue(seen, seen.endsWith("unnamed.HomeScreen ") && seen.indexOf("LoginScreen") < 0);
		// the auto-login (code 12) was accepted, and fetched the friends' feed in the background
		Phone.waitFor("the feed after the auto-login", feedArrived);
	}

	@Test
	public void anExpiredStoredSessionEndsAtTheLoginScreen() throws Exception {
		if (Phone.screen() instanceof LoginScreen) {
			Phone.login("zhangwei@example.com", "pass1234");
		}
		StandIn.restart();
		Phone.restart();
		Phone.waitForScreen(HomeScreen.class);
		// the auto-login was refused; the first list the user opens (好友) meets the expiry notice
		Phone.key(Phone.RIGHT);
		assertEquals(147, Phone.selected().getId());
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ConfirmDialog.class);
		Phone.waitForText("你的登录信息已过期");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(LoginScreen.class);
		// the session was cleared: the next start is at the login screen, with the account kept
		Phone.restart();
		Phone.waitForScreen(LoginScreen.class);
		// Only the session is cleared; the account is kept.
		assertEquals("zhangwei@example.com", ((EditField) Phone.field(Phone.screen(), "accountField")).getText());
	}
}
