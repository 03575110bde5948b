package unnamed;

/**
 * A file's name, MIME type and raw content, carried as an Event.
 */
public final class FileData extends Event {
	public String fileName;
	public String mimeType;
	public byte[] bytes;
}
