package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

/**
 * Test helper: runs the MIDlet in MicroEmulator without a display, against the stand-in server,
 * and presses its keys the way a user does.
 */
public final class Phone {
	/**
	 * Navigation and soft keys use negative codes, so they never clash with digit keys passed as
	 * characters such as '5'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The URLs the program handed to the phone's browser. */
	public static final Vector browsed = new Vector();

	/** Whether the MIDlet called notifyDestroyed (the phone would close it). */
	public static volatile boolean ended;

	/**
	 * Guarded by start being synchronized, so the emulator starts at most once.
	 */
	private static boolean started;

	/** Starts the stand-in and the MIDlet once per JVM; each test class has its own JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		StandIn.start();
		// createTempFile then delete yields an unused path, which mkdirs turns into a directory.
		// Pointing user.home there gives the emulator's file roots c and e an empty home on every
		// run.
		File home = File.createTempFile("phone", "");
		home.delete();
		new File(home, ".microemulator/filesystem/c").mkdirs();
		new File(home, ".microemulator/filesystem/e").mkdirs();
		System.setProperty("user.home", home.getPath());
		// The screen is 240x320. The jad is found from the basedir property, or from the working
		// directory when that is unset.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320", "Kaixin.Midlet.KXMidlet",
				"--propertiesjad", new File(System.getProperty("basedir", "."), "src/main/jad/client.jad").getPath() });
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		// Every emulator call goes through this proxy. Only platformRequest and the destroy calls
		// are handled here; the rest are forwarded unchanged.
		MIDletBridge.setMicroEmulator((MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
				Phone.class.getClassLoader(), new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// The URL is recorded instead of opened. Returning FALSE tells the MIDlet
						// it need not exit before the request is handled.
						if (method.getName().equals("platformRequest")) {
							browsed.addElement(args[0]);
							return Boolean.FALSE;
						}
						// the MIDlet ended (notifyDestroyed): recorded, and the display kept for the test
						if (method.getName().equals("notifyDestroyed") || method.getName().equals("destroyMIDletContext")) {
							ended = true;
							return null;
						}
						return method.invoke(emulator, args);
					}
				}));
		// Start returns only once the program shows either its login screen or its home screen.
		waitFor(LoginScreen.class.getName() + " or " + HomeScreen.class.getName(), new Condition() {
			public boolean holds() {
				return screen() instanceof LoginScreen || screen() instanceof HomeScreen;
			}
		});
	}

	/** Waits for the program to hand a URL to the phone's browser, and checks it is this one. */
	public static void assertBrowsed(final String url) {
		// Any earlier URLs are dropped after the check; only the newest one is compared.
		waitFor(url, new Condition() {
			public boolean holds() {
				return !browsed.isEmpty();
			}
		});
		org.junit.Assert.assertEquals(url, browsed.lastElement());
		browsed.removeAllElements();
	}

	/** Logs in from the login screen, as a user does, and waits for the home screen. */
	public static void login(String account, String password) {
		waitForScreen(LoginScreen.class);
		// focus moves down only, so each field must lie below the current focus.
		focus((Widget) field(screen(), "accountField"));
		key(FIRE);
		type(account);
		focus((Widget) field(screen(), "passwordField"));
		key(FIRE);
		type(password);
		key(RIGHT_SOFT);
		waitForScreen(HomeScreen.class);
	}

