package unnamed;

/**
 * Callback of an input box, told when its text is confirmed, with the box's tag, or cancelled.
 */
public abstract interface SelectionListener
{
	public abstract void onInputOk(int tag);

	public abstract void onInputCancel();
}
