/*
 * Parses per-type notice counts from the response's "notices" array once, caches them in a
 * nine-slot array and passes them to the midlet. Entries are keyed by "mtype" 1 to 9, each stored
 * in a fixed slot, and getNoticeCount triggers the parse lazily.
 */
package unnamed;

import Kaixin.Midlet.KXMidlet;

public final class NoticeCounts extends ApiResponse
{
	private int[] noticeCounts;
	private boolean noticesLoaded;

	public NoticeCounts()
	{
		noticeCounts = new int[9];
		noticesLoaded = false;
	}

	public final int getNoticeCount(int index)
	{
		// Only slots 0 to 5 can be read here; slots 6 to 8 are passed to the midlet but never
		// returned.
		if (index < 0 || index >= 6)
			return 0;

		loadNotices();

		return noticeCounts[index];
	}

	public final void loadNotices()
	{
		if (noticesLoaded)
			return;
		else
		{

			// Without a response the loaded flag stays false, so a later call tries again.
			if (this.response == null)
				return;

			int arrayCell = this.response.findValueOffset(0, "notices");

			int i = 0, size = this.response.getCount(arrayCell);
			while (i < size)
			{
				int itemCell = this.response.getValueOffset(arrayCell, i);
				int type = this.response.getIntByKey(itemCell, "mtype", -1);
				// Types outside 1 to 9 are ignored, and a missing "n" counts as 0.
				switch (type)
				{
					case 0x1:
						noticeCounts[0] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x2:
						noticeCounts[4] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x3:
						noticeCounts[2] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x4:
						noticeCounts[1] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x5:
						noticeCounts[5] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x6:
						noticeCounts[3] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x7:
						noticeCounts[6] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x8:
						noticeCounts[7] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					case 0x9:
						noticeCounts[8] = this.response.getIntByKey(itemCell, "n", 0);
						break;
					default:
						break;
				}
				i++;
			}

			// Marked loaded before the counts update, so the update is never repeated.
			noticesLoaded = true;

			// The counts update is skipped only when all six main counts are negative.
			if (noticeCounts[0] < 0 && noticeCounts[1] < 0 && noticeCounts[2] < 0 && noticeCounts[3] < 0 && noticeCounts[4] < 0 && noticeCounts[5] < 0)
				return;

			final KXMidlet midlet = KXMidlet.getInstance();
			// The arguments are reordered back into mtype order 1 to 9, so the midlet receives the
			// count for type k in position k.
			midlet.updateCounts(noticeCounts[0], noticeCounts[4], noticeCounts[2], noticeCounts[1], noticeCounts[5], noticeCounts[3], noticeCounts[6], noticeCounts[7], noticeCounts[8]);

			return;
		}
	}
}
