/*
 * Walks the message centre's short-message inbox into a thread, tries an empty reply and then a
 * real one, and checks the sent box. The tests run in name order. b_ logs in a second account
 * through the API and sends twenty messages, which pushes an older thread onto the inbox's second
 * page, then loads that page.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Short messages, from the message centre's 短消息 row: inbox and sent box (406/407), a
 * thread (408), a reply (206).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShortMessageTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	@Test
	public void a_inboxThreadReplyAndSentBox() {
		MessageNav.openCentreRow(0);
		Phone.waitForScreen(MessageScreen.class);
		Phone.waitForText("七点，老地方");
		// The inbox shows an unread counter for the thread.
		assertTrue(Phone.texts().indexOf("1条未阅") >= 0);
		// the thread with 李娜, oldest message first
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(MessageDetailForm.class);
		Phone.waitForText("晚上一起吃饭吗？");
		// The later message must appear below the earlier one.
		assertTrue(Phone.texts().indexOf("好啊，几点？") > Phone.texts().indexOf("晚上一起吃饭吗？"));

		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(ComposeScreen.class);
		// Sending an empty reply is refused, and the next left soft key dismisses the notice.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("请输入内容！");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.type("八点可以吗");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(MessageDetailForm.class);
		Phone.waitForText("回复成功");
		// The reply is added at the end of the thread, after the last message.
		assertTrue(Phone.texts().indexOf("八点可以吗") > Phone.texts().indexOf("七点，老地方"));

		Phone.waitForScreen(MessageDetailForm.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MessageScreen.class);
		Phone.waitForText("共4条");
		// RIGHT switches from the inbox to the sent box, where the reply is listed.
		Phone.key(Phone.RIGHT);
		Phone.waitForText("八点可以吗");
		assertTrue(Phone.texts().indexOf("文件收到了吗？") >= 0);
	}

	@Test
	public void b_inboxPagesOlderThreads() throws Exception {
		// The array holds that account's uid and verify, which sendMessage uses.
		String[] lina = MessageNav.login("lina@example.com", "lina5678");
		for (int i = 1; i <= 20; i++) {
			MessageNav.sendMessage(lina, "10001", "第" + i + "条");
		}
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MessageCenter.class);
		MessageNav.openCentreRow(0);
		Phone.waitForScreen(MessageScreen.class);
		ScrollList inbox = (ScrollList) Phone.field(Phone.screen(), "inboxList");
		// Twenty new threads fill the first page, with the more link as the 21st row.
		MessageNav.waitForRows(inbox, 21);
		// The oldest thread, 一定到, no longer fits on the first page.
		assertTrue(Phone.texts().indexOf("第20条") >= 0 && Phone.texts().indexOf("一定到") < 0);
		Phone.focus(((AlbumCell) Phone.field(Phone.screen(), "moreInboxLink")).getItem(0));
		Phone.key(Phone.FIRE);
		// Loading the next page adds one row, the older thread.
		MessageNav.waitForRows(inbox, 22);
		assertTrue(Phone.texts().indexOf("一定到") >= 0);
	}
}
