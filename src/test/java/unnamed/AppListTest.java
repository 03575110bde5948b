package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * J23: the app list (code 901) from the home screen's Wap button, kept for the next visit; an app
 * opens in the phone's browser with the session in its URL.
 */
public class AppListTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		NoticesTest.waitForFeed();
	}

	static void openWap() {
		LogoutTest.open(new int[] { 148 });
		assertTrue(Phone.screen() instanceof AppListScreen);
		Phone.waitForText("开心农场");
		Phone.waitForText("争车位");
		Phone.waitForText("朋友买卖");
	}

	@Test
	public void opensAnAppWithTheSessionAndKeepsTheList() throws Exception {
		openWap();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // 争车位
		String wapVerify = AppSettings.getInstance().getServerPath();
		assertTrue(wapVerify.length() > 0);
		assertEquals("http://wap.example/app/parking?uid=10001&verify=" + wapVerify, Phone.browsed.lastElement());
		Phone.key(Phone.RIGHT_SOFT); // 返回

		// the next visit shows the kept list without asking the server, where the session has expired
		new java.net.URL("http://any.example/__standin/expire?uid=10001").openStream().close();
		openWap();
		Phone.sleep(1000);
		assertTrue(Phone.screen() instanceof AppListScreen);
		// 选项 1.刷新 asks again, and meets the expiry notice, which leads to the login screen
		Phone.key(Phone.LEFT_SOFT);
		Phone.key('1');
		Phone.waitForScreen(PopupDialog2.class);
		Phone.waitForText("你的登录信息已过期");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(LoginScreen.class);
	}
}
