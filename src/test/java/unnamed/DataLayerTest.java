/*
 * Unit-checks the binary reply format and the request builders without the UI. ReplyTable encodes
 * keyed values into bytes that InputResult, FeedItem and BinaryResource parse back. The tests cut
 * or pad those bytes to show that a reply must be consumed exactly. KaixinApi's URL builders, URL
 * encoder and multipart form builders are checked by substring against known fragments, and
 * PasswordEncoder's digest is checked against the JDK's MD5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The reply format, a parser over nested arrays, and the request builders.
 */
public class DataLayerTest {

	@Test
	public void replyTableIsCheckedBeforeUse() {
		byte[] reply = new ReplyTable().put("ret", 1).put("msg", "好").put("uid", 12345678901L).toBytes();
		InputResult result = new InputResult();
		result.parse(reply);
		assertEquals(1, result.getRet());
		assertEquals("好", result.getMessage());
		assertEquals("12345678901", result.getUid());

		// Dropping the last byte or adding one makes BinaryResource.parse return null, and
		// InputResult then reports ret -1 instead of the encoded 1.
		byte[] truncated = new byte[reply.length - 1];
		System.arraycopy(reply, 0, truncated, 0, truncated.length);
		assertNull(BinaryResource.parse(truncated));
		byte[] trailing = new byte[reply.length + 1];
		System.arraycopy(reply, 0, trailing, 0, reply.length);
		assertNull(BinaryResource.parse(trailing));
		result.parse(trailing);
		assertEquals(-1, result.getRet());

		byte[] text = new ReplyTable().put("msg", "好").toBytes();
		// Cutting four bytes off the end of a one-entry table is refused too.
		byte[] keyOnly = new byte[text.length - 4];
		System.arraycopy(text, 0, keyOnly, 0, keyOnly.length);
		assertNull(BinaryResource.parse(keyOnly));
	}

	@Test
	public void tableAtTheEndOfTheReplyCanBeCopied() {
		ReplyTable news = ReplyTable.array(new ReplyTable[] { new ReplyTable().put("id", 9L) });
		FeedItem feed = new FeedItem();
		byte[] reply = new ReplyTable().put("ret", 1).put("news", news).toBytes();
		feed.parse(reply);
		// The news array sits last in the reply, so copying it out checks that the copy reaches
		// the reply's final byte. Its length must match the array encoded alone.
		byte[] blob = feed.getBlob(feed.getNews(0));
		assertNotNull(blob);
		assertEquals(news.toBytes().length, blob.length);
	}

	@Test
	public void requestBuilders() throws Exception {
		String login = KaixinApi.getLoginUrl("a@b.c", "pw", false);
		// With false the URL carries the digest of the password plus the salt, and with true the
		// given digest is passed through as is.
		String digest = PasswordEncoder.getInstance().digest("pw" + KaixinApi.PASSWORD_SALT);
		assertTrue(login, login.indexOf("/login/login.php?&email=a@b.c&password=" + digest + "&") > 0);
		assertTrue(KaixinApi.getLoginUrl("a@b.c", digest, true).indexOf("&password=" + digest + "&") > 0);
		byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest("密码".getBytes());
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < md5.length; i++) {
			// Adding 256 and dropping the first hex digit pads each byte to two digits: 0x0a gives
			// 266, which is 10a, then 0a.
			hex.append(Integer.toHexString(256 + (md5[i] & 255)).substring(1));
		}
		assertEquals(hex.toString(), PasswordEncoder.getInstance().digest("密码"));

		// The fragment is contiguous, so of the numeric arguments only 20, 1200 and 7 appear (as
		// n, before and fuid), and nothing is added between them.
		String feed = KaixinApi.getPagedListUrl("5", "v", 20, 0, 0, 1200, 0, 7, "all", false);
		assertTrue(feed, feed.indexOf("/kxapi/home/index_kx.php?&uid=5&verify=v&n=20&before=1200&fuid=7&flag=all&format=1") > 0);
		assertTrue(KaixinApi.getVoteDetailUrl("5", "v", 3L).indexOf("&verify=v&vid=3") > 0);
		assertTrue(KaixinApi.getPhotoListUrl("5", "v", 0, 2, "7", "").indexOf("&verify=v&n=999&start=0") > 0);

		// Non-ASCII text goes as UTF-8 percent escapes and a space as %20 rather than +, and
		// reserved characters and the newline are escaped too.
		assertEquals("%E4%BD%A0%E5%A5%BD%20a%2Bb%3Dc%2Fd%26%7B%7D%0A", KaixinApi.urlEncode("你好 a+b=c/d&{}\n"));

		String boundary = KaixinApi.newBoundary();
		String body = new String(KaixinApi.buildSendMessageRequest("5", "v", "7", null, "你好", boundary), "UTF-8");
		// Each part opens with a newline, two dashes and the boundary, and the body ends with the
		// boundary, two dashes and CRLF.
		assertTrue(body, body.indexOf("\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"touid\"\r\n\r\n7") >= 0);
		assertTrue(body.indexOf("name=\"msgcont\"\r\n\r\n你好") > 0);
		assertTrue(body.endsWith("\n--" + boundary + "--\r\n"));
		String comment = new String(KaixinApi.buildTypedPostRequest("5", "v", 1, "99", "7", "c", false, boundary));
		assertTrue(comment.indexOf("name=\"id\"\r\n\r\n99") > 0);
	}
}
