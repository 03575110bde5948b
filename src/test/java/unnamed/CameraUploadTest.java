/*
 * Drives the camera upload flow end to end: a snapshot is taken, retaken, uploaded, and then
 * counted in the album of phone photos. The snap helper is the step shared by each shot, and it
 * always ends on the photo upload page at 320*240.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sharing a snapshot from the camera (the camera stand-in of stubs/java).
 */
public class CameraUploadTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	private static void snap() {
		// The left soft key is pressed only once the screen's previewing flag is true, so the shot
		// is not requested before the preview runs.
		Phone.waitForScreen(CameraScreen.class);
		Phone.waitFor("the camera preview", new Phone.Condition() {
			public boolean holds() {
				return Boolean.TRUE.equals(Phone.field(Phone.screen(), "previewing"));
			}
		});
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(PhotoUploadPage.class);
		Phone.waitForText("分辨率:320*240");
	}

	@Test
	public void retakesThenUploadsASnapshotToThePhoneAlbum() {
		Phone.key(Phone.UP);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.press("拍照上传");
		snap();
		// The right soft key drops the first shot and goes back to the camera, which the second
		// snap call waits for.
		Phone.key(Phone.RIGHT_SOFT);
		snap();
		Phone.waitForText("无标题");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForText("上传成功！");
		Phone.key(Phone.LEFT_SOFT);
		snap();

		AlbumTest.myAlbums();
		Phone.press("手机相册(3)");
		AlbumTest.thumbnails(3);
	}
}
