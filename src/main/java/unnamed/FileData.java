package unnamed;

/**
 * A file's path, name and raw content, carried as an Event.
 */
public final class FileData extends Event {
	public String path;
	public String fileName;
	public byte[] bytes;
}
