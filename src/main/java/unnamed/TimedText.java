package unnamed;

/**
 * 带 id 的标题
 */
public final class TimedText {
	/**
	 * id
	 */
	public long id = 0;
	/**
	 * 标题
	 */
	public String title = "";

	/**
	 * The cache argument is not stored.
	 */
	public TimedText(DocumentContext cache) {
	}
}
