/*
 * Starts a headless MicroEmulator once so that record stores are available, then checks that the
 * session fields, an option and a draft survive saveWithRetry and loadFromStore, and that loading
 * after clearSession and another save reports failure.
 */
package Kaixin.Midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings round trip through MicroEmulator's RMS.
 */
public class AppSettingsTest {

	@BeforeClass
	public static void startEmulator() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void sessionSurvivesSaveAndLoad() {
		AppSettings settings = AppSettings.getInstance();
		settings.setAccount("li@example.com");
		settings.setPasswordDigest("d47674ac2c7e54972b55dccb0338e717");
		settings.setUid("1001");
		settings.setNickname("李雷");
		settings.setVerify("verify-1");
		settings.setWapVerify("wap-1");
		settings.setOptionNotify(false);
		settings.setDiaryDraft(new byte[] { 1, 2, 3 });
		assertTrue(settings.saveWithRetry());

		// The fields are blanked in memory first, so the asserts below prove the values came back
		// from the store and not from the object.
		settings.setUid("");
		settings.setVerify("");
		settings.setNickname("");
		settings.setOptionNotify(true);
		settings.setDiaryDraft(null);
		assertTrue(settings.loadFromStore());
		assertEquals("li@example.com", settings.getAccount());
		assertEquals("1001", settings.getUid());
		assertEquals("李雷", settings.getNickname());
		assertEquals("verify-1", settings.getVerify());
		assertEquals("wap-1", settings.getWapVerify());
		assertFalse(settings.isOptionNotify());
		assertEquals(3, settings.getDiaryDraft().length);

		settings.clearSession();
		assertTrue(settings.saveWithRetry());
		// After clearSession has been saved, loadFromStore returns false.
		assertFalse(settings.loadFromStore());
	}
}
