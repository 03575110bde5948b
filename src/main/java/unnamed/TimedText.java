package unnamed;

/**
 * 带定时文本
 */
public final class TimedText {
	/**
	 * 时间
	 */
	public long time = 0;
	/**
	 * 文本
	 */
	public String text = "";

	/**
	 * The cache argument is not stored.
	 */
	public TimedText(DocumentContext cache) {
	}
}
