package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * The stand-in server answers the program's own requests, sent through its RequestQueue.
 */
public class StandInTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		org.microemu.app.Headless.main(new String[0]);
	}

	/** Sends one request through the queue and returns its parsed reply. */
	private static ApiResponse send(String url, byte[] body, int code, final ApiResponse client, String boundary)
			throws Exception {
		final boolean[] done = new boolean[2];
		NetRequest request = new NetRequest(new NetListener() {
			public void onNetError(NetRequest r) {
				finish(false);
			}

			public int onNetResponse(NetRequest r) {
				// The queue clears the request after this returns: read it here.
				client.parse(r.data);
				finish(true);
				return 0;
			}

			private void finish(boolean replied) {
				synchronized (done) {
					done[0] = true;
					done[1] = replied;
					done.notifyAll();
				}
			}
		});
		request.requestMethod = 1;
		request.requestCode = code;
		request.url = url;
		request.postData = body;
		request.errorMessage = boundary;
		request.client = client;
		synchronized (done) {
			RequestQueue.getInstance().enqueue(request);
			done.wait(20000);
		}
		assertTrue("no reply to " + url, done[1]);
		return client;
	}

	@Test
	public void postedRecordShowsInTheNextFeedAndAWrongPasswordIsRefused() throws Exception {
		InputResult refused = (InputResult) send(KaixinApi.getLoginUrl("zhangwei@example.com", "wrong", false), null, 11,
				new InputResult(), null);
		assertTrue(refused.getRet() != 1);

		InputResult login = (InputResult) send(KaixinApi.getLoginUrl("zhangwei@example.com", "pass1234", false), null, 11,
				new InputResult(), null);
		assertEquals(1, login.getRet());
		String uid = login.getUid();
		String verify = login.getVerify();
		AppSettings.getInstance().setServerHost(verify);

		String boundary = KaixinApi.newBoundary();
		byte[] body = KaixinApi.buildPrivacyStatusRequest(uid, verify, 1, "今天天气不错", 0, null, boundary);
		String post = "http://api.sns.example/capi/rest.php?method=record.post&verify=" + verify
				+ "&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1";
		assertEquals(1, send(post, body, 201, new ApiResponse(), boundary).getRet());

		FeedItem feed = (FeedItem) send(KaixinApi.getPagedListUrl(uid, verify, 20, 0, 0, -1, 0, -1, "all", false), null,
				102, new FeedItem(), null);
		assertEquals(1, feed.getRet());
		int news = feed.getNews(0);
		int first = feed.getIntValue(news, 0);
		assertEquals("今天天气不错", feed.getIntro(first));
		assertEquals(Long.parseLong(uid), feed.getFuid(first));
	}
}
