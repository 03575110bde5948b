package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import Kaixin.Midlet.KXMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Busy indicator: a block sliding along a bar drawn with primitives, or a horizontal strip of
 * square frames shown in turn. A timer advances it until clear().
 */
public final class AnimatedBar extends Widget
{
	private Image frames = null;
	private int frameCount = 0;
	private int frame = 0;
	private Timer timer = null;

	public AnimatedBar(int id, BaseScreen screen, int x, int y, int width, int height)
	{
		super(id, screen);
		bounds.setBounds(x, y, width, height);
		// one step per block width, the block being as wide as the bar is high
		frameCount = (height > 0) ? width / height : 1;
		start();
	}

	public AnimatedBar(int id, BaseScreen screen, int x, int y, String imagePath, int frameCount)
	{
		super(id, screen);
		// The strip holds frameCount square frames side by side, each as wide as the image is
		// high; a missing image leaves a 0 by 0 widget.
		frames = ImageLoader.loadImage(imagePath, 0, 0, false);
		this.frameCount = frameCount;
		int size = (frames != null) ? frames.getHeight() : 0;
		bounds.setBounds(x, y, size, size);
		start();
	}

	private void start()
	{
		// The timer runs until clear() cancels it; nothing else stops it.
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				// stepped on the phone's event thread, which paints the widgets and releases them
				Display.getDisplay(KXMidlet.getInstance()).callSerially(step);
			}
		}, 100, 100);
	}

	private final Runnable step = new Runnable()
	{
		public void run()
		{
			// a step queued before clear() stopped the timer is not taken
			if (timer != null)
			{
				// Wraps to frame 0 after the last frame; a zero frame count keeps frame at 0 and
				// avoids dividing by zero.
				frame = (frameCount > 0) ? (frame + 1) % frameCount : 0;
				requestRepaint();
			}
		}
	};

	/**
	 * Stops the stepping and drops the strip, so any later paint draws the primitive bar.
	 */
	protected final void clear()
	{
		if (timer != null)
			timer.cancel();
		timer = null;
		frames = null;
	}

	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
	{
		int width = bounds.getWidth();
		int height = bounds.getHeight();
		if (frames != null)
		{
			// Clips to one square and shifts the strip left, so frame n's square lands at x.
			g.clipRect(x, y, height, height);
			g.drawImage(frames, x - frame * height, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setColor(0xdfdfdf);
		g.fillRect(x, y, width, height);
		g.setColor(0x576b95);
		// The block moves one height per frame; with width 100 and height 10, frames 0 to 9 cover
		// the bar.
		g.fillRect(x + frame * height, y, height, height);
	}
}
