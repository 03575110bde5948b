package unnamed;

/**
 * Holds state for one queued item; x and y start at 0 and speed at 20.
 */
final class PendingRequest
{
	int type;
	ScrollList list;
	boolean enabled;
	AlbumCell moreRow;
	TextLabel emptyLabel;
	PagedListPanel answeredRow;

	PendingRequest(SystemMessagePage outer)
	{
		enabled = true;
		moreRow = null;
		answeredRow = null;
		x = 0;
		y = 0;
		speed = 20;
	}

	int x, y, speed;
}
