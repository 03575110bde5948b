package unnamed;

/**
 * The result a screen hands back to its opener through dismiss and onResult; subclasses carry
 * the data.
 */
public class Event {
	/**
	 * Has no fields; a bare Event tells the opener nothing beyond the result code.
	 */
	public Event() {
	}
}
