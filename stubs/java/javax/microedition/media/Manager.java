package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A stand-in for the phone's camera, for runs in MicroEmulator: ahead of MicroEmulator's Manager
 * on the classpath, it gives a CapturePlayer for "capture://" locators and otherwise does what
 * MicroEmulator's Manager does (WAV, AU and MP3 streams to its SampledAudioPlayer, MIDI to its
 * MidiAudioPlayer, tones to its PCTone), reaching those classes by reflection.
 */
public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static Object pcTone;

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://"))
			return new CapturePlayer();
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		String name;
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type))
			name = "javax.microedition.media.SampledAudioPlayer";
		else if ("audio/midi".equals(type))
			name = "javax.microedition.media.MidiAudioPlayer";
		else
			return null;
		try {
			Constructor constructor = Class.forName(name).getDeclaredConstructor(new Class[0]);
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

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		try {
			Class tone = Class.forName("org.microemu.midp.media.audio.PCTone");
			if (pcTone == null)
				pcTone = tone.newInstance();
			tone.getMethod("play", new Class[] { Double.TYPE, Double.TYPE, Double.TYPE }).invoke(pcTone,
					new Object[] { new Double(note), new Double(duration), new Double(volume) });
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
	}
}
