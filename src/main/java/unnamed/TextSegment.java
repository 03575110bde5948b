package unnamed;

/**
 * A piece of record text as FeedItem.parseEntries splits it: plain text in suffix, or a marked
 * name in text with its id (or colour) in value and its kind.
 */
public final class TextSegment {
	/**
	 * Both texts start empty rather than null.
	 */
	public String text = "";
	public String suffix = "";
	public long value = 0L;
	public int kind = 0;
}
