/*
 * Drives the friend list screen through tab switching, the search filter, a friend's page and
 * message, and session expiry, in name order so each test starts where the last one left off.
 * shown reads the selected tab's list through its ViewState and joins the names of rows that carry
 * a FriendEntry, and waitShown polls until that string matches. search focuses the tab's header
 * field and types a filter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Friends (HomeScreen 好友 -> FriendListScreen(1)): the tabs 全部/在线/来访/机构 (700),
 * search by name, a friend's home page, a message to a friend.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(FriendListScreen.class);
	}

	/** The names the selected tab lists, in order. */
	private static String shown() {
		TabBar tabs = (TabBar) Phone.field(Phone.screen(), "tabs");
		ScrollList list = ((ViewState) tabs.getSelectedItem().getData()).list;
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < list.getItemCount(); i++) {
			// Rows without a tag are skipped, and trim removes the last space, so a list with no
			// names gives an empty string.
			if (list.getItem(i).getTag() != null) {
				names.append(((FriendEntry) list.getItem(i).getTag()).name).append(' ');
			}
		}
		return names.toString().trim();
	}

	private static void waitShown(final String names) {
		Phone.waitFor("the tab to list " + names, new Phone.Condition() {
			public boolean holds() {
				return names.equals(shown());
			}
		});
	}

	private static void search(String text) {
		TabBar tabs = (TabBar) Phone.field(Phone.screen(), "tabs");
		MessageNav.focusUp(((ViewState) tabs.getSelectedItem().getData()).header);
		Phone.key(Phone.FIRE);
		Phone.type(text);
	}

	@Test
	public void a_tabsAndSearch() {
		waitShown("陈静 李娜 刘洋");
		// Each filter narrows the list, one that matches nobody shows the not-found hint, and an
		// empty filter restores all three names.
		search("l");
		waitShown("李娜 刘洋");
		search("ly");
		waitShown("刘洋");
		search("张");
		waitShown("");
		Phone.waitForText("没有找到相关用户");
		search("");
		waitShown("陈静 李娜 刘洋");

		// Four RIGHT presses go round the four tabs and back to the first.
		Phone.key(Phone.RIGHT);
		waitShown("李娜 刘洋");
		Phone.key(Phone.RIGHT);
		waitShown("王芳 赵磊 李娜");
		Phone.waitForText(" 来访");
		Phone.key(Phone.RIGHT);
		waitShown("读书会 音乐小站");
		Phone.key(Phone.RIGHT);
		waitShown("陈静 李娜 刘洋");
	}

	@Test
	public void b_aFriendsPageAndAMessage() throws Exception {
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		MessageNav.press("李娜的首页");
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("周末去香山爬山了，风景很好！");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(FriendListScreen.class);

		Phone.key(Phone.FIRE);
		MessageNav.press("发短消息");
		Phone.waitForScreen(ComposeMessageScreen.class);
		Phone.focus((Widget) Phone.field(Phone.screen(), "messageInput"));
		Phone.key(Phone.FIRE);
		Phone.type("照片很好看");
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(FriendListScreen.class);
		Phone.waitForText("发送成功");
		PageData sent = MessageNav.lastSent();
		assertEquals("李娜", sent.title);
		assertEquals("照片很好看", sent.content);
	}

	@Test
	public void c_expiredSessionOnRefresh() throws Exception {
		// Once any popup is gone, StandIn.restart drops the session, so the menu's refresh gets an
		// expiry notice whose left soft key leads to the login screen.
		MessageNav.waitPopupGone();
		StandIn.restart(); // it forgets every session
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("1.刷新");
		Phone.key(Phone.FIRE);
		Phone.waitForText("你的登录信息已过期");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(LoginScreen.class);
	}
}
