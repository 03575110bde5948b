package unnamed;

/**
 * One comment of a record, as CommentList reads it and NewsCommentPage shows it.
 */
public final class Comment {
	/**
	 * Every field has a default, so a comment missing keys still has text and numbers to show.
	 */
	public String authorName = "";
	public String userId = "";
	public String logoUrl = "";
	public String content = "";
	/**
	 * 1 for a comment on the record, otherwise a reply to one.
	 */
	public int kind = 0;
	public int commentId = 0;
	public int time = 0;
	/**
	 * 1 when only the record's owner may read it.
	 */
	public int whisper = 0;
}
