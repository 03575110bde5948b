/*
 * Types an account and password into the login screen, showing bad input refused before a good
 * login. Each refusal opens a popup that dismissMessage closes back to the login screen, and the
 * last login reaches the home screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * Logging in from the login screen.
 */
public class LoginTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.waitForScreen(LoginScreen.class);
	}

	private static void enter(String account, String password) {
		Phone.focus((Widget) Phone.field(Phone.screen(), "accountField"));
		Phone.key(Phone.FIRE);
		Phone.type(account);
		Phone.focus((Widget) Phone.field(Phone.screen(), "passwordField"));
		Phone.key(Phone.FIRE);
		Phone.type(password);
		// The right soft key submits the form.
		Phone.key(Phone.RIGHT_SOFT);
	}

	private static void dismissMessage(String text) {
		Phone.waitForScreen(PopupDialog.class);
		Phone.waitForText(text);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(LoginScreen.class);
	}

	@Test
	public void refusesBadInputThenLogsIn() {
		enter("zhang wei", "pass1234");
		dismissMessage("账号格式有误");
		enter("zhangwei@example.com", "");
		dismissMessage("请输入密码");
		enter("zhangwei@example.com", "wrong");
		dismissMessage("密码错误");

		enter("zhangwei@example.com", "pass1234");
		Phone.waitForScreen(HomeScreen.class);
		AppSettings settings = AppSettings.getInstance();
		assertEquals("10001", settings.getUid());
		// Clearing the uid in memory and then reloading from the store shows that the uid and
		// account were saved at login.
		settings.setUid("");
		settings.loadFromStore();
		assertEquals("10001", settings.getUid());
		assertEquals("zhangwei@example.com", settings.getAccount());
	}
}
