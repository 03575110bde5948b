package unnamed;

import java.util.Vector;

/**
 * What ComposeScreen posts: the request code, the text, and the ids and pictures it goes with.
 */
public final class Request {
	/**
	 * The request code ComposeScreen sends (201 record, 204 reply, 205 comment, 207 status, ...).
	 */
	public int type = 0;
	/**
	 * A new Request starts with an empty text rather than null.
	 */
	public String text = "";
	/**
	 * Sent as the hidden flag of a comment.
	 */
	public boolean whisper = false;
	/**
	 * Handed on with the request and back to the listener.
	 */
	public Object attachment = null;
	/**
	 * The pictures (FileData) of a record.
	 */
	public Vector attachments = null;
	/**
	 * The user the text goes to or comes from.
	 */
	public String parentId = null;
	/**
	 * The record, message or thread the text belongs to; also the key its draft is kept under.
	 */
	public String recordId = null;
	/**
	 * The kind of record commented on.
	 */
	public int postType = 0;
}
