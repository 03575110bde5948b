/*
 * Drives the emulated phone from login to two friends' home pages. It checks that the vote, diary
 * and repost links there each send the browser the WAP URL that KaixinApi builds from the
 * configured verify value.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * 查看投票 (2001), 查看日记 and 查看转帖 on a user's home page hand the page's WAP URL to the browser.
 */
public class WapPagesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.FIRE); // 好友动态
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.waitForLoad();
	}

	/**
	 * Presses a feed record, then the home-page link inside it, and returns only once HomePage
	 * shows.
	 */
	private static void openPage(String record, String page) {
		Phone.press(record);
		Phone.press(page);
		Phone.waitForScreen(HomePage.class);
	}

	@Test
	public void voteDiaryAndRepostPages() {
		String wap = AppSettings.getInstance().getWapVerify();
		openPage("周末去香山爬山了，风景很好！", "李娜的首页");
		Phone.press("在家睡觉");
		Phone.press("查看投票");
		Phone.assertBrowsed(KaixinApi.getVoteDetailWapUrl("10002", wap, "1004"));
		Phone.press("此日记凭密码访问");
		Phone.press("查看日记");
		Phone.assertBrowsed(KaixinApi.getDiaryViewUrl("10002", wap, "1010"));

		// The right soft key leads back to NewsFeedScreen, so the second record is looked up in
		// the feed again.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(NewsFeedScreen.class);
		openPage("每日打卡 第24天", "陈静的首页");
		Phone.press("收藏了，很实用");
		Phone.press("查看转帖");
		Phone.waitForScreen(RepostListScreen.class);
		Phone.press("十个实用的生活小窍门");
		Phone.assertBrowsed(KaixinApi.getRepasteDetailWapUrl("10005", wap, "7001"));
	}
}
