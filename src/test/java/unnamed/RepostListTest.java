package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * A record's reposts: 查看转帖 on a home page -> RepostListScreen with the user's other reposts (1000),
 * more pages (10001), and one opened in the browser.
 */
public class RepostListTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.FIRE); // 好友动态
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.press("本月共读书目：《活着》，欢迎加入讨论。");
		Phone.press("读书会的首页");
		Phone.waitForScreen(HomePage.class);
	}

	@Test
	public void usersRepostsPageByPageThenOneOpens() throws Exception {
		// Opens the record's menu, then its 查看转帖 entry.
		Phone.press("本季书单，收藏备用");
		Phone.press("查看转帖");
		Phone.waitForScreen(RepostListScreen.class);
		Phone.waitForText("好书推荐 第3期");
		String texts = Phone.texts();
		// The first page stops at 第3期. The list title and the other-reposts header are rows of the
		// same list.
		assertTrue(texts, texts.indexOf("读书会的转帖列表\n") >= 0 && texts.indexOf("读书会推荐书单\n") >= 0
				&& texts.indexOf("读书会的其他转帖\n") >= 0 && texts.indexOf("好书推荐 第2期") < 0);
		// Every row is as tall as what it holds (its text and arrow), so its text shows.
		ScrollList list = (ScrollList) Phone.field(Phone.screen(), "repostList");
		for (int i = 0; i < list.getItemCount(); i++) {
			for (int j = 0; j < list.getItem(i).getChildCount(); j++) {
				Widget w = list.getItem(i).getChildAt(j);
				assertTrue(Phone.texts(w), w.getBounds().getHeight() > 0
						&& w.getBounds().getBottom() <= list.getItem(i).getBounds().getHeight());
			}
		}

		Phone.press("查看更多");
		Phone.waitForText("好书推荐 第1期");
		// The second page is the last, so the 查看更多 row is gone.
		assertTrue(Phone.texts().indexOf("查看更多") < 0);
		Phone.press("好书推荐 第1期");
		// Opening a repost hands its detail URL to the browser, built with the current wap verify.
		assertEquals(KaixinApi.getRepasteDetailWapUrl("20002", AppSettings.getInstance().getWapVerify(), "7101"),
				Phone.browsed.lastElement());
	}
}
