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
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The URLs the program handed to the phone's browser. */
	public static final Vector browsed = new Vector();

	private static boolean started;

	/** Starts the stand-in and the MIDlet once per JVM; each test class has its own JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		StandIn.start();
		File home = File.createTempFile("phone", "");
		home.delete();
		new File(home, ".microemulator/filesystem/c").mkdirs();
		new File(home, ".microemulator/filesystem/e").mkdirs();
		System.setProperty("user.home", home.getPath());
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320", "Kaixin.Midlet.KXMidlet",
				"--propertiesjad", new File(System.getProperty("basedir", "."), "src/main/jad/client.jad").getPath() });
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
				Phone.class.getClassLoader(), new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							browsed.addElement(args[0]);
							return Boolean.FALSE;
						}
						return method.invoke(emulator, args);
					}
				}));
		waitFor(LoginScreen.class.getName() + " or " + HomeScreen.class.getName(), new Condition() {
			public boolean holds() {
				return screen() instanceof LoginScreen || screen() instanceof HomeScreen;
			}
		});
	}

	/** Logs in from the login screen, as a user does, and waits for the home screen. */
	public static void login(String account, String password) {
		waitForScreen(LoginScreen.class);
		focus((Widget) field(screen(), "accountField"));
		key(FIRE);
		type(account);
		focus((Widget) field(screen(), "passwordField"));
		key(FIRE);
		type(password);
		key(RIGHT_SOFT);
		waitForScreen(HomeScreen.class);
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits up to 15 s for the condition, painting the canvas as the phone would. */
	public static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			repaint();
			if (condition.holds()) {
				return;
			}
			sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + "; screen is " + screen());
	}

	public static void waitForScreen(final Class type) {
		waitFor(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(screen());
			}
		});
	}

	/** The screen the canvas shows (pending screens are taken on the next paint). */
	public static BaseScreen screen() {
		return MainCanvas.getInstance().getCurrentScreen();
	}

	public static Displayable current() {
		return Display.getDisplay(KXMidlet.getInstance()).getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static void repaint() {
		MainCanvas.getInstance().repaint();
		MainCanvas.getInstance().serviceRepaints();
	}

	/** Presses and releases a key, then lets the screen settle. */
	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		repaint();
		sleep(100);
		repaint();
	}

	/** Moves the focus with the down key until it rests on the widget. */
	public static void focus(Widget widget) {
		for (int i = 0; i < 30 && screen().commandList.getSelected() != widget; i++) {
			key(DOWN);
		}
		if (screen().commandList.getSelected() != widget) {
			throw new AssertionError("cannot focus " + widget);
		}
	}

	/** Presses a digit key ('0'..'9'). */
	public static void digit(char c) {
		key(c);
	}

	/** Types into the text box the program opened and confirms it with its OK command. */
	public static void type(String text) {
		waitFor("a text box", new Condition() {
			public boolean holds() {
				return current() instanceof InputBox;
			}
		});
		InputBox box = (InputBox) current();
		box.setString(text);
		box.commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
		repaint();
		sleep(100);
	}

	/** Every text the current screen holds in its widgets (labels, buttons, boards, menus). */
	public static String texts() {
		StringBuffer out = new StringBuffer();
		collect(screen().commandList, out, new Vector());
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

	/** Waits until the current screen shows the text. */
	public static void waitForText(final String text) {
		waitFor("\"" + text + "\" on screen", new Condition() {
			public boolean holds() {
				return screen() != null && texts().indexOf(text) >= 0;
			}
		});
	}

	public static Object field(Object owner, String name) {
		try {
			Class c = owner.getClass();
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
