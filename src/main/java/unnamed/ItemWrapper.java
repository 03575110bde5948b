package unnamed;

/**
 * The emoticon AddEmoticonScreen hands back to the composer that opened it.
 */
public final class ItemWrapper extends Event {
	/**
	 * Null until the screen sets the chosen emoticon.
	 */
	public FaceItem item = null;
}
