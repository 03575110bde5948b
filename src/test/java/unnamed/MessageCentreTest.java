package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.KXMidlet;

/**
 * The message centre lists the six kinds of Config.messageTypes with their unread counts
 * (from the notice poll) and a row for the notice tabs; each row opens its list, and a list once
 * read loses its count at the next poll.
 */
public class MessageCentreTest {

	@BeforeClass
	public static void start() throws Exception {
		// The unread counts come only from a poll, so the count is set to 300 to poll on the next
		// tick rather than after 300 ticks. The feed is awaited first, as the user would wait for
		// it.
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		NoticesTest.waitForFeed();
		NoticesTest.tickTo300();
		// Each row shows its count only after a poll has answered, so this waits for a nonzero
		// unread total.
		Phone.waitFor("the notice poll", new Phone.Condition() {
			public boolean holds() {
				return KXMidlet.getInstance().getUnreadTotal() > 0;
			}
		});
	}

	/** Opens the row'th row of the message centre and waits for the screen it opens to load. */
	static BaseScreen openRow(MessageCenter centre, int row) {
		ScrollList rows = (ScrollList) Phone.field(centre, "itemList");
		// At most 10 presses, each one toward the wanted row. A row that cannot be reached then
		// fails the assertion below instead of looping forever.
		for (int i = 0; i < 10 && rows.getSelectedIndex() != row; i++) {
			Phone.key(rows.getSelectedIndex() < row ? Phone.DOWN : Phone.UP);
		}
		assertEquals(row, rows.getSelectedIndex());
		Phone.key(Phone.FIRE);
		Phone.waitFor("row " + row + " to open", new Phone.Condition() {
			public boolean holds() {
				// Waiting for the screen to change must come first. waitForLoad alone would pass
				// at once on the already loaded centre.
				return !(Phone.screen() instanceof MessageCenter);
			}
		});
		Phone.waitForLoad();
		return Phone.screen();
	}

	@Test
	public void showsTheKindsWithTheirCountsAndOpensEachList() throws Exception {
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE); // 消息中心, above 新鲜事 on the home screen
		Phone.waitForScreen(MessageCenter.class);
		MessageCenter centre = (MessageCenter) Phone.screen();
		// The counts add up to 2+2+2+2+1+1 = 10, the unread total that NoticesTest expects for the
		// six kinds.
		String[] unread = { "短消息(2)", "系统消息(2)", "评论(2)", "评论回复(2)", "留言(1)", "留言回复(1)",
				"通知(2) @提到我(1) 转发(1)" };
		for (int i = 0; i < unread.length; i++) {
			Phone.waitForText(unread[i]);
		}

		// Row 0 opens a MessageScreen, not a MessageListScreen, so the loop below starts at row 1.
		assertTrue(openRow(centre, 0) instanceof MessageScreen);
		Phone.key(Phone.RIGHT_SOFT); // 返回
		for (int kind = 1; kind <= 5; kind++) {
			Phone.waitForScreen(MessageCenter.class);
			BaseScreen list = openRow(centre, kind);
			assertTrue(list instanceof MessageListScreen);
			// Phone.field returns an int field boxed, so it is compared with an Integer. Each of
			// rows 1 to 5 must open the list whose messageType equals the row index.
			assertEquals(new Integer(kind), Phone.field(list, "messageType"));
			Phone.waitForText(Config.messageTypes[kind]);
			Phone.key(Phone.RIGHT_SOFT);
		}
		Phone.waitForScreen(MessageCenter.class);
		BaseScreen notices = openRow(centre, 6);
		assertTrue(notices instanceof SystemMessagePage);
		TabBar tabs = (TabBar) Phone.field(notices, "tabBar");
		// Only tabs 1 and 2 carry a count here.
		assertEquals("@提到我(1)", tabs.getItem(1).getText());
		assertEquals("转发(1)", tabs.getItem(2).getText());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(MessageCenter.class);

		// what was read has no count at the next poll; the centre soft key is the clock again
		NoticesTest.tickTo300();
		// texts() ends every text with a newline. So "短消息\n" matches only a label with no count
		// after it, and "短消息(2)" no longer matches. 通知 loses its count while the @提到我 and 转发
		// counts stay.
		String[] read = { "短消息\n", "系统消息\n", "评论\n", "评论回复\n", "留言\n", "留言回复\n", "通知 @提到我(1) 转发(1)" };
		for (int i = 0; i < read.length; i++) {
			Phone.waitForText(read[i]);
		}
		// With nothing left unread, the centre soft key is the left command again.
		assertSame(centre.getLeftCommand(), centre.menuBar.getCenterButton());
	}
}
