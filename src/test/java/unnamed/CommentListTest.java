/*
 * Walks the message centre's comment and guestbook lists through the app's screens, in the order
 * that NAME_ASCENDING fixes. Each test leaves the phone where the next one begins: a, b and c end
 * on the message centre, and d starts from there. openThread opens a row's list and its first
 * thread, and back presses the right soft key and waits for the screen expected behind it. Tests b
 * and d post comments straight to the API with another account's session, so the lists gain rows
 * that only a refresh or paging shows.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The comment and guestbook lists of the message centre (401-404), a thread (408) and a
 * reply (204).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommentListTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	/** Opens the list of the centre's row, checks a row text, opens its first thread. */
	private static void openThread(int row, String listed, String inThread) {
		MessageNav.openCentreRow(row);
		Phone.waitForScreen(MessageListScreen.class);
		Phone.waitForText(listed);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(MessageDetailForm.class);
		Phone.waitForText(inThread);
	}

	private static void back(Class to) {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(to);
	}

	@Test
	public void a_commentsOnMyRecordsAndAReply() {
		openThread(2, "对我的记录\"第一次用手机客户端发...", "悄悄告诉你，明天聚餐");
		assertTrue(Phone.texts().indexOf("[悄悄话]") >= 0);
		// The left soft key on a thread opens the reply composer, and FIRE enters its text field
		// before typing.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.type("好的，几点？");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(MessageDetailForm.class);
		Phone.waitForText("回复成功");
		// The second wait makes sure the form is back after the success notice before the thread
		// is left.
		Phone.waitForScreen(MessageDetailForm.class);
		back(MessageListScreen.class);
		Phone.waitForText("共2条");
		// the list as the server now has it: the reply is the thread's last message
		Phone.key(Phone.LEFT_SOFT);
		// DOWN then FIRE picks the menu's second row, the refresh.
		Phone.waitForText("2.刷新");
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitForText("好的，几点？");
		back(MessageCenter.class);
	}

	@Test
	public void b_theListPagesOlderThreads() throws Exception {
		String[] lina = MessageNav.login("lina@example.com", "lina5678");
		// Twenty comments posted as the second account make the first page fill up. The list shows
		// 21 rows at first, and the older thread only appears as the 22nd row after the footer's
		// first item is pressed.
		for (int i = 1; i <= 20; i++) {
			String boundary = KaixinApi.newBoundary();
			byte[] form = KaixinApi.buildTypedPostRequest(lina[0], lina[1], 1018, "1009", "10001", "评论" + i, false, boundary);
			MessageNav.ask("http://api.example/comment/post.php?&verify=" + lina[1], form, boundary, new ApiResponse());
		}
		MessageNav.openCentreRow(2);
		Phone.waitForScreen(MessageListScreen.class);
		ScrollList list = (ScrollList) Phone.field(Phone.screen(), "list");
		MessageNav.waitForRows(list, 21);
		assertTrue(Phone.texts().indexOf("评论20") >= 0 && Phone.texts().indexOf("加油！") < 0);
		Phone.focus(((AlbumCell) Phone.field(Phone.screen(), "footer")).getItem(0));
		Phone.key(Phone.FIRE);
		MessageNav.waitForRows(list, 22);
		assertTrue(Phone.texts().indexOf("加油！") >= 0);
		back(MessageCenter.class);
	}

	@Test
	public void c_myCommentsAndTheGuestbooks() {
		openThread(3, "对李娜的记录\"周末去香山爬山了，...", "好漂亮！");
		assertTrue(Phone.texts().indexOf("谢谢～下次一起去") >= 0);
		back(MessageListScreen.class);
		back(MessageCenter.class);
		openThread(4, "最近好吗？好久没联系了", "最近好吗？好久没联系了");
		back(MessageListScreen.class);
		back(MessageCenter.class);
		openThread(5, "在刘洋的留言板上", "生日快乐！");
		assertTrue(Phone.texts().indexOf("谢谢！") >= 0);
		back(MessageListScreen.class);
		back(MessageCenter.class);
	}

	@Test
	public void d_aRefreshFillingAnEmptyListHidesItsHint() throws Exception {
		// From the message centre the right soft key goes home, and the menu's logout row asks for
		// confirmation before the third account logs in.
		back(HomeScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.key('2'); // 2.注销登录
		Phone.waitForScreen(ConfirmDialog.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.login("liuyang@example.com", "liu13579");
		MessageNav.openCentreRow(2);
		Phone.waitForScreen(MessageListScreen.class);
		// The hint widget is held before the load so it can be checked once this account's empty
		// list has loaded.
		Widget hint = (Widget) Phone.field(Phone.screen(), "emptyLabel");
		Phone.waitForLoad();
		assertTrue(hint.isEnabled());
		// A comment posted by the first account, with the ids 1005 and 10004, gives the list its
		// first row. Only the refresh from the menu fetches it, and the hint must then be
		// disabled.
		String[] zhang = MessageNav.login("zhangwei@example.com", "pass1234");
		String boundary = KaixinApi.newBoundary();
		byte[] form = KaixinApi.buildTypedPostRequest(zhang[0], zhang[1], 1018, "1005", "10004", "下次一起去", false, boundary);
		MessageNav.ask("http://api.example/comment/post.php?&verify=" + zhang[1], form, boundary, new ApiResponse());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("2.刷新");
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitForText("下次一起去");
		assertFalse(hint.isEnabled());
	}
}
