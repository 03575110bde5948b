package unnamed;

/**
 * The state of one tab of SystemMessagePage, kept as the tab's data: its message type, list, labels
 * and paging; requestedCount and before start at 0 and pageSize at 20.
 */
final class PendingRequest
{
	int type;
	ScrollList list;
	boolean firstPage;
	AlbumCell moreRow;
	TextLabel emptyLabel;
	PagedListPanel answeredRow;

	PendingRequest(SystemMessagePage outer)
	{
		firstPage = true;
		moreRow = null;
		answeredRow = null;
		requestedCount = 0;
		before = 0;
		pageSize = 20;
	}

	int requestedCount, before, pageSize;
}
