package unnamed;

/**
 * Callbacks of a scroll list's cells: a cell activated, a row opened (onSelected) or closed
 * (onStart), and a scroll (onStop).
 */
public abstract interface ContentListener
{
	public void onStart();
	public void onSelected(AlbumCell renderer);
	public void onItemActivated(ScrollList scrollList, AlbumCell renderer);
	public void onStop();
}
