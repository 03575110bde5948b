package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Assert;

/**
 * Test helper for the message and friend tests: the message centre's rows, a row's
 * operator buttons, and requests a test sends to the stand-in itself (as another user, or to read
 * back what reached it).
 */
final class MessageNav {

	/** From the home screen (news focused) opens the message centre's row (0 短消息 ... 6 通知). */
	static void openCentreRow(int row) {
		// The centre may already be open, as it is when a row screen was left with 返回. Otherwise
		// the centre is reached from home with UP then FIRE.
		if (!(Phone.screen() instanceof MessageCenter)) {
			Phone.waitForScreen(HomeScreen.class);
			Phone.key(Phone.UP);
			Phone.key(Phone.FIRE);
			Phone.waitForScreen(MessageCenter.class);
		}
		// Seven UP presses bring the focus to row 0 from any of the seven rows. The DOWN presses
		// then count from the top.
		for (int i = 0; i < 7; i++) {
			Phone.key(Phone.UP);
		}
		for (int i = 0; i < row; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	/** Waits until the screen's message popup closes by itself. */
	static void waitPopupGone() {
		Phone.waitFor("the message popup to close", new Phone.Condition() {
			public boolean holds() {
				Widget popup = (Widget) Phone.field(Phone.screen(), "dialogItem");
				// A popup that is absent or disabled both count as closed.
				return popup == null || !popup.isEnabled();
			}
		});
	}

	/** Waits until the list holds that many rows (a page and its "show more" row). */
	static void waitForRows(final ScrollList list, final int rows) {
		// The count in the message is taken once, when the wait starts, so a timeout shows where
		// the list began.
		Phone.waitFor(rows + " rows (has " + list.getItemCount() + " at the start)", new Phone.Condition() {
			public boolean holds() {
				// Only an exact count passes: a list that grew past it fails too.
				return list.getItemCount() == rows;
			}
		});
	}

	/** Moves the focus with the up key until it rests on the widget (Phone.focus goes down). */
	static void focusUp(Widget widget) {
		// At most 20 presses, then the assertion reports the widget that could not be reached.
		for (int i = 0; i < 20 && Phone.selected() != widget; i++) {
			Phone.key(Phone.UP);
		}
		Assert.assertSame(widget, Phone.selected());
	}

	/** Moves along an open row's buttons to the one labelled so and presses it. */
	static void press(String label) {
		// At most 8 moves. label.equals tolerates a selected widget whose text is null.
		for (int i = 0; i < 8 && !label.equals(Phone.field(Phone.selected(), "text")); i++) {
			Phone.key(Phone.RIGHT);
		}
		Assert.assertEquals(label, Phone.field(Phone.selected(), "text"));
		Phone.key(Phone.FIRE);
	}

	/** Sends a request to the stand-in (any host reaches it) and parses the reply. */
	static ApiResponse ask(String url, byte[] form, String boundary, ApiResponse parser) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Without a form this is a plain GET. With one it is a multipart POST, and the boundary
		// must be the one the form was built with.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			out.write(form);
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		// The parser is filled in place and returned, so callers cast the result to the type they
		// passed in.
		parser.parse(bytes.toByteArray());
		return parser;
	}

	/** Logs another user in at the stand-in: {uid, verify}. */
	static String[] login(String email, String password) throws Exception {
		// A ret of 1 is the only accepted answer; anything else fails the calling test.
		InputResult r = (InputResult) ask(KaixinApi.getLoginUrl(email, password, false), null, null, new InputResult());
		Assert.assertEquals(1, r.getRet());
		// The order is uid then verify; sendMessage reads user[0] and user[1] in that order.
		return new String[] { r.getUid(), r.getVerify() };
	}

	/** Posts a short message as that user (touid a comma list, or mid for a reply). */
	static void sendMessage(String[] user, String touid, String text) throws Exception {
		String boundary = KaixinApi.newBoundary();
		byte[] form = KaixinApi.buildSendMessageRequest(user[0], user[1], touid, null, text, boundary);
		Assert.assertEquals(1, ask(KaixinApi.getPostMessageUrl(user[1]), form, boundary, new ApiResponse()).getRet());
	}

	/** The newest row of the program user's sent box at the stand-in (title = recipient, content = text, messageId = mid). */
	static PageData lastSent() throws Exception {
		Kaixin.Midlet.AppSettings settings = Kaixin.Midlet.AppSettings.getInstance();
		// The uid and verify come from the phone's settings, so this reads the sent box of whoever
		// is logged in on the phone.
		ConversationBinder sent = (ConversationBinder) ask("http://api.example/msg/sendbox.php?&uid=" + settings.getUid()
				+ "&verify=" + settings.getVerify() + "&rt=apple_bin", null, null, new ConversationBinder(7));
		// The count has to be loaded before bindItem can fill row 0.
		sent.loadCount();
		PageData row = new PageData();
		sent.bindItem(0, row);
		return row;
	}
}
