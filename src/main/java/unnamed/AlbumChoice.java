package unnamed;

/**
 * The album chosen in AlbumPage for an upload, handed back to PhotoUploadPage (result 22).
 */
public final class AlbumChoice extends Event {
	/**
	 * Both fields keep their defaults, null and 0, until the picking screen sets them.
	 */
	public int id;
	public String name;
}
