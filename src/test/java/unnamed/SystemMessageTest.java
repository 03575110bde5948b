/*
 * Works the message centre's system messages and notice tabs against the API. Other accounts log
 * in through MessageNav.ask and send friend requests, and the phone then accepts or ignores them.
 * Some requests are refused through the API before the phone answers, so its accept fails. The
 * tests run in name order: each starts where the previous one left the phone, and relies on the
 * requests made earlier.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Kaixin.Midlet.AppSettings;

/**
 * System messages (405) and friend requests, accepted (409) or ignored (410), from the
 * message centre's 系统消息 row (MessageListScreen(1)) and its notice tabs (SystemMessagePage).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMessageTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	/**
	 * Reads the friend list for the given session straight from the API, loads it, and returns the
	 * names joined by spaces.
	 */
	private static String friendsOf(String uid, String verify) throws Exception {
		FriendList list = (FriendList) MessageNav.ask("http://api.example/kxapi/friend/friendlist_kx.php?&uid=" + uid
				+ "&verify=" + verify + "&type=1&rt=apple_bin", null, null, new FriendList(0, new java.util.Vector(), false));
		list.load();
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < list.getItems().size(); i++) {
			names.append(((FriendEntry) list.getItems().elementAt(i)).name).append(' ');
		}
		return names.toString();
	}

	/**
	 * Opens the left soft menu, waits for the item, picks it with FIRE and waits for the load to
	 * finish.
	 */
	private static void refresh(String item) {
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText(item);
		Phone.key(Phone.FIRE);
		Phone.waitForLoad();
	}

	@Test
	public void a_acceptsAFriendRequestInTheSystemMessageList() throws Exception {
		MessageNav.openCentreRow(1);
		Phone.waitForScreen(MessageListScreen.class);
		Phone.waitForText("请求加你为好友“我们是大学同学”");
		// A birthday notice shares the list with the request.
		assertTrue(Phone.texts().indexOf("的生日还有1天") >= 0);
		Phone.key(Phone.FIRE);
		Phone.waitForText("王芳的首页");
		MessageNav.press("同意");
		AppSettings settings = AppSettings.getInstance();
		final String uid = settings.getUid(), verify = settings.getVerify();
		// The server is polled until the accepted friend shows in the friend list, before the list
		// is refreshed.
		Phone.waitFor("王芳 among the friends", new Phone.Condition() {
			public boolean holds() {
				try {
					return friendsOf(uid, verify).indexOf("王芳") >= 0;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		refresh("1.刷新");
		Phone.waitForText("王芳");
		ScrollList list = (ScrollList) Phone.field(Phone.screen(), "list");
		// After the request is handled, the refreshed row carries code 1.
		assertEquals(1, ((PageData) list.getItem(0).getTag()).code);
		Phone.key(Phone.FIRE);
		// An accepted request no longer offers 同意.
		assertTrue(Phone.texts().indexOf("同意") < 0);
	}

	@Test
	public void b_ignoresARequestInTheNoticeTabsWithMentionsAndForwards() throws Exception {
		String[] zhao = MessageNav.login("zhaolei@example.com", "zhao9753");
		// Another account sends a friend request through the API, so the notice tabs have
		// something to ignore.
		MessageNav.ask("http://api.example/capi/rest.php?method=friend.addFriend&uid=" + zhao[0] + "&verify=" + zhao[1]
				+ "&touid=10001&content=" + "hi", null, null, new ApiResponse());
		Phone.key(Phone.RIGHT_SOFT);
		// Row 6 opens the tabbed notice page.
		MessageNav.openCentreRow(6);
		Phone.waitForScreen(SystemMessagePage.class);
		Phone.waitForText("赵磊");
		Phone.key(Phone.FIRE);
		Phone.waitForText("赵磊的首页");
		MessageNav.press("忽略");
		Phone.waitForScreen(SystemMessagePage.class);
		refresh("1.刷新");
		Phone.press("赵磊");
		Phone.waitForText("赵磊的首页");
		// An ignored request no longer offers 忽略.
		assertTrue(Phone.texts().indexOf("忽略") < 0);
		Phone.key(Phone.RIGHT_SOFT);

		// RIGHT moves through the next tabs, with mentions first and then forwards of the user's
		// record.
		Phone.key(Phone.RIGHT);
		Phone.waitForText("照片已经传到相册了，快去看看");
		Phone.key(Phone.RIGHT);
		Phone.waitForText("转发了你的记录：");
		assertTrue(Phone.texts().indexOf("第一次用手机客户端发记录") >= 0);
	}

	@Test
	public void c_refusesARequestHandledElsewhere() throws Exception {
		String[] books = MessageNav.login("books@example.com", "books000");
		MessageNav.ask("http://api.example/capi/rest.php?method=friend.addFriend&uid=" + books[0] + "&verify=" + books[1]
				+ "&touid=10001", null, null, new ApiResponse());
		Phone.key(Phone.RIGHT_SOFT);
		MessageNav.openCentreRow(1);
		Phone.waitForScreen(MessageListScreen.class);
		Phone.waitForText("读书会");
		AppSettings settings = AppSettings.getInstance();
		ScrollList list = (ScrollList) Phone.field(Phone.screen(), "list");
		// The request is refused through the API with the id from the first row's tag, so the
		// phone's accept that follows finds it already handled.
		MessageNav.ask(KaixinApi.getRefuseFriendUrl(settings.getUid(), settings.getVerify(), "20002",
				((PageData) list.getItem(0).getTag()).messageId), null, null, new ApiResponse());
		Phone.key(Phone.FIRE);
		MessageNav.press("同意");
		Phone.waitForText("发送失败");
	}

	@Test
	public void d_refusesARequestHandledElsewhereInTheNoticeTabs() throws Exception {
		String[] music = MessageNav.login("music@example.com", "music000");
		int smid = MessageNav.ask("http://api.example/capi/rest.php?method=friend.addFriend&uid=" + music[0] + "&verify="
				+ music[1] + "&touid=10001", null, null, new ApiResponse()).response.getIntByKey(0, "smid", -1);
		// c_ leaves a failure notice over the list, and LEFT_SOFT dismisses it before the test
		// goes back to the centre.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(MessageListScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		MessageNav.openCentreRow(6);
		Phone.waitForScreen(SystemMessagePage.class);
		Phone.waitForText("音乐小站");
		AppSettings settings = AppSettings.getInstance();
		// The request is refused behind the page's back, so pressing 同意 on the phone fails.
		MessageNav.ask(KaixinApi.getRefuseFriendUrl(settings.getUid(), settings.getVerify(), "20001", "" + smid),
				null, null, new ApiResponse());
		Phone.key(Phone.FIRE);
		MessageNav.press("同意");
		Phone.waitForText("发送失败");
	}
}
