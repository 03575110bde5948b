package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Kaixin.Midlet.AppSettings;

/**
 * Albums and photos, from a home page's album button to the big photo.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlbumTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	/** Reads a stand-in reply through the program's own parser. */
	static void query(String path, ApiResponse parser) throws Exception {
		AppSettings s = AppSettings.getInstance();
		// Uses the same uid and verify as the logged-in app, read from its own settings.
		java.io.InputStream in = new java.net.URL("http://api.example" + path + "&uid=" + s.getUid() + "&verify="
				+ s.getVerify() + "&rt=apple_bin").openStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Reads one byte at a time until the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		parser.parse(out.toByteArray());
	}

	/** Waits until the photo grid shows as many thumbnails. */
	static void thumbnails(final int n) {
		Phone.waitFor(n + " thumbnails", new Phone.Condition() {
			public boolean holds() {
				// Reads the current screen's itemList field by name. Its size is the number of
				// thumbnails shown.
				return ((java.util.Vector) Phone.field(Phone.screen(), "itemList")).size() == n;
			}
		});
	}

	/** Waits until the viewer shows its photo (the spinner gone, 选项 back on the bar). */
	static void shown() {
		Phone.waitFor("the photo", new Phone.Condition() {
			public boolean holds() {
				return ((Widget) Phone.field(Phone.screen(), "actionButton")).isEnabled();
			}
		});
	}

	/** Waits for the tip that closes by itself, and for it to close. */
	static void tip(String text) {
		Phone.waitForText(text);
		Phone.waitFor("the tip to close", new Phone.Condition() {
			public boolean holds() {
				Widget tip = (Widget) Phone.field(Phone.screen(), "dialogItem");
				// A null or disabled dialog counts as closed.
				return tip == null || !tip.isEnabled();
			}
		});
	}

	private static void back(Class to) {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(to);
	}

	/**
	 * The a_ to d_ prefixes make the fixed name order run the tests in that sequence. Each test
	 * goes back home first.
	 */
	@Test
	public void a_ownAlbumPhotosPagingSaveAndComment() throws Exception {
		myAlbums();
		Phone.waitForText("手机相册(2)");
		Phone.press("旅行(3)");
		Phone.waitForScreen(ProfileFeedScreen.class);
		Phone.waitForText("旅行(3)");
		thumbnails(3);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.waitForText("1/3");
		Phone.waitForText("古镇");
		Phone.key(Phone.RIGHT);
		Phone.waitForText("2/3");
		Phone.waitForText("日落");
		shown();

		Phone.key(Phone.LEFT_SOFT);
		Phone.press("2.保存至手机 ");
		tip("图片保存成功！");
		// The saved file appears in MicroEmulator's file system under the user's home folder. Its
		// name carries 3112, the same id the comment query below uses.
		File saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/3112_240x320.png");
		assertTrue(saved.getPath(), saved.length() > 0);
		// openFiles must be back at 0 after the save.
		assertEquals(0, SharePhotoTest.openFiles());
		Phone.key(Phone.LEFT_SOFT);
		// Saving the same photo a second time must show a different message.
		Phone.press("2.保存至手机 ");
		Phone.waitForText("图片已存在！");
		Phone.key(Phone.LEFT_SOFT);

		Phone.waitForScreen(ImageViewScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.press("1.评论 ");
		Phone.waitForScreen(ComposeScreen.class);
		Phone.key(Phone.FIRE);
		Phone.type("落日真美");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("评论成功");
		CommentList comments = new CommentList();
		// The posted comment is read back from the server through the app's own parser.
		query("/comment/app.php?&id=3112", comments);
		assertEquals("落日真美", ((Comment) comments.getComments().elementAt(0)).content);
	}

	@Test
	public void b_friendsAlbumsAskThePassword() {
		friendsAlbums("李娜", "周末爬山去！");
		Phone.waitForText("她的照片专辑");

		Phone.press("好友可见(2)");
		Phone.waitForScreen(ProfileFeedScreen.class);
		thumbnails(2);
		back(AlbumPage.class);

		Phone.press("私密相册(2)");
		// A wrong password comes first; the right one is entered after the error dialog is closed.
		Phone.type("4321");
		Phone.waitForScreen(PopupDialog.class);
		Phone.waitForText("密码错误");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(AlbumPage.class);
		Phone.press("私密相册(2)");
		Phone.type("1234");
		Phone.waitForScreen(ProfileFeedScreen.class);
		Phone.waitForText("私密相册(2)");
		thumbnails(2);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.waitForText("秘密二");
	}

	/** 陈静 has 41 albums: the third page holds the last. */
	@Test
	public void c_everyPageOfALongAlbumListFollowsTheLast() {
		friendsAlbums("陈静", "读书中");
		Phone.press("查看更多");
		Phone.waitForText("书摘 第21本(0)");
		Phone.press("查看更多");
		Phone.waitForText("书摘 第1本(0)");
	}

	/** The record's second photo is missing on the stand-in (404). */
	@Test
	public void d_aPhotoThatFailedIsAskedForAgain() {
		home();
		Phone.key(Phone.FIRE); // 好友动态
		Phone.press("周末去香山爬山了，风景很好！");
		Phone.press("查看大图");
		Phone.waitForScreen(ImageViewScreen.class);
		shown();
		Phone.key(Phone.RIGHT);
		Phone.waitForText("下载图片失败");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(ImageViewScreen.class);
		// Moving away and back asks for the failed photo again, and the request must fail again.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.RIGHT);
		Phone.waitForText("下载图片失败");
	}

	/** Opens a friend's albums: 好友, the friend, the friend's home page, then the album button. */
	static void friendsAlbums(String name, String state) {
		home();
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(FriendListScreen.class);
		Phone.press(name);
		Phone.press(name + "的首页");
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText(state);
		Phone.key(Phone.FIRE);
		Phone.press(name + "的相册");
		Phone.waitForScreen(AlbumPage.class);
	}

	/** Opens the user's own albums from the home screen: 我的档案, then 我的相册. */
	static void myAlbums() {
		home();
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(HomePage.class);
		Phone.waitForText("张伟");
		Phone.key(Phone.FIRE);
		Phone.press("我的相册");
		Phone.waitForScreen(AlbumPage.class);
	}

	/** Goes back to the home screen with the back key. */
	static void home() {
		// At most 8 back presses, 300 ms apart, before the home screen must be showing.
		for (int i = 0; i < 8 && !(Phone.screen() instanceof HomeScreen); i++) {
			Phone.key(Phone.RIGHT_SOFT);
			Phone.sleep(300);
		}
		Phone.waitForScreen(HomeScreen.class);
	}
}
