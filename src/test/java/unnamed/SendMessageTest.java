/*
 * Composes a short message to friends picked from the friend list. The tests run in name order
 * because b_ starts on the friend list screen that a_ leaves behind. a_ first sends with no text
 * and is refused. It then adds a second recipient, sends, and reads the thread back from the API
 * to check who took part. b_ checks that re-picking a chosen friend adds nothing and that removing
 * the last recipient blocks sending.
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
 * 发短消息 (ComposeMessageScreen), recipients picked from the friend list: the message is
 * posted (203) to the chosen friends; no recipient or no text is refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendMessageTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(FriendListScreen.class);
	}

	/** 发短消息 on the first friend of the list (陈静). */
	private static void composeToFirstFriend() {
		Phone.waitForText("陈静");
		Phone.key(Phone.FIRE);
		MessageNav.press("发短消息");
		Phone.waitForScreen(ComposeMessageScreen.class);
		Phone.waitForText("已添加1位好友");
	}

	/** Types the message body and chooses 选项 1.发送. */
	private static void send(String text) {
		// A null text skips typing, so the empty-body check is what the send meets.
		if (text != null) {
			Phone.focus((Widget) Phone.field(Phone.screen(), "messageInput"));
			// FIRE on the focused input opens it for typing.
			Phone.key(Phone.FIRE);
			Phone.type(text);
		}
		// The left soft key opens the options menu, and FIRE picks its first entry once 1.发送
		// shows.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("1.发送");
		Phone.key(Phone.FIRE);
	}

	@Test
	public void a_postsToTheChosenFriends() throws Exception {
		composeToFirstFriend();
		send(null);
		Phone.waitForText("短消息内容不能为空！");

		MessageNav.focusUp((Widget) Phone.field(Phone.screen(), "recipientPicker"));
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(FriendListScreen.class);
		Phone.waitForText("选择联系人");
		Phone.waitForText("李娜");
		// DOWN moves past the first friend, who is already chosen, to 李娜.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ComposeMessageScreen.class);
		Phone.waitForText("已添加2位好友");

		send("周末一起爬山吧");
		Phone.waitForScreen(FriendListScreen.class);
		Phone.waitForText("发送成功");

		PageData row = MessageNav.lastSent();
		assertEquals("周末一起爬山吧", row.content);
		AppSettings settings = AppSettings.getInstance();
		// This query carries the phone's own session, so the thread is read as the sender.
		String query = "&uid=" + settings.getUid() + "&verify=" + settings.getVerify() + "&rt=apple_bin";
		MessageList thread = (MessageList) MessageNav.ask("http://api.example/msg/view.php?" + query + "&mid=" + row.messageId,
				null, null, new MessageList(7));
		String title = thread.getChatTitle();
		// The title must name both recipients and count three people, the two recipients plus the
		// sender.
		assertTrue(title, title.indexOf("陈静") >= 0 && title.indexOf("李娜") >= 0 && title.indexOf("3人") > 0);
	}

	@Test
	public void b_refusesAMessageWithoutRecipient() {
		composeToFirstFriend();
		// a friend already chosen is not added twice
		MessageNav.focusUp((Widget) Phone.field(Phone.screen(), "recipientPicker"));
		Phone.key(Phone.FIRE);
		Phone.waitForText("选择联系人");
		Phone.waitForText("陈静");
		// Picking 陈静 again must leave the count at one.
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ComposeMessageScreen.class);
		assertEquals(1, ((FriendPicker) Phone.field(Phone.screen(), "friendPicker")).getSelectedFriends().size());
		// pressing a recipient takes it off the list
		Phone.focus((Widget) ((FriendPicker) Phone.field(Phone.screen(), "friendPicker")).getSelectedFriends().elementAt(0));
		// FIRE on a chosen recipient removes it, so the 已添加 counter disappears.
		Phone.key(Phone.FIRE);
		assertTrue(Phone.texts().indexOf("已添加") < 0);
		send("没有收件人");
		Phone.waitForText("请选择收件人！");
		// The refusal popup is waited out first, so the right soft key reaches the compose screen
		// and asks to cancel.
		MessageNav.waitPopupGone();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForText("你确认要取消吗？");
		// The left soft key confirms the cancel and returns to the friend list.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(FriendListScreen.class);
	}
}
