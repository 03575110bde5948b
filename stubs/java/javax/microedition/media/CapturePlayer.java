/*
 * Imitates a JSR-135 camera player and its VideoControl. Its snapshots are pictures drawn when
 * they are taken.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * A stand-in for the phone's camera, for runs in MicroEmulator: the "capture://" player and its
 * VideoControl. Each snapshot is a JPEG (PNG when asked for) drawn when it is taken: a sky whose
 * colour follows the time, a sun placed by the seconds and a ground line.
 */
final class CapturePlayer implements Player, VideoControl {
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	private int state = UNREALIZED;

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type != null && type.endsWith("VideoControl") ? this : null;
	}

	public void realize() throws MediaException {
		// A closed player gives MediaException here, unlike JSR-135, which throws
		// IllegalStateException.
		checkOpen();
		if (state < REALIZED)
			state = REALIZED;
	}

	public void prefetch() throws MediaException {
		realize();
		if (state < PREFETCHED)
			state = PREFETCHED;
	}

	public void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	public void stop() throws MediaException {
		checkOpen();
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		if (state == PREFETCHED || state == STARTED)
			state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) throws MediaException {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/jpeg";
	}

	/**
	 * Ignores the count, unlike JSR-135, which rejects zero with IllegalArgumentException.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setDisplayFullScreen(boolean fullScreen) {
	}

	public void setVisible(boolean visible) {
	}

	public int getDisplayWidth() {
		return WIDTH;
	}

	public int getDisplayHeight() {
		return HEIGHT;
	}

	/**
	 * Works without an earlier initDisplayMode call, unlike JSR-135, which throws
	 * IllegalStateException then.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		checkOpen();
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(minute / 60f, 0.45f, 0.95f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(0x3C8D3C));
		g.fillRect(0, HEIGHT * 2 / 3, WIDTH, HEIGHT / 3);
		g.setColor(Color.YELLOW);
		g.fillOval(20 + second * (WIDTH - 80) / 59, 30, 40, 40);
		g.dispose();
		String format = imageType != null && imageType.indexOf("png") >= 0 ? "png" : "jpeg";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return out.toByteArray();
	}

	private void checkOpen() throws MediaException {
		if (state == CLOSED)
			throw new MediaException("closed");
	}
}
