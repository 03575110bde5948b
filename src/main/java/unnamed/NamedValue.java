package unnamed;

/**
 * 名/值候选对
 */
public final class NamedValue {
	/**
	 * 名
	 */
	public String key;
	/**
	 * 值
	 */
	public String value;
}
