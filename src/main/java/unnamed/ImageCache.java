/*
 * Stores images by URL in a lazily created table; once it holds 500 or more entries, half are
 * removed in enumeration order before the new one is added.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache
{
	private int maxSize = 500;
	protected Hashtable cache = null;

	public ImageCache()
	{
	}

	public final void put(String url, Image image)
	{
		if (cache == null)
			cache = new Hashtable();

		int size = cache.size();
		if (cache.size() >= maxSize)
		{
			Enumeration keys = cache.keys();
			for (int i = 0; i < size / 2; i++)
			{
				cache.remove(keys.nextElement());
			}
			Config.collectGarbage();
		}

		cache.put(url, image);
	}
}
