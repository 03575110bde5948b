package unnamed;

/**
 * Event carrying a key-value pair.
 */
public final class NamedValue2 extends Event
{
	/**
	 * Either field may be left null, because neither is ever assigned here.
	 */
	public String key;
	public String value;
}
