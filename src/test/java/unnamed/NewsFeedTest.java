/*
 * Checks the friends' feed. Its three tabs filter records, 查看更多 appends older ones, a cached feed
 * stays until it is refreshed, row buttons hand WAP page URLs to the browser, and an expired
 * session leads back to login. The methods run in name order because each one leaves the screen
 * the next one expects, and the last one drops the session on the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Kaixin.Midlet.AppSettings;

/**
 * The friends' feed (101) with its three tabs, 查看更多 (102-104) and the cache; on the feed too,
 * 查看日记, 查看投票 (2001) and 查看转帖 hand the page's WAP URL to the browser.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsFeedTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.FIRE); // 好友动态
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.waitForText("查看更多");
	}

	/**
	 * Returns the texts of the named list field of the current screen only, so each tab's records
	 * can be checked apart from the rest of the screen.
	 */
	private static String tab(String list) {
		return Phone.texts((Widget) Phone.field(Phone.screen(), list));
	}

	/**
	 * Opens the left soft menu and picks its 1.刷新 entry by text, which fetches the feed again
	 * instead of showing the cache.
	 */
	private static void refresh() {
		Phone.key(Phone.LEFT_SOFT);
		Phone.press("1.刷新");
	}

	/**
	 * Reads the reply to its end and discards it, so the server has fully answered before the test
	 * goes on.
	 */
	private static void get(String url) throws Exception {
		InputStream in = new URL(url).openConnection().getInputStream();
		while (in.read() >= 0) {
		}
		in.close();
	}

	@Test
	public void a_tabsAndOlderRecords() {
		String all = tab("allFeedList");
		assertTrue(all.indexOf("又在加班……") >= 0 && all.indexOf("本周新歌推荐：《小幸运》，你听了吗？") >= 0);
		// Strangers' records never show, and the check-in record is older, so it arrives only with
		// 查看更多.
		assertTrue(all.indexOf("陌生人的记录") < 0 && all.indexOf("每日打卡 第1天") < 0);
		Phone.key(Phone.RIGHT); // 重要: friends, no organisations
		String important = tab("importantFeedList");
		assertTrue(important.indexOf("又在加班……") >= 0 && important.indexOf("本周新歌推荐") < 0);
		Phone.key(Phone.RIGHT); // 机构
		String orgs = tab("orgFeedList");
		assertTrue(orgs.indexOf("本月共读书目：《活着》，欢迎加入讨论。") >= 0 && orgs.indexOf("又在加班……") < 0);
		assertTrue(orgs.indexOf("查看更多") < 0);
		Phone.key(Phone.RIGHT); // back to 全部, from the cache

		Phone.press("查看更多");
		Phone.waitFor("the older records", new Phone.Condition() {
			public boolean holds() {
				// The older page is appended: the first page's record must still be there
				// afterwards.
				return tab("allFeedList").indexOf("每日打卡 第1天") >= 0;
			}
		});
		assertTrue(tab("allFeedList").indexOf("又在加班……") >= 0);
	}

	@Test
	public void b_cachedUntilRefreshed() throws Exception {
		AppSettings settings = AppSettings.getInstance();
		get("http://api.example/capi/rest.php?method=record.forward&uid=10001&verify=" + settings.getVerify()
				+ "&rid=1002&content=%E5%8A%A0%E6%B2%B9&rt=apple_bin");
		Phone.waitForLoad();
		Phone.key(Phone.RIGHT_SOFT); // 返回
		Phone.waitForScreen(HomeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.waitForText("又在加班……");
		// Reopening the feed from home shows the cached list, so the forward is absent until
		// refresh.
		assertTrue(tab("allFeedList").indexOf("加油") < 0);
		refresh();
		Phone.waitForText("加油");
	}

	@Test
	public void c_pagesOfDiaryVoteAndRepost() {
		String wap = AppSettings.getInstance().getWapVerify();
		Phone.press("最近在读《平凡的世界》，孙少平在煤矿的那几章写得真好，平凡的人也有不平凡的坚持。");
		// the open row's operator bar fills the room between its two arrows
		Widget row = Phone.selected();
		// Climbs from the focused widget to the PagedListPanel row that owns the operator bar and
		// arrows.
		while (!(row instanceof PagedListPanel)) {
			row = row.getParent();
		}
		Rect bar = PagedListPanel.getOperatorBar((PagedListPanel) row).getBounds();
		// The bar starts at the left arrow's right edge and ends at the right arrow's left edge,
		// so it neither overlaps nor leaves a gap.
		assertEquals(PagedListPanel.getLeftArrow((PagedListPanel) row).getBounds().getRight(), bar.getX());
		assertEquals(PagedListPanel.getRightArrow((PagedListPanel) row).getBounds().getX(), bar.getRight());
		Phone.press("查看日记");
		// The URL is built from the author's uid, the WAP verify and the item id. assertBrowsed
		// clears the recorded URLs, so each check sees only its own hand-off.
		Phone.assertBrowsed(KaixinApi.getDiaryViewUrl("10005", wap, "1003"));
		Phone.press("在家睡觉");
		Phone.press("查看投票");
		Phone.assertBrowsed(KaixinApi.getVoteDetailWapUrl("10002", wap, "1004"));
		Phone.press("收藏了，很实用");
		Phone.press("查看转帖");
		// A repost first opens a list screen, and only the chosen repost's page goes to the
		// browser.
		Phone.waitForScreen(RepostListScreen.class);
		Phone.press("十个实用的生活小窍门");
		Phone.assertBrowsed(KaixinApi.getRepasteDetailWapUrl("10005", wap, "7001"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(NewsFeedScreen.class);
	}

	@Test
	public void c_recordMentioningSomeoneIsCommentedOnAsItsAuthors() {
		// The search text begins with a space because it is the text run that follows the mention.
		Phone.press(" 照片已经传到相册了，快去看看"); // 李娜's record 1013: "@张伟 照片已经传到相册了，快去看看"
		Phone.press("评论");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.waitForText("对李娜的记录评论");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.press(" 照片已经传到相册了，快去看看");
		Phone.press("查看评论");
		Phone.waitForScreen(NewsCommentPage.class);
		Phone.waitForText("目前没有评论");
		Phone.key(Phone.LEFT_SOFT); // 评论
		Phone.waitForScreen(ComposeScreen.class);
		Phone.waitForText("对李娜的评论");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(NewsCommentPage.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(NewsFeedScreen.class);
	}

	@Test
	public void d_expiredSessionGoesBackToLogin() throws Exception {
		// After the restart the server no longer knows the saved session, so a refresh gets the
		// expiry message, and confirming it clears the stored verify.
		StandIn.restart();
		refresh();
		Phone.waitForText("你的登录信息已过期");
		Phone.key(Phone.LEFT_SOFT); // 确定
		Phone.waitForScreen(LoginScreen.class);
		assertEquals("", AppSettings.getInstance().getVerify());
	}
}