	/**
	 * Starts the MIDlet again, as the phone does on its next launch: the program's singletons are
	 * dropped, so only what it stored in RMS remains; the emulator starts it through startApp.
	 */
	public static void restart() throws Exception {
		// The instance is taken first, because the loop below sets KXMidlet.midlet to null.
		KXMidlet midlet = KXMidlet.getInstance();
		String[] singletons = { "Kaixin.Midlet.KXMidlet.midlet", "Kaixin.Midlet.AppSettings.instance",
				"Kaixin.Midlet.MainCanvas.instance", "unnamed.ImageLoader.instance", "unnamed.FaceRegistry.instance",
				"unnamed.LoginScreen.instance", "unnamed.HomeScreen.instance", "unnamed.HomePage.instance",
				"unnamed.NewsFeedScreen.instance", "unnamed.AppListScreen.instance" };
		for (int i = 0; i < singletons.length; i++) {
			// For example "Kaixin.Midlet.KXMidlet.midlet" splits at the last dot into the class
			// Kaixin.Midlet.KXMidlet and the field midlet.
			int dot = singletons[i].lastIndexOf('.');
			Field f = Class.forName(singletons[i].substring(0, dot)).getDeclaredField(singletons[i].substring(dot + 1));
			f.setAccessible(true);
			f.set(null, null);
		}
		MIDletBridge.getMIDletAccess(midlet).startApp();
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Waits up to 15 s for the condition, looked at on the phone's event thread; the harness paints
	 * nothing itself, so a screen shows only once the program has it painted.
	 */
	public static void waitFor(String what, final Condition condition) {
		// The condition is polled every 50 ms for up to 15 s. It runs on the event thread, so it
		// never sees a screen halfway through a key or a paint.
		long end = System.currentTimeMillis() + 15000;
		// One-element arrays carry results out of the anonymous classes.
		final boolean[] holds = new boolean[1];
		while (System.currentTimeMillis() < end) {
			onEventThread(new Runnable() {
				public void run() {
					holds[0] = condition.holds();
				}
			});
			if (holds[0]) {
				return;
			}
			sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + "; screen is " + screen() + " showing\n" + texts());
	}

	public static void waitForScreen(final Class type) {
		waitFor(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(screen());
			}
		});
	}

	/** Waits until the screen has loaded: no loading popup, and its left soft key back and enabled. */
	public static void waitForLoad() {
		waitFor("the load of " + screen(), new Condition() {
			public boolean holds() {
				BaseScreen s = screen();
				return s.menuBar != null && s.menuBar.getLeftButton() != null && s.menuBar.getLeftButton().isEnabled()
						&& (s.popupItem == null || !s.popupItem.isEnabled());
			}
		});
	}

	/** The screen the canvas shows (pending screens are taken on the next paint). */
	public static BaseScreen screen() {
		final BaseScreen[] screen = new BaseScreen[1];
		onEventThread(new Runnable() {
			public void run() {
				screen[0] = MainCanvas.getInstance().getCurrentScreen();
			}
		});
		return screen[0];
	}

	public static Displayable current() {
		return Display.getDisplay(KXMidlet.getInstance()).getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Thread eventThread;

	/**
	 * Runs the action on the phone's event thread, where keys, commands and paints take turns, and
	 * waits for it.
	 */
	public static void onEventThread(final Runnable action) {
		// When already on the event thread, the action runs directly. Queuing it and waiting would
		// deadlock, because the queued call cannot start until the current one returns.
		if (Thread.currentThread() == eventThread) {
			action.run();
			return;
		}
		// A failure inside the action is caught there and rethrown on the calling thread, so the
		// test reports it.
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(KXMidlet.getInstance()).callSerially(new Runnable() {
			public void run() {
				eventThread = Thread.currentThread();
				try {
					action.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			// Waits at most 10 s. done is checked under the lock, so a notify that comes before
			// the wait is not lost.
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		if (!done[0]) {
			throw new AssertionError("the phone's event thread stopped");
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Presses and releases a key, then lets the screen settle. */
	public static void key(final int code) {
		onEventThread(new Runnable() {
			public void run() {
				// Press and release happen in one turn of the event thread, so no paint falls
				// between them.
				display().keyPressed(code);
				display().keyReleased(code);
			}
		});
		// Gives the program time to act on the key before the next one.
		sleep(100);
	}

	/** Moves the focus with the down key until it rests on the widget. */
	public static void focus(Widget widget) {
		// At most 30 presses, then the focus has failed.
		for (int i = 0; i < 30 && selected() != widget; i++) {
			key(DOWN);
		}
		if (selected() != widget) {
			throw new AssertionError("cannot focus " + widget);
		}
	}

	/** The widget the focus rests on. */
	public static Widget selected() {
		final Widget[] selected = new Widget[1];
		onEventThread(new Runnable() {
			public void run() {
				selected[0] = screen().rootList.getSelected();
			}
		});
		return selected[0];
	}

	/** Moves the focus to the enabled widget showing the text (see focus(String)), and presses FIRE. */
	public static void press(String text) {
		focus(text);
		key(FIRE);
	}

	/** Moves the focus with the arrow keys to the enabled widget showing the text, or to its row. */
	public static void focus(final String text) {
		final Widget[] found = new Widget[1];
		final int[] move = new int[1];
		waitFor("\"" + text + "\" to focus", new Condition() {
			public boolean holds() {
				found[0] = find(screen().rootList, text, new Vector());
				return found[0] != null;
			}
		});
		// At most 41 steps, each moving one key toward the target. Vertical distance is closed
		// before horizontal.
		for (int i = 0; i <= 40; i++) {
			onEventThread(new Runnable() {
				public void run() {
					// Found again each time: a reply may have rebuilt the list meanwhile.
					Widget again = find(screen().rootList, text, new Vector());
					// If the text has vanished from a rebuilt list, the last widget found is still
					// aimed at.
					found[0] = again != null ? again : found[0];
					Widget selected = screen().rootList.getSelected();
					int[] to = at(found[0]), from = at(selected);
					// 0 means no move is needed; no key code is 0.
					move[0] = within(found[0], selected) ? 0
							: to[1] > from[1] ? DOWN : to[1] < from[1] ? UP : to[0] > from[0] ? RIGHT : LEFT;
				}
			});
			if (move[0] == 0) {
				return;
			}
			key(move[0]);
		}
		throw new AssertionError("cannot focus " + text);
	}

	/** Whether the widget is the selected one or lies inside it (a label in a row). */
	private static boolean within(Widget w, Widget selected) {
		while (w != null && w != selected) {
			w = w.getParent();
		}
		return w != null;
	}

	private static int[] at(Widget w) {
		// Adds the offsets of the widget and all its parents. A row at y 40 in a list at y 60 is
		// at y 100.
		int[] xy = new int[2];
		for (; w != null; w = w.getParent()) {
			xy[0] += w.getBounds().getX();
			xy[1] += w.getBounds().getY();
		}
		return xy;
	}

	/** The enabled widget whose text, or one of whose text runs, is the text. */
	private static Widget find(Widget node, String text, Vector seen) {
		// Disabled subtrees are skipped, and seen stops the walk from visiting a widget twice
		// through shared references.
		if (node == null || !node.isEnabled() || seen.contains(node)) {
			return null;
		}
		seen.addElement(node);
		for (Class c = node.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				String name = fields[i].getName();
				// Static fields and the back references parent, previousFocus and host are
				// skipped, so the search stays inside this subtree.
				if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()) || name.equals("parent")
						|| name.equals("previousFocus") || name.equals("host")) {
					continue;
				}
				Object value = field(node, fields[i].getName());
				Vector v = value instanceof Vector ? (Vector) ((Vector) value).clone() : new Vector();
				// A widget with no parent is not part of the tree and is not searched.
				if (value instanceof Widget && ((Widget) value).getParent() != null) {
					v.addElement(value);
				} else if (fields[i].getName().equals("text") && text.equals(value)) {
					return node;
				}
				for (int j = 0; j < v.size(); j++) {
					Object e = v.elementAt(j);
					Widget hit = e instanceof Widget ? find((Widget) e, text, seen) : null;
					if (hit != null) {
						return hit;
					} else if (e instanceof LayoutElement && text.equals(field(e, "text"))) {
						return node;
					}
				}
			}
		}
		return null;
	}

	/** Types into the text box the program opened and confirms it with its OK command. */
	public static void type(final String text) {
		// The text box is a separate displayable, not a canvas screen, so it is looked for through
		// Display.
		waitFor("a text box", new Condition() {
			public boolean holds() {
				return current() instanceof InputBox;
			}
		});
		final InputBox box = (InputBox) current();
		onEventThread(new Runnable() {
			public void run() {
				box.setString(text);
				// Confirms by calling the box's OK command directly, as choosing OK would.
				box.commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
			}
		});
		sleep(100);
	}

	/** Every text the current screen holds in its widgets (labels, buttons, boards, menus). */
	public static String texts() {
		final StringBuffer out = new StringBuffer();
		onEventThread(new Runnable() {
			public void run() {
				collect(screen().rootList, out, new Vector());
			}
		});
		return out.toString();
	}

	private static void collect(Object node, StringBuffer out, Vector seen) {
		if (node == null || seen.contains(node)) {
			return;
		}
		seen.addElement(node);
		for (Class c = node.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				String name = f.getName();
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || name.equals("parent")
						|| name.equals("screen") || name.equals("previousFocus") || name.equals("host")) {
					continue;
				}
				f.setAccessible(true);
				Object value;
				try {
					value = f.get(node);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
				if (value instanceof String && name.equals("text")) {
					// Each text ends with a newline. NewsCommentTest.shows and the read labels in
					// MessageCentreTest depend on that.
					out.append(value).append('\n');
				} else if (value instanceof Widget || value instanceof LayoutElement) {
					collect(value, out, seen);
				} else if (value instanceof Vector) {
					Vector v = (Vector) value;
					for (int j = 0; j < v.size(); j++) {
						if (v.elementAt(j) instanceof Widget || v.elementAt(j) instanceof LayoutElement) {
							collect(v.elementAt(j), out, seen);
						}
					}
				}
			}
		}
	}

	/** Every text the widget (a list row, say the focused one) and its children hold. */
	public static String texts(final Widget widget) {
		final StringBuffer out = new StringBuffer();
		onEventThread(new Runnable() {
			public void run() {
				collect(widget, out, new Vector());
			}
		});
		return out.toString();
	}

	/** Waits until the current screen shows the text. */
	public static void waitForText(final String text) {
		waitFor("\"" + text + "\" on screen", new Condition() {
			public boolean holds() {
				// A null screen, as while the canvas has none yet, is simply not a match.
				return screen() != null && texts().indexOf(text) >= 0;
			}
		});
	}

	public static Object field(Object owner, String name) {
		try {
			Class c = owner.getClass();
			// Walks the superclasses, so inherited private fields are found too. A primitive comes
			// back boxed, an int as an Integer.
			while (c != null) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
			throw new AssertionError("no field " + name);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
