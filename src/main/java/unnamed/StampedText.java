package unnamed;

/**
 * 带有时间戳的文本
 * 
 */
public final class StampedText {
	/**
	 * 文本内容
	 */
	public String text = "";
	/**
	 * 时间戳
	 */
	public long time = 0;

	/**
	 * The cache argument is not stored.
	 */
	public StampedText(DocumentContext cache) {
	}
}
