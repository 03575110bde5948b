package unnamed;

/**
 * 用户：名字和 uid
 * 
 */
public final class StampedText {
	/**
	 * 名字
	 */
	public String name = "";
	/**
	 * uid
	 */
	public long uid = 0;

	/**
	 * The cache argument is not stored.
	 */
	public StampedText(DocumentContext cache) {
	}
}
