package unnamed;

/**
 * Holds state for one queued item; x and y start at 0 and speed at 20.
 */
final class PendingRequest
{
	int id;
	ScrollList target;
	boolean enabled;
	AlbumCell callback;
	TextLabel data;
	PagedListPanel view;

	PendingRequest(SystemMessagePage outer)
	{
		enabled = true;
		callback = null;
		view = null;
		x = 0;
		y = 0;
		speed = 20;
	}

	int x, y, speed;
}
