package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * Logging out (from the app list's 选项 menu) and exiting (from the home screen's), each asked
 * first in a dialog that can be cancelled.
 */
public class LogoutTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	/** Opens a home button by its id. */
	static void open(int id) {
		Phone.waitForScreen(HomeScreen.class);
		// At most 20 presses; the assert names a missing id instead of firing on the wrong button.
		for (int i = 0; i < 20 && Phone.selected().getId() != id; i++) {
			Phone.key(Phone.RIGHT);
		}
		assertEquals(id, Phone.selected().getId());
		Phone.key(Phone.FIRE);
		Phone.waitForLoad();
	}

	static String leftSoftKey() {
		CommandAreaItem left = Phone.screen().menuBar.getLeftButton();
		// Returns null when the screen has no left button.
		return left == null ? null : (String) Phone.field(left, "text");
	}

	/** Opens the 选项 menu, unless it is open, and presses the digit of the row with this label. */
	static void choose(String label) {
		// Up to three tries to select a menu row; a 选择 left key means the menu is open without
		// focus, so it is cancelled first.
		for (int i = 0; i < 3 && !(Phone.selected() instanceof MenuItem); i++) {
			if ("选择".equals(leftSoftKey())) {
				Phone.key(Phone.RIGHT_SOFT); // 取消 first: the menu lost its focus, or a row is selected
			}
			Phone.waitForLoad();
			assertEquals("选项", leftSoftKey());
			Phone.key(Phone.LEFT_SOFT);
		}
		String texts = Phone.texts();
		// Rows read "digit.label", so the character before the dot is the key to press; at > 0
		// guarantees that character exists.
		int at = texts.indexOf("." + label);
		assertTrue(label + " not in the menu of " + Phone.screen(), at > 0);
		Phone.key(texts.charAt(at - 1));
	}

	/** Chooses the menu row, checks the confirm dialog's question and answers it (left 确定, right 取消). */
	static void confirm(String label, String question, int answer) {
		// The screen is captured before the menu opens, because 取消 must return to this exact
		// instance.
		final BaseScreen screen = Phone.screen();
		choose(label);
		Phone.waitForScreen(ConfirmDialog.class);
		Phone.waitForText(question);
		Phone.key(answer);
		if (answer == Phone.RIGHT_SOFT) {
			Phone.waitFor("the return to " + screen, new Phone.Condition() {
				public boolean holds() {
					return Phone.screen() == screen;
				}
			});
		}
	}

	/** The reply code the stand-in gives a notice poll made with this session. */
	static int pollWith(String verify) throws Exception {
		// The poll goes straight to the server with the given verify, outside the app;
		// rt=apple_bin asks for the binary reply that ApiResponse parses.
		InputStream in = new java.net.URL("http://api.example/capi/rest.php?method=Message.getNewNoticeNum&uid=10001&verify="
				+ verify + "&rt=apple_bin").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		ApiResponse reply = new ApiResponse();
		reply.parse(out.toByteArray());
		return reply.getRet();
	}

	/** Waits until the stand-in refuses this session: the logout (code 13) has reached it. */
	static void waitLoggedOut(final String verify) {
		Phone.waitFor("the logout (code 13) at the stand-in", new Phone.Condition() {
			public boolean holds() {
				try {
					return pollWith(verify) == -22;
				} catch (Exception e) {
					// holds cannot throw checked exceptions, so a failed poll fails the test
					// instead.
					throw new AssertionError(e);
				}
			}
		});
	}

	@Test
	public void logsOutToTheLoginScreenThenExits() throws Exception {
		AppSettings settings = AppSettings.getInstance();
		String verify = settings.getVerify();
		open(148);
		// Cancelling first must leave the session intact before the confirmed logout.
		confirm("注销", "你确认要注销登录吗？", Phone.RIGHT_SOFT);
		confirm("注销", "你确认要注销登录吗？", Phone.LEFT_SOFT);
		Phone.waitForScreen(LoginScreen.class);
		// Logout keeps the account but clears the password.
		assertEquals("zhangwei@example.com", ((EditField) Phone.field(Phone.screen(), "accountField")).getText());
		assertEquals("", ((EditField) Phone.field(Phone.screen(), "passwordField")).getText());
		assertEquals("", settings.getVerify());
		// After logout, nothing is left in the store to load.
		assertFalse("a session is still stored", settings.loadFromStore());
		waitLoggedOut(verify);

		Phone.login("zhangwei@example.com", "pass1234");
		verify = settings.getVerify();
		assertEquals(1, pollWith(verify));
		confirm("退出", "你确认要退出吗?", Phone.RIGHT_SOFT);
		confirm("退出", "你确认要退出吗?", Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet to end", new Phone.Condition() {
			public boolean holds() {
				return Phone.ended;
			}
		});
		// Exiting also ends the session at the server, though the stored copy remains.
		assertEquals(-22, pollWith(verify));
		// exiting keeps the stored session for the next start
		assertTrue(settings.loadFromStore());
	}
}
