/*
 * Exercises the record composer and the forward composer through key presses, in name order so
 * that later tests find the records earlier ones posted. The class setup copies a bundled PNG into
 * the emulator's c/ file root, so the file picker has a picture to choose. compose opens the
 * composer from the home input box, and button moves focus to a composer button by id.
 * openFeedRecord refreshes the feed and selects a record, and editorText reads the editor to check
 * what faces and friend tags inserted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Writing a record (201) from the home screen's text box, with a face, an @friend, a
 * snapshot or a picture from the files; forwarding (209) from the feed; drafts kept when cancelled.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComposeTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		InputStream in = ComposeTest.class.getResourceAsStream("/Login/Logo.png");
		FileOutputStream out = new FileOutputStream(new File(System.getProperty("user.home"),
				".microemulator/filesystem/c/pic.png"));
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		out.close();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	private static void compose() {
		Phone.focus((Widget) Phone.field(Phone.screen(), "inputBox"));
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ComposeScreen.class);
	}

	private static String editorText() {
		return ((ContentListPanel) Phone.field(Phone.screen(), "editor")).getText();
	}

	/** Presses the composer's button with the id (142 face, 143 picture, 144 snapshot, 145 friend). */
	private static void button(int id) {
		// While the selection still has id 133, DOWN is pressed at most ten times so that focus
		// can reach the button row.
		for (int i = 0; i < 10 && Phone.selected().getId() == 133; i++) {
			Phone.key(Phone.DOWN); // a long text scrolls first
		}
		// RIGHT is then pressed at most five times along the row until the wanted id is selected.
		// If that id is not reached, FIRE presses whatever is selected.
		for (int i = 0; i < 5 && Phone.selected().getId() != id; i++) {
			Phone.key(Phone.RIGHT);
		}
		Phone.key(Phone.FIRE);
	}

	private static void openFeedRecord(String text) {
		Phone.key(Phone.FIRE); // 好友动态
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		// Refreshing first makes records posted by earlier steps appear before one is pressed by
		// its text.
		Phone.press("1.刷新");
		Phone.press(text);
	}

	/** The selected record offers its picture; 取消 closes it, 返回 leaves the feed. */
	private static void assertPictureAndGoHome() {
		Phone.waitForText("查看大图");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(HomeScreen.class);
	}

	@Test
	public void a_recordWithFaceFriendAndSnapshot() {
		compose();
		Phone.key(Phone.LEFT_SOFT); // 发表
		Phone.waitForText("请输入内容！");
		Phone.key(Phone.FIRE);
		Phone.type("周末愉快");
		button(142);
		Phone.waitForScreen(AddEmoticonScreen.class);
		Phone.key(Phone.LEFT_SOFT); // the first face
		Phone.waitForScreen(ComposeScreen.class);
		button(145);
		Phone.waitForScreen(FriendListScreen.class);
		Phone.press("陈静");
		Phone.waitForScreen(ComposeScreen.class);
		// The face goes in as (#开心), and the friend goes in as @ with the id, then the name in
		// (#...#), both after the typed text.
		assertEquals("周末愉快(#开心)@10005(#陈静#)", editorText());
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.type("周末愉快(#开心)@10005(#陈静#)好"); // one character after the @friend
		button(144);
		Phone.waitForScreen(CameraScreen.class);
		Phone.key(Phone.LEFT_SOFT); // 拍照
		Phone.waitForScreen(PhotoUploadPage.class);
		Phone.key(Phone.LEFT_SOFT); // 选择
		Phone.waitForScreen(ComposeScreen.class);
		button(143);
		// With the snapshot attached, the picture button only reports that one photo is the limit.
		Phone.waitForText("最多可选择一张照片");
		Phone.key(Phone.LEFT_SOFT); // 发表
		Phone.waitForScreen(HomeScreen.class);
		Phone.waitForText("发布成功");

		openFeedRecord("周末愉快"); // the face shows as its image
		Phone.waitForText("陈静的首页");
		// The character typed after the friend link shows on a line of its own.
		Phone.waitForText("\n好\n");
		assertPictureAndGoHome();
	}

	@Test
	public void b_draftKeptThenPostedWithPicture() {
		compose();
		Phone.key(Phone.FIRE);
		Phone.type("草稿");
		Phone.key(Phone.RIGHT_SOFT); // 取消
		Phone.waitForScreen(HomeScreen.class);
		compose();
		// The cancelled text comes back as a draft, while after a successful post the editor opens
		// empty.
		assertEquals("草稿", editorText());
		button(143);
		Phone.waitForScreen(FilePickerScreen.class);
		// This is the file copied by the class setup.
		Phone.press("c/");
		Phone.press("pic.png");
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.key(Phone.LEFT_SOFT); // 选择
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.LEFT_SOFT); // 发表
		Phone.waitForText("发布成功");
		compose();
		assertEquals("", editorText());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(HomeScreen.class);

		openFeedRecord("草稿");
		assertPictureAndGoHome();
	}

	@Test
	public void c_forwardKeepsItsDraftAndShowsInFeed() {
		openFeedRecord("周末去香山爬山了，风景很好！");
		Phone.press("转发");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.type("一起去");
		Phone.key(Phone.RIGHT_SOFT); // 取消
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.press("周末去香山爬山了，风景很好！");
		Phone.press("转发");
		Phone.waitForScreen(ComposeScreen.class);
		// The forward keeps its own draft, which comes back when the same record is forwarded
		// again.
		assertEquals("一起去", editorText());
		Phone.key(Phone.LEFT_SOFT); // 提交
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.waitForText("发布成功");
		Phone.key(Phone.LEFT_SOFT);
		Phone.press("1.刷新");
		// The feed shows the forward's own text, a ‖ line, and then the original author and text.
		Phone.waitForText("一起去\n‖\n李娜\n：周末去香山爬山了，风景很好！");
	}

	@Test
	public void d_longForwardRefusesAFaceAndIsSent() {
		// Appending one character at a time until the length reaches 140 fills the limit exactly,
		// so the face is refused.
		StringBuffer text = new StringBuffer();
		while (text.length() < 140) {
			text.append("长");
		}
		Phone.press("本周新歌推荐：《小幸运》，你听了吗？");
		Phone.press("转发");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.type(text.toString());
		button(142);
		Phone.waitForScreen(AddEmoticonScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("最多输入140个字，表情无法添加");
		assertEquals(text.toString(), editorText());
		// A friend is then added to the full text, and the forward is still sent.
		button(145);
		Phone.waitForScreen(FriendListScreen.class);
		Phone.press("陈静");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.LEFT_SOFT); // 提交
		Phone.waitForScreen(NewsFeedScreen.class);
		Phone.waitForText("发布成功");
	}
}
