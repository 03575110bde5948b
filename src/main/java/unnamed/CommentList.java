package unnamed;

import java.util.Vector;

/**
 * Parses the comment list reply.
 */
public final class CommentList extends ApiResponse
{
	public final Vector getComments()
	{
		if (this.response == null)
			return null;

		int arrayCell = this.response.getArray(0, "comments");

		Vector vector = new Vector(100);
		int i = 0, size = this.response.getArraySize(arrayCell);
		if (size == 0)
			return vector;

		// Stops at the first item the parser cannot return; an empty array returns an empty
		// vector.
		while (true)
		{
			Comment comment = new Comment();
			int itemCell = this.response.getArrayItem(arrayCell, i);
			if (itemCell == -1)
				break;

			// Read results discarded; only the listed fields are stored.
			this.response.getInt(itemCell, "appid", 0);
			comment.name = this.response.getString(itemCell, "fname", "");
			comment.userId = this.response.getInt(itemCell, "fuid", 0) + "";
			comment.logoUrl = this.response.getString(itemCell, "flogo", "");
			comment.content = this.response.getString(itemCell, "abscont", "");
			comment.mainThread = this.response.getInt(itemCell, "mainthread", 0);
			comment.threadCid = this.response.getInt(itemCell, "thread_cid", 0);
			this.response.getString(itemCell, "stime", "");
			comment.createTime = this.response.getInt(itemCell, "ctime", 0);
			comment.type = this.response.getInt(itemCell, "mtype", 0);

			vector.addElement(comment);

			i++;
		}

		return vector;
	}

	public final int getUpCount()
	{
		if (this.response == null)
			return 0;

		int n = this.response.getInt(0, "upcnt", 0);

		return n;
	}

	public final int getSelfUpCount()
	{
		if (this.response == null)
			return 0;

		int n = this.response.getInt(0, "selfup", 0);

		return n;
	}
}
