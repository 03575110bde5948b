/*
 * Changes three options on the settings screen and saves them, then checks what AppSettings
 * reloads from the record store. A second round changes an option but declines the save, and
 * checks that the stored value stays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import Kaixin.Midlet.AppSettings;

/**
 * The settings screen; what it keeps survives in RMS.
 */
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// The pics folder must exist so that the file picker can list it under c/.
		new File(System.getProperty("user.home"), ".microemulator/filesystem/c/pics").mkdirs();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	@Test
	public void savesTheAlertThumbnailsAndFolderOnlyWhenConfirmed() {
		AppSettings settings = AppSettings.getInstance();
		// The current value is read first, so the test flips whatever is stored.
		boolean notify = settings.isOptionNotify();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(SettingsScreen.class);
		Phone.press("设置");
		Phone.waitForScreen(OptionsScreen.class);
		// Pressing the row that shows the current state switches it, and the label then shows the
		// other state.
		Phone.press(notify ? "开启" : "关闭");
		Phone.waitForText(notify ? "关闭" : "开启");
		Phone.press("默认不加载");
		Phone.waitForText("默认加载");
		Phone.press("c/");
		Phone.waitForScreen(FilePickerScreen.class);
		Phone.waitForText("选择路径");
		Phone.press("c/");
		Phone.focus("pics/");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(OptionsScreen.class);
		Phone.waitForText("c/pics/");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForText("是否保存设置");
		// The left soft key answers yes to saving.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);

		// These in-memory values are overwritten first, so the assertions below pass only if
		// loadFromStore really restores them.
		settings.setOptionNotify(notify);
		settings.setOptionThumbnails(false);
		settings.setImagePath("");
		settings.loadFromStore();
		assertEquals(!notify, settings.isOptionNotify());
		assertEquals(true, settings.isOptionThumbnails());
		// The folder chosen as c/pics/ is stored as a full file URL.
		assertEquals("file://localhost/c/pics/", settings.getImagePath());

		Phone.press("设置");
		Phone.press("默认加载");
		Phone.waitForText("默认不加载");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForText("是否保存设置");
		// The right soft key declines saving, so the stored thumbnails option stays true.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(SettingsScreen.class);
		settings.loadFromStore();
		assertEquals(true, settings.isOptionThumbnails());
	}
}
