package unnamed;

/**
 * Callbacks for loading album cells into a scroll list, bracketed by start and stop.
 */
public abstract interface ContentListener
{
	public void onStart();
	public void onSelected(AlbumCell renderer);
	public void onLoaded(ScrollList scrollList, AlbumCell renderer);
	public void onStop();
}
