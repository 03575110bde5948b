package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A diary from the home screen's 日记 button: empty fields refused, a face added to the
 * content, the draft kept on cancel, then posted (202) and shown in the feed.
 */
public class DiaryTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	private static void open() {
		// LEFT from newsTab reaches 日记, so this relies on the home buttons' order.
		Phone.focus((Widget) Phone.field(HomeScreen.getInstance(), "newsTab"));
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE); // 日记
		Phone.waitForScreen(DiaryEditScreen.class);
	}

	private static void publishRefused(String message) {
		Phone.key(Phone.LEFT_SOFT); // 选项
		Phone.press("1.发表");
		Phone.waitForText(message);
		Phone.key(Phone.LEFT_SOFT); // 确定
		Phone.waitForScreen(DiaryEditScreen.class);
	}

	private static void cancel(int answer) {
		Phone.key(Phone.RIGHT_SOFT); // 取消
		Phone.waitForText("是否保存为日记草稿");
		Phone.key(answer); // 是 / 否
		Phone.waitForScreen(HomeScreen.class);
	}

	@Test
	public void refusedUntilFilledKeptAsDraftThenPosted() {
		open();
		// The title is checked before the content, and each refusal returns to the editor.
		publishRefused("日记标题不能为空！");
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.type("春游");
		publishRefused("日记内容不能为空！");
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.type("今天去了颐和园");
		Phone.key(Phone.LEFT_SOFT);
		Phone.press("2.添加表情");
		Phone.waitForScreen(AddEmoticonScreen.class);
		Phone.key(Phone.LEFT_SOFT); // the first face
		Phone.waitForScreen(DiaryEditScreen.class);
		// The face is appended to the end of the content.
		assertEquals("今天去了颐和园(#大笑)", Phone.field(Phone.screen(), "diaryContent"));
		// 是 keeps both fields as the draft for the next open.
		cancel(Phone.LEFT_SOFT);

		open();
		Phone.waitForText("春游");
		Phone.waitForText("今天去了颐和园");
		Phone.key(Phone.LEFT_SOFT);
		Phone.press("1.发表");
		Phone.waitForScreen(HomeScreen.class);
		Phone.waitForText("日记发表成功！");

		open();
		// A posted diary clears the draft.
		assertTrue(Phone.texts().indexOf("春游") < 0);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.type("不要的草稿");
		// 否 discards the text, so the next 取消 has nothing to ask about.
		cancel(Phone.RIGHT_SOFT);
		open();
		assertTrue(Phone.texts().indexOf("不要的草稿") < 0);
		Phone.key(Phone.RIGHT_SOFT); // nothing to keep: leaves at once
		Phone.waitForScreen(HomeScreen.class);

		Phone.focus((Widget) Phone.field(HomeScreen.getInstance(), "newsTab"));
		Phone.key(Phone.FIRE); // 好友动态
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.press("1.刷新");
		// The feed shows a diary as 发表了日记《title》 followed by its content.
		Phone.waitForText("发表了日记《春游》");
		Phone.waitForText("今天去了颐和园");
	}
}
