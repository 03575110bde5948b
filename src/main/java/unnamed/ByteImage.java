/*
 * Wraps raw response bytes as an ApiResponse that can be turned into an image, and writes byte
 * arrays to new files through a FileConnection opened for reading and writing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class ByteImage extends ApiResponse 
{
	
	private byte[] imageData = null;

	public final void parse(byte[] data)
	{
		this.imageData = data;
	}
	
	public final int getRet()
	{
		// Any stored array, even an empty one, counts as success (1); only null before parse
		// yields -1.
		if (null == imageData) return -1;
		return 1;
	}
	
	public final Image createImage(String id, int width, int height, boolean cached)
	{
		return ImageLoader.loadImageFromBytes(id, imageData, width, height, true);
	}
	
	public static byte saveToFile(String path, byte[] data)
	{
		// Status codes: 1 for a missing or empty path or data, 2 when the file already exists, 0
		// after the write, and 1 when any exception is caught.
		if (path == null || path.length() <= 0 || data == null || data.length <= 0) return 1;
		FileConnection file = null;
		OutputStream out = null;
		try
		{
			file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			if (file.exists()) 
			{
				file.close();
				return 2;
			}
			file.create();
			out = file.openOutputStream();
			out.write(data);
			out.flush();
			out.close();
			return 0;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null) out.close();
				if (file != null) file.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return 1;
	}
}
