/*
 * Opens the repost screen, checks the friends' list and the hot list, and loads the hot list's
 * second page. It then follows a repost to its owner's home page and opens one repost in the
 * browser.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * RepostScreen: friends' reposts (1100) and hot reposts (1102) with more pages; a repost opens
 * in the browser, its owner's home page in the program.
 */
public class RepostTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // 转帖
		Phone.waitForScreen(RepostScreen.class);
	}

	private static ScrollList list(String name) {
		return (ScrollList) Phone.field(Phone.screen(), name);
	}

	@Test
	public void friendsAndHotRepostsWithMorePages() {
		Phone.waitForText("程序员的自我修养");
		String friends = Phone.texts(list("friendsList"));
		assertTrue(friends.indexOf("北京周边自驾游攻略") >= 0 && friends.indexOf("十个实用的生活小窍门") >= 0);
		// Titles from the hot list must not leak into the friends' list.
		assertTrue(friends.indexOf("冷笑话合集") < 0 && friends.indexOf("如何拍好风景照") < 0);
		Phone.press("程序员的自我修养");
		Phone.press("查看李娜的首页");
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("周末去香山爬山了，风景很好！");
		// The right soft key leaves the home page and returns to the repost screen.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(RepostScreen.class);

		Phone.key(Phone.RIGHT); // 热门转帖
		Phone.waitForText("冷笑话合集");
		final ScrollList hot = list("hotList");
		assertEquals(21, hot.getItemCount()); // 20 and 查看更多
		Phone.press("查看更多");
		// The next page arrives asynchronously, so the test polls until the list grows past its
		// first 21 rows.
		Phone.waitFor("the second page", new Phone.Condition() {
			public boolean holds() {
				return hot.getItemCount() > 21;
			}
		});
		assertTrue(Phone.texts(hot).indexOf("冷笑话合集") >= 0 && Phone.texts(hot).indexOf("查看更多") < 0);
		// The focus stays at index 20, on the row that now sits where 查看更多 was.
		assertSame(hot.getItem(20), Phone.selected());

		Phone.press("冷笑话合集");
		Phone.press("查看转帖");
		Phone.assertBrowsed(KaixinApi.getRepasteDetailWapUrl("10006", AppSettings.getInstance().getWapVerify(), "7005"));
	}
}
