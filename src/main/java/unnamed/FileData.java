package unnamed;

/**
 * A file's path, MIME type and raw content, carried as an Event.
 */
public final class FileData extends Event {
	public String path;
	public String mimeType;
	public byte[] bytes;
}
