package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

/**
 * The notice poll (code 25, every 300 ticks of KXMidlet's TickTask) changes the home message
 * icon and the centre soft key, sounds the alert when enabled, and key 5 opens the message centre.
 * zhangwei has 10 unread notices in the six kinds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
		waitForFeed();
	}

	/** Waits for the friends' feed that a login fetches, as a user waits for it before opening it. */
	static void waitForFeed() {
		Phone.waitFor("the feed", new Phone.Condition() {
			public boolean holds() {
				// A login fetches the feed, and its cache slot 0 stays null until that answer
				// arrives.
				return AppSettings.getInstance().getFeedCache(0) != null;
			}
		});
	}

	/** Sets the tick counter to 300, through KXMidlet's own accessor: the next tick polls. */
	static void tickTo300() throws Exception {
		// setPollTicks is static and takes the midlet and the new count, hence the null target. It
		// is not accessible from here, so it is called by reflection.
		Method set = KXMidlet.class.getDeclaredMethod("setPollTicks", new Class[] { KXMidlet.class, int.class });
		set.setAccessible(true);
		set.invoke(null, new Object[] { KXMidlet.getInstance(), new Integer(300) });
	}

	static Object homeIcon() {
		return Phone.field(Phone.field(HomeScreen.getInstance(), "messageTab"), "badgeIcon");
	}

	static long lastAlert() throws Exception {
		// lastPlayTime is static and stays 0 until the alert has played.
		Field f = AlertSound.class.getDeclaredField("lastPlayTime");
		f.setAccessible(true);
		return f.getLong(null);
	}

	/**
	 * Name order runs this test first. The next test starts from the home screen this one returns
	 * to.
	 */
	@Test
	public void countsChangeTheIconAndTheCentreKeyAndKey5OpensTheMessageCentre() throws Exception {
		// assertSame relies on loadImage giving back the same object for the same arguments.
		assertSame(ImageLoader.loadImage("/Home/MessageCenter.png", 0, 0, true), homeIcon());
		Phone.key(Phone.FIRE); // 新鲜事, focused on the home screen
		Phone.waitForScreen(NewsFeedScreen.class);
		final BaseScreen feed = Phone.screen();
		// Before any poll, the centre soft key is the left command.
		assertSame(feed.getLeftCommand(), feed.menuBar.getCenterButton()); // the clock
		tickTo300();
		Phone.waitFor("the notice key", new Phone.Condition() {
			public boolean holds() {
				// After the poll, the centre soft key is the right command, and it must also be
				// enabled.
				return feed.menuBar.getCenterButton() == feed.getRightCommand() && feed.getRightCommand().isEnabled();
			}
		});
		assertEquals(10, KXMidlet.getInstance().getUnreadTotal());
		assertEquals("the alert is off by default", 0, lastAlert());
		// Key codes for digits are their characters; '5' is 53.
		Phone.key('5');
		Phone.waitForScreen(MessageCenter.class);
		Phone.waitForText("短消息(2)");
		Phone.key(Phone.RIGHT_SOFT); // 返回
		Phone.waitForScreen(HomeScreen.class);
		assertSame(ImageLoader.loadImage("/NewMessage/NewMessageHome.png", 0, 0, true), homeIcon());
	}

	@Test
	public void loggingOutClearsTheCountsAndARiseSoundsTheEnabledAlert() throws Exception {
		Phone.waitForScreen(HomeScreen.class);
		Phone.key(Phone.LEFT_SOFT); // 选项
		Phone.key('2'); // 2.注销登录
		Phone.waitForScreen(ConfirmDialog.class);
		Phone.key(Phone.LEFT_SOFT); // 确定
		Phone.waitForScreen(LoginScreen.class);
		assertEquals(0, KXMidlet.getInstance().getUnreadTotal());
		assertSame(ImageLoader.loadImage("/Home/MessageCenter.png", 0, 0, true), homeIcon());

		// a tick's poll while logged out has no session to send: nothing shows
		tickTo300();
		// Nothing is expected to change here, so there is nothing to wait for. The test sleeps
		// long enough for the tick to have run, then checks.
		Phone.sleep(2500);
		assertTrue(Phone.screen() instanceof LoginScreen);
		assertEquals(0, KXMidlet.getInstance().getUnreadTotal());

		// Set before logging in, so the first poll of the session plays the alert.
		AppSettings.getInstance().setOptionNotify(true); // 新消息自动提醒 (set in 设置)
		Phone.login("zhangwei@example.com", "pass1234");
		tickTo300();
		Phone.waitFor("the message icon", new Phone.Condition() {
			public boolean holds() {
				return homeIcon() == ImageLoader.loadImage("/NewMessage/NewMessageHome.png", 0, 0, true);
			}
		});
		assertTrue("no alert", lastAlert() > 0);
		// with or without a sound device, the network goes on: the inbox loads
		Phone.key(Phone.UP);
		// The alert must not hold up the network: the inbox still loads after it.
		Phone.key(Phone.FIRE); // 消息中心, above 新鲜事
		Phone.waitForScreen(MessageCenter.class);
		Phone.key(Phone.FIRE); // 短消息
		Phone.waitForScreen(MessageScreen.class);
		Phone.waitForText("李娜");
	}
}
