package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user's home page (HomePage, code 105) from 我的档案 and from "X的首页", and the profile (ProfilePage).
 */
public class HomePageTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	/** Back to the home screen, whose focus rests on 好友动态 after any child screen. */
	@Before
	public void home() {
		// Each press leaves one screen, and a test may end several screens deep.
		while (!(Phone.screen() instanceof HomeScreen)) {
			Phone.key(Phone.RIGHT_SOFT);
		}
	}

	private static void assertShows(String text) {
		assertTrue(text + " in " + Phone.texts(), Phone.texts().indexOf(text) >= 0);
	}

	@Test
	public void ownPageThenProfile() {
		// UP then LEFT from 好友动态 reaches 我的档案.
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE); // 我的档案
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("第一次用手机客户端发记录");
		assertShows("我的首页");
		assertShows("张伟");
		assertShows("今天天气不错，出去走走");

		// FIRE on the header opens the owner's actions.
		Phone.key(Phone.FIRE); // the header offers the owner's actions
		Phone.press("个人资料");
		Phone.waitForScreen(ProfilePage.class);
		Phone.waitForText("北京大学 计算机系 2003");
		assertShows("张伟的资料");
		assertShows("海淀区中关村大街1号");
		assertShows("男");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(HomePage.class);
	}

	@Test
	public void friendsPageFromTheFeedPagesOlderRecords() {
		Phone.key(Phone.FIRE); // 好友动态
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.press("每日打卡 第24天");
		Phone.press("陈静的首页");
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("每日打卡 第8天");
		assertShows("陈静的首页");
		assertShows("读书中");
		// The first page ends at 第8天, so older records appear only after 查看更多.
		assertTrue(Phone.texts().indexOf("每日打卡 第7天") < 0);

		Phone.press("转发一下"); // 陈静's forward of 张伟's record offers 张伟's page
		Phone.press("张伟的首页");
		// The viewer's own page is titled 我的首页, not by name.
		Phone.waitForText("我的首页");
		Phone.waitForText("第一次用手机客户端发记录");
		Phone.key(Phone.RIGHT_SOFT);

		// 返回 goes back to 陈静's page rather than the feed.
		Phone.waitForText("陈静的首页");
		Phone.press("查看更多");
		Phone.waitForText("每日打卡 第1天");
		assertShows("每日打卡 第7天");
		// 查看更多 disappears once no older records remain.
		assertTrue(Phone.texts().indexOf("查看更多") < 0);
	}

	@Test
	public void privatePageShowsTheHintAndNoProfile() {
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // 转帖
		Phone.waitForScreen(RepostScreen.class);
		// Loading finishes before UP so that the tab row exists to move to.
		Phone.waitForLoad();
		Phone.key(Phone.UP);
		Phone.key(Phone.RIGHT); // 热门转帖, its first row focused
		Phone.waitFor("冷笑话合集 focused", new Phone.Condition() {
			public boolean holds() {
				return Phone.texts(Phone.selected()).indexOf("冷笑话合集") >= 0;
			}
		});
		Phone.key(Phone.FIRE);
		Phone.press("查看赵磊的首页");
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("由于对方的隐私设置，你没有权限查看");
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.waitForText("发短消息");
		// A private page still offers 发短消息 but hides the profile and the album.
		assertTrue(Phone.texts().indexOf("个人资料") < 0);
		assertTrue(Phone.texts().indexOf("赵磊的相册") < 0);
	}
}
