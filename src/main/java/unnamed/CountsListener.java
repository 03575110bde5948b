package unnamed;

/**
 * Told the notice counts each time KXMidlet receives them (register with KXMidlet.addCountsListener).
 */
public interface CountsListener
{
	/**
	 * Listeners must be removed again, as MessageCenter does in onRelease.
	 */
	public void setCounts(int messageCount, int boardCount, int commentCount, int systemMessageCount, int boardReplyCount, int commentReplyCount);
}
