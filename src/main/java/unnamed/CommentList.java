/*
 * Turns the "comments" array of the response into a Vector of Comment objects and reads two
 * top-level counts, falling back to null or 0 when no response is held.
 */
package unnamed;

import java.util.Vector;

public final class CommentList extends ApiResponse
{
	public final Vector getComments()
	{
		if (this.response == null)
			return null;

		int arrayCell = this.response.findValueOffset(0, "comments");

		Vector vector = new Vector(100);
		int i = 0, size = this.response.getCount(arrayCell);
		if (size == 0)
			return vector;

		// The loop ends when getValueOffset returns -1 for index i, not by comparing i with size.
		while (true)
		{
			Comment comment = new Comment();
			int itemCell = this.response.getValueOffset(arrayCell, i);
			if (itemCell == -1)
				break;

			this.response.getIntByKey(itemCell, "appid", 0);
			comment.authorName = this.response.getStringByKey(itemCell, "fname", "");
			// The numeric user id is stored as its decimal string, so 1234 becomes "1234".
			comment.userId = this.response.getIntByKey(itemCell, "fuid", 0) + "";
			comment.logoUrl = this.response.getStringByKey(itemCell, "flogo", "");
			comment.content = this.response.getStringByKey(itemCell, "abscont", "");
			comment.kind = this.response.getIntByKey(itemCell, "mainthread", 0);
			comment.commentId = this.response.getIntByKey(itemCell, "thread_cid", 0);
			this.response.getStringByKey(itemCell, "stime", "");
			comment.time = this.response.getIntByKey(itemCell, "ctime", 0);
			comment.whisper = this.response.getIntByKey(itemCell, "mtype", 0);

			vector.addElement(comment);

			i++;
		}

		return vector;
	}

	public final int getUpCount()
	{
		if (this.response == null)
			return 0;

		// A missing key yields 0.
		return this.response.getIntByKey(0, "upcnt", 0);
	}

	public final int getSelfUpCount()
	{
		if (this.response == null)
			return 0;

		return this.response.getIntByKey(0, "selfup", 0);
	}
}
