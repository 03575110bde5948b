/*
 * Loads images from resource paths or from raw byte arrays, optionally rescales them and keeps
 * them in a keyed cache. Each source kind uses its own lazily created ImageLoader, and both funnel
 * into decodeImage. decodeImage builds the cache key and returns a cached hit; otherwise it
 * decodes, resizes and stores the result when asked. scaleImage does the pixel resampling.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片加载接口。 图片缓存管理器。
 * 
 * 
 */
public final class ImageLoader extends ImageCache {
	/**
	 * 图片的缓存实例。
	 */
	private static ImageLoader instance = null;
	/**
	 * 网络图片的缓存实例。
	 */
	private static ImageLoader netInstance = null;

	/**
	 * 构造图片管理器对象。
	 */
	private ImageLoader() {
	}

	/**
	 * 加载指定的图片。
	 * 
	 * @param path
	 *            图片的资源路径。
	 * @param width
	 *            图片的期望宽度。
	 * @param height
	 *            图片的期望高度。
	 * @param cacheImage
	 *            如果要缓存该图片<code>true</code>，否则<code>false</code>。
	 * @return 图片对象。
	 */
	public static final Image loadImage(String path, int width, int height,
			boolean cacheImage) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance.decodeImage(path, null, width, height, cacheImage,
				false);
	}

	public static final Image loadImageFromBytes(String path, byte[] data, int width, int height, boolean cacheImage)
	{
		if (netInstance == null) {
			netInstance = new ImageLoader();
		}
		return netInstance.decodeImage(path, data, width, height, cacheImage, true);
	}

	/**
	 * 加载指定的图片。
	 * 
	 * @param path
	 *            图片的名称。
	 * @param data
	 *            图片的数据。
	 * @param width
	 *            图片的期望宽度。
	 * @param height
	 *            图片的期望高度。
	 * @param cacheImage
	 *            如果要缓存该图片<code>true</code>，否则<code>false</code>。
	 * @param net
	 *            如果图片来自给定的数据<code>true</code>，否则从资源路径加载。
	 * @return 图片对象。
	 */
	private final Image decodeImage(String path, byte[] data, int width,
			int height, boolean cacheImage, boolean net) {
		if (path == null || path.length() <= 0) {
			return null;
		}
		if (cache == null) {
			cache = new Hashtable();
		}

		// Byte-array images get a -NET- suffix on the key; any requested size replaces the key
		// with path, marker and size, so "a.png" at 40 by 0 becomes a.pngJ2ME_IMAGE_CACHE40*0.
		String name = path;
		if (net)
		{
			StringBuffer sb = new StringBuffer(path);
			sb.append( "-NET-");
			name = sb.toString();
		}
		
		if (width > 0 || height > 0)
		{
			StringBuffer sb = new StringBuffer(path);
			sb.append( "J2ME_IMAGE_CACHE");
			sb.append( width);
			sb.append("*");
			sb.append( height );
			name = sb.toString();
		}

		Image loadingImage = (Image)cache.get(name);
		// A cache hit is returned as is, even when the caller passed cacheImage false.
		if (loadingImage == null) {
			try {
				if (net)
				{
					if (data == null) {
						return null;
					}
					else
					{
						loadingImage = Image.createImage(data, 0, data.length);
					}
				}
				else
				{
					loadingImage = Image.createImage(path);
				}

				if (loadingImage != null) {
					if (width > 0 || height > 0)
					{
						// Both sides are rescaled together only when both were requested and both
						// differ; otherwise a single-axis branch adjusts just the requested axis
						// that differs.
						if (width > 0 && height > 0
								&& loadingImage.getWidth() != width
								&& loadingImage.getHeight() != height) {
							if (net) {
								// For byte images the requested size is a bounding box: each axis
								// ratio is taken in 8.8 fixed point (a 400-pixel width against 200
								// gives 512), the larger wins, and both sides are divided by
								// AlbumTag.fixedPointRound of it.
								int p1 = loadingImage.getWidth() << 8;
								int p2 = p1 / width;

								int p3 = loadingImage.getHeight() << 8;
								int p4 = p3 / height;

								p2 = p4 > p2 ? p4 : p2;
								width = loadingImage.getWidth() / AlbumTag.fixedPointRound(p2);
								height = loadingImage.getHeight() / AlbumTag.fixedPointRound(p2);
							}
							loadingImage = scaleImage(loadingImage, width, height);
						} else if (width > 0 && loadingImage.getWidth() != width) {
							loadingImage = scaleImage(loadingImage, width, loadingImage.getHeight());
						} else if (height > 0 && loadingImage.getHeight() != height) {
							loadingImage = scaleImage(loadingImage, loadingImage.getWidth(), height);
						}
					}

					if (cacheImage) {
						put(name, loadingImage);
					}
			    }
			} 
			catch (IOException localIOException) 
			{
				// Decode failures and running out of memory both yield null and cache nothing.
				return null;
			}catch( OutOfMemoryError e)
			{
				return null;
			}
		}
		return loadingImage;
	}

	/**
	 * Nearest-neighbour resize in two passes: first columns into a width-by-original-height image,
	 * then rows. Steps are 16.16 fixed point starting at half a step. Shrinking 100 columns to 50
	 * gives a step of 131072, so destination column 0 copies source column 1, column 1 copies
	 * source 3, and so on. Each pass draws the whole source shifted under a one-pixel clip.
	 */
	public static final Image scaleImage(Image originImage, int width,
			int height) {
		if (width <= 0 || height <= 0) {
			return originImage;
		}
		int w = originImage.getWidth();
		int h = originImage.getHeight();

		Image middleImage = Image.createImage(width, h);
		Graphics g = middleImage.getGraphics();

		int dx = (w << 16) / width;
		int inc = dx / 2;
		for (int i = 0; i < width; i++) {
			g.setClip(i, 0, 1, h);
			g.drawImage(originImage, i - (inc >> 16), 0,
					Graphics.TOP | Graphics.LEFT);
			inc = inc + dx;
		}

		Image finalImage = Image.createImage(width, height);
		g = finalImage.getGraphics();

		int dy = (h << 16) / height;
		inc = dy / 2;
		for (int i = 0; i < height; i++) {
			g.setClip(0, i, width, 1);
			g.drawImage(middleImage, 0, i - (inc >> 16),
					Graphics.TOP | Graphics.LEFT);
			inc = inc + dy;
		}
		return finalImage;
	}

}
