/*
 * Drives a record's comment page from start to end. Setup logs in and opens the user's own profile
 * page, and openComments reaches the comment list from a record there. The single test likes,
 * comments and replies, then reopens the page to check that each change came back from the server.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A record's comments (NewsCommentPage, code 1002) from 查看评论 on the home page; 赞 (1003), 评论 (205)
 * and 回复 (204).
 */
public class NewsCommentTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE); // 我的档案
		Phone.waitForScreen(HomePage.class);
	}

	private static void openComments() {
		Phone.press("第一次用手机客户端发记录");
		Phone.press("查看评论");
		Phone.waitForScreen(NewsCommentPage.class);
		Phone.waitForText("加油！");
	}

	/**
	 * Matches a whole line of the collected texts. The leading newline lets the first text match,
	 * and the trailing one stops a longer text from matching, so "赞" fails against "我觉得挺赞的\n".
	 */
	private static boolean shows(String line) {
		return ("\n" + Phone.texts()).indexOf("\n" + line + "\n") >= 0;
	}

	@Test
	public void likeCommentAndReplyReachTheServer() {
		openComments();
		assertTrue(shows("悄悄告诉你，明天聚餐")); // a whisper, shown to the record's owner
		assertTrue(Phone.texts().indexOf("[悄悄话]") >= 0);
		assertTrue(shows(" 还没有人赞过"));
		Phone.key(Phone.FIRE);
		Phone.press("赞");
		Phone.waitForText("我觉得挺赞的");

		Phone.key(Phone.LEFT_SOFT); // 评论
		Phone.waitForScreen(ComposeScreen.class);
		Phone.waitForText("对张伟的评论");
		// Sending the empty draft is refused with a prompt, so FIRE then opens the input box.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("请输入内容！");
		Phone.key(Phone.FIRE);
		Phone.type("说得好");
		Phone.key(Phone.RIGHT_SOFT); // cancelled: the draft is kept
		Phone.waitForScreen(NewsCommentPage.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(ComposeScreen.class);
		Phone.waitForText("说得好");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(NewsCommentPage.class);
		Phone.waitForText("说得好");

		Phone.press("加油！");
		Phone.press("回复");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.type("谢谢");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(NewsCommentPage.class);
		Phone.waitForText("谢谢");

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(HomePage.class);
		openComments();
		Phone.waitForText(" 我觉得这个挺赞的");
		assertTrue(shows("说得好"));
		assertTrue(shows("谢谢"));
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.waitForText("收起");
		// With the like list expanded (收起 shown), no line is just 赞, so the like button is gone
		// after one like.
		assertTrue("liked once only", !shows("赞"));

		Phone.press("加油！");
		Phone.press("李娜的首页");
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("周末去香山爬山了，风景很好！");
	}
}
