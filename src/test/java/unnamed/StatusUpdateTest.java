/*
 * Posts a status from the user's own home page. It first leaves an empty post refused and a typed
 * draft cancelled, then reopens the composer and expects the draft to be restored. It posts that
 * draft and refreshes to check that the server returns it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Writing a record, the home page's part: 更新状态 (207) on one's own HomePage; the draft is kept
 * when cancelled.
 */
public class StatusUpdateTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE); // 我的档案
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("第一次用手机客户端发记录");
	}

	private static void compose() {
		Phone.key(Phone.UP);
		// UP reaches the header row, and FIRE opens its menu.
		Phone.key(Phone.FIRE); // the header
		Phone.press("更新状态");
		Phone.waitForScreen(ComposeScreen.class);
	}

	@Test
	public void statusIsPostedAfterACancelledDraft() {
		compose();
		// Posting with nothing typed is refused.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("请输入内容！");
		Phone.key(Phone.FIRE);
		Phone.type("在写测试");
		Phone.key(Phone.RIGHT_SOFT); // 取消
		Phone.waitForScreen(HomePage.class);

		compose();
		// The cancelled text is still in the composer.
		Phone.waitForText("在写测试");
		Phone.key(Phone.LEFT_SOFT); // 发布
		Phone.waitForScreen(HomePage.class);
		// The page shows this notice until it is refreshed.
		Phone.waitForText("更新了状态");

		Phone.key(Phone.LEFT_SOFT);
		Phone.press("1.刷新"); // read back from the server
		Phone.waitFor("the new status in the header and the records", new Phone.Condition() {
			public boolean holds() {
				String texts = Phone.texts();
				int first = texts.indexOf("在写测试");
				// After the refresh, the status appears twice, in the header and in the records,
				// and the notice is gone.
				return first >= 0 && texts.indexOf("在写测试", first + 1) > 0 && texts.indexOf("更新了状态") < 0;
			}
		});
		// The earlier status is no longer shown.
		assertTrue(Phone.texts().indexOf("今天天气不错，出去走走") < 0);
	}
}
