/*
 * Drives the feedback composer and the upgrade prompt from the settings screen, which the class
 * setup reaches with DOWN, RIGHT and FIRE on the home screen. The feedback test shows an empty
 * post refused, a cancelled text kept as a draft, and the composer emptied after posting. The
 * upgrade test checks that declining hands nothing to the browser, and that accepting passes the
 * package descriptor URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User feedback and the upgrade check, from the 更多 screen.
 */
public class FeedbackTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(SettingsScreen.class);
	}

	@Test
	public void feedbackRefusesEmptyTextKeepsTheDraftAndIsPosted() {
		Phone.press("用户反馈");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("请输入内容！");
		Phone.key(Phone.FIRE);
		Phone.type("希望能上传多张照片");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);

		Phone.press("用户反馈");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.waitForText("希望能上传多张照片");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);
		Phone.waitForText("发布成功");
		Phone.press("用户反馈");
		Phone.waitForScreen(ComposeScreen.class);
		assertEquals(-1, Phone.texts().indexOf("希望能上传多张照片"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);
	}

	@Test
	public void upgradeCheckHandsTheNewVersionToTheBrowserWhenAccepted() {
		Phone.press("检查更新");
		Phone.waitForText("检测到新版本，是否下载？");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);
		// Phone.browsed holds the URLs handed to the browser, and it must still be empty after the
		// prompt is declined.
		assertEquals(0, Phone.browsed.size());
		Phone.press("检查更新");
		Phone.waitForText("检测到新版本，是否下载？");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);
		assertEquals("http://wap.example/client/kjava-1.3.0.jad", Phone.browsed.lastElement());
	}
}
