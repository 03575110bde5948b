/*
 * Writes test files into the emulator's c: drive: a small PNG, a text file, an oversized JPEG and
 * a JPEG of three bytes. It then uploads from the file picker into an album. The tests run in name
 * order. a_ checks that the text file is hidden and the oversized file is refused without leaving
 * a file connection open, then uploads the PNG with a new title into the album 旅行, whose count
 * grows from 3 to 4. b_ checks that an unreadable picture is refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;

/**
 * Sharing a picture from the phone's files into an album.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SharePhotoTest {
	/**
	 * The emulator's root of the c: drive, which the picker lists as c/.
	 */
	private static File folder;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		// A blank 100 by 80 image, which the upload page reports as 分辨率:100*80.
		ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "sea.png"));
		new FileOutputStream(new File(folder, "notes.txt")).close();
		FileOutputStream big = new FileOutputStream(new File(folder, "big.jpg"));
		// 310 KB is over the 300K limit that the picker enforces.
		big.write(new byte[310 * 1024]);
		big.close();
		FileOutputStream broken = new FileOutputStream(new File(folder, "broken.jpg"));
		// Three bytes that no image decoder accepts, so the upload is refused.
		broken.write(new byte[] { 1, 2, 3 });
		broken.close();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	@Test
	public void a_uploadsAPictureFromFilesIntoTheChosenAlbum() {
		Phone.key(Phone.UP);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(SharePhotoPage.class);
		Phone.press("本地上传");
		Phone.waitForScreen(FilePickerScreen.class);
		Phone.waitForText("e/");
		Phone.press("c/");
		Phone.waitForText("sea.png");
		assertEquals(-1, Phone.texts().indexOf("notes.txt"));

		Phone.press("big.jpg");
		Phone.waitForText("文件大小超过300K");
		// The refused file must not leave its connection open.
		assertEquals(0, openFiles());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(FilePickerScreen.class);

		Phone.press("sea.png");
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.waitForText("sea.png");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(PhotoUploadPage.class);
		Phone.waitForText("分辨率:100*80");
		Phone.press("手机相册");
		Phone.waitForScreen(AlbumPage.class);
		Phone.press("旅行(3)");
		Phone.waitForScreen(PhotoUploadPage.class);
		Phone.waitForText("旅行");
		// The title field shows the file name without its extension, and the test replaces it with
		// 海浪.
		Phone.press("sea");
		Phone.type("海浪");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("上传成功！");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(SharePhotoPage.class);

		AlbumTest.myAlbums();
		Phone.press("旅行(4)");
		AlbumTest.thumbnails(4);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.waitForText("海浪");
	}

	/** The phone's file connections still open (MicroEmulator keeps a list of them). */
	static int openFiles() {
		// The emulator's file connection implementation for c: is read by reflection, and the size
		// of its list of open connections is returned.
		return ((java.util.List) Phone.field(ImplFactory.getCGFImplementation("file:///c/"), "openConnection")).size();
	}

	@Test
	public void b_refusesABrokenPicture() throws Exception {
		// a_ ends on the share page, so the test goes home before navigating again.
		AlbumTest.home();
		Phone.key(Phone.UP);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.press("本地上传");
		Phone.press("c/");
		Phone.waitForText("sea.png");
		// Inside c/, the c/ row leads back to the root, where e/ shows, and the next press enters
		// c/ again.
		Phone.press("c/");
		Phone.waitForText("e/");
		Phone.press("c/");
		Phone.press("broken.jpg");
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.waitForText("broken.jpg");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("无法上传该图片！");
		// Dismissing the refusal returns to the image view, and the right soft key from there goes
		// back to the picker.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(ImageViewScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(FilePickerScreen.class);
	}
}
