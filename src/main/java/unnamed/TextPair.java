/*
 * A mutable pair of strings, both starting empty rather than null.
 */
package unnamed;

public final class TextPair {
	public String name = "";
	public String value = "";
}
