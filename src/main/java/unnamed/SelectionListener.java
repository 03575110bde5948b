package unnamed;

/**
 * Callback for a selection whose current index changes or that is closed.
 */
public abstract interface SelectionListener
{
	public abstract void onIndexChanged(int index);

	public abstract void onClose();
}
