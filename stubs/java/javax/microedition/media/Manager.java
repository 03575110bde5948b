package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A stand-in for the phone's camera, for runs in MicroEmulator: ahead of MicroEmulator's Manager
 * on the classpath, it gives a CapturePlayer for "capture://" locators and hands WAV streams to
 * MicroEmulator's SampledAudioPlayer, as MicroEmulator's Manager does, reaching it by reflection.
 */
public final class Manager {
	/**
	 * Any other locator gives null here, unlike JSR-135's Manager, which throws MediaException
	 * when it cannot create a Player.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://"))
			return new CapturePlayer();
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!"audio/x-wav".equals(type))
			return null;
		try {
			Constructor constructor = Class.forName("javax.microedition.media.SampledAudioPlayer")
					.getDeclaredConstructor(new Class[0]);
			constructor.setAccessible(true);
			Player player = (Player) constructor.newInstance(new Object[0]);
			Method open = player.getClass().getMethod("open", new Class[] { InputStream.class, String.class });
			open.setAccessible(true);
			open.invoke(player, new Object[] { stream, type });
			Class.forName("org.microemu.MIDletBridge").getMethod("addMediaPlayer", new Class[] { Player.class })
					.invoke(null, new Object[] { player });
			return player;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new MediaException(cause.toString());
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
	}
}
