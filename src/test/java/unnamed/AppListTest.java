package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * The app list (code 901) from the home screen's Wap button, kept for the next visit; an app
 * opens in the phone's browser with the session in its URL.
 */
public class AppListTest {

	/**
	 * The feed is awaited first so that the home screen has settled before open walks its buttons.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		NoticesTest.waitForFeed();
	}

	static void openWap() {
		LogoutTest.open(148);
		assertTrue(Phone.screen() instanceof AppListScreen);
		Phone.waitForText("后院花园");
		Phone.waitForText("每日拼图");
		Phone.waitForText("猜谜语");
	}

	@Test
	public void opensAnAppWithTheSessionAndKeepsTheList() throws Exception {
		openWap();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // 每日拼图
		// An empty wap verify would still produce a well-formed URL, so the length check is what
		// proves a session was handed over.
		String wapVerify = AppSettings.getInstance().getWapVerify();
		assertTrue(wapVerify.length() > 0);
		assertEquals("http://wap.example/app/puzzle?uid=10001&verify=" + wapVerify, Phone.browsed.lastElement());
		Phone.key(Phone.RIGHT_SOFT); // 返回

		// the next visit shows the kept list without asking the fresh stand-in, which knows no session
		StandIn.restart();
		openWap();
		// The pause gives a background request time to replace the list screen before the final
		// check.
		Phone.sleep(1000);
		assertTrue(Phone.screen() instanceof AppListScreen);
	}
}
