package unnamed;

/**
 * Told the notice counts each time KXMidlet receives them (register with KXMidlet.addCountsListener).
 */
public interface CountsListener
{
	public void setCounts(int left, int top, int right, int bottom, int extraA, int extraB);
}
