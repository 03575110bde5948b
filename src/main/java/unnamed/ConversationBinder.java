/*
 * Reads a parsed API response of one of the list types numbered 0 to 7 and copies the fields of
 * each entry into a PageData item. loadCount must run first: it finds the list under the key
 * chosen by type and stores its offset and size, which bindItem then uses to locate and bind an
 * entry by index. Each type maps different keys, and for comment threads the author shown depends
 * on the comment count.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;

public final class ConversationBinder
		extends ApiResponse {
	/**
	 * Selects both the list key in loadCount and the field mapping in bindItem; the no-argument
	 * constructor leaves it 0.
	 */
	private int type;

	/**
	 * Both stay -1 until loadCount runs; with count -1, bindItem rejects every index, because
	 * index > count - 1 = -2 holds for any index of 0 or more.
	 */
	private int listOffset = -1;
	private int count = -1;

	public ConversationBinder() {
	}

	public ConversationBinder(int type) {
		this.type = type;
	}

	/**
	 * Type 1 reads the list under data, types 0, 6 and 7 under msgs, and types 2 to 5 under
	 * comments; any other type keeps the previous listOffset, which is -1 on the first call.
	 */
	public final int loadCount() {
		switch (this.type) {
			case 1:
				this.listOffset = this.response.findValueOffset(0, "data");
				break;
			case 0:
			case 6:
			case 7:
				this.listOffset = this.response.findValueOffset(0, "msgs");
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				this.listOffset = this.response.findValueOffset(0, "comments");
		}
		this.count = this.response.getCount(this.listOffset);
		return this.count;
	}

	/**
	 * Silently ignores indexes outside 0..count-1; fields a case does not assign keep whatever the
	 * item already held, and types outside 0 to 7 assign nothing.
	 */
	public final void bindItem(int index, PageData item) {
		if ((index < 0) || (index > this.count - 1)) {
			return;
		}
		// Offset of the index-th entry inside the list found by loadCount.
		int offset = this.response.getValueOffset(this.listOffset, index);
		switch (this.type) {
			default:
				break;
			case 0:
			case 6:
			case 7: {
				item.messageCount = this.response.getIntByKey(offset, "msgnum", 0);
				item.unreadCount = this.response.getIntByKey(offset, "unread", 0);
				item.image = this.response.getStringByKey(offset, "flogo", "");
				item.title = this.response.getStringByKey(offset, "fname", "");
				// fuid is read as a long with default -1, so a missing id becomes the string "-1".
				item.uid = (this.response.getLongByKey(offset, "fuid", -1L) + "");
				item.content = this.response.getStringByKey(offset, "abscont", "");
				item.messageId = this.response.getStringByKey(offset, "mid", "");
				// Here content holds the abstract, time holds ctime and code holds mtype (1 悄悄话, 2
				// 群发).
				item.time = this.response.getIntByKey(offset, "ctime", 0);
				item.code = this.response.getIntByKey(offset, "mtype", -1);
				break;
			}
			// source is the literal prefix plus the app name and the quoted app html; the author
			// fields come from the _last keys once the thread has more than one comment.
			case 2: {
				item.messageCount = this.response.getIntByKey(offset, "cnum", 0);
				item.unreadCount = this.response.getIntByKey(offset, "unread", 0);
				item.image = this.response.getStringByKey(offset, "flogo", "");
				item.messageId = this.response.getStringByKey(offset, "thread_cid", "");
				item.code = this.response.getIntByKey(offset, "mtype", -1);
				String appName = this.response.getStringByKey(offset, "appname", "");
				String appHtml = this.response.getStringByKey(offset, "apphtml", "");
				// The prefix and quoted app html are built before the messageCount check, so they
				// describe the thread regardless of which commenter is shown.
				item.source = ("对我的" + appName + "\"" + appHtml + "\"");
				if (item.messageCount > 1) {
					item.title = this.response.getStringByKey(offset, "fname_last", "");
					// In this branch uid comes from an int read of fuid_last, while the
					// single-comment branch reads fuid as a string.
					item.uid = (this.response.getIntByKey(offset, "fuid_last", 0) + "");
					item.content = this.response.getStringByKey(offset, "abscont_last", "");
					item.time = this.response.getIntByKey(offset, "ctime_last", 0);
				} else {
					item.title = this.response.getStringByKey(offset, "fname", "");
					item.uid = this.response.getStringByKey(offset, "fuid", "");
					item.content = this.response.getStringByKey(offset, "abscont", "");
					item.time = this.response.getIntByKey(offset, "ctime", 0);
				}
				break;
			}
			// fname is read into title first so the source line can name that person before title
			// is replaced by the commenter who is shown.
			case 3: {
				item.messageCount = this.response.getIntByKey(offset, "cnum", 0);
				item.unreadCount = this.response.getIntByKey(offset, "unread", 0);
				item.image = this.response.getStringByKey(offset, "flogo", "");
				item.messageId = this.response.getStringByKey(offset, "thread_cid", "");
				item.code = this.response.getIntByKey(offset, "mtype", -1);
				String appName = this.response.getStringByKey(offset, "appname", "");
				String appHtml = this.response.getStringByKey(offset, "apphtml", "");
				item.title = this.response.getStringByKey(offset, "fname", "");
				item.source = ("对" + item.title + "的" + appName + "\"" + appHtml + "\"");
				// ownerUid keeps the original fuid so the single-comment branch can reuse it as
				// uid.
				item.ownerUid = (this.response.getIntByKey(offset, "fuid", 0) + "");
				if (item.messageCount > 1) {
					item.title = this.response.getStringByKey(offset, "fname_last", "");
					item.uid = (this.response.getIntByKey(offset, "fuid_last", 0) + "");
					item.content = this.response.getStringByKey(offset, "abscont_last", "");
					item.time = this.response.getIntByKey(offset, "ctime_last", 0);
				} else {
					// With a single comment the author shown is the local user: the stored
					// nickname, or 我 when it is null or empty, with uid taken from ownerUid.
					AppSettings settings = AppSettings.getInstance();
					String nickname = settings.getNickname();
					if ((nickname == null) || (nickname.length() == 0)) {
						nickname = "我";
					}
					item.title = nickname;
					item.uid = item.ownerUid;
					item.content = this.response.getStringByKey(offset, "abscont", "");
					item.time = this.response.getIntByKey(offset, "ctime", 0);
				}
				break;
			}
			// Same mapping as type 2, except that source is never assigned here.
			case 4: {
				item.messageCount = this.response.getIntByKey(offset, "cnum", 0);
				item.unreadCount = this.response.getIntByKey(offset, "unread", 0);
				item.image = this.response.getStringByKey(offset, "flogo", "");
				item.messageId = this.response.getStringByKey(offset, "thread_cid", "");
				item.code = this.response.getIntByKey(offset, "mtype", -1);
				if (item.messageCount > 1) {
					item.title = this.response.getStringByKey(offset, "fname_last", "");
					item.uid = (this.response.getIntByKey(offset, "fuid_last", 0) + "");
					item.content = this.response.getStringByKey(offset, "abscont_last", "");
					item.time = this.response.getIntByKey(offset, "ctime_last", 0);
				} else {
					item.title = this.response.getStringByKey(offset, "fname", "");
					item.uid = this.response.getStringByKey(offset, "fuid", "");
					item.content = this.response.getStringByKey(offset, "abscont", "");
					item.time = this.response.getIntByKey(offset, "ctime", 0);
				}
				break;
			}
			// source is built from fname before title is overwritten; in this type fuid_last and
			// fuid are both read as strings.
			case 5: {
				item.messageCount = this.response.getIntByKey(offset, "cnum", 0);
				item.unreadCount = this.response.getIntByKey(offset, "unread", 0);
				item.image = this.response.getStringByKey(offset, "flogo", "");
				item.messageId = this.response.getStringByKey(offset, "thread_cid", "");
				item.code = this.response.getIntByKey(offset, "mtype", -1);
				item.title = this.response.getStringByKey(offset, "fname", "");
				item.source = ("在" + item.title + "的留言板上");
				if (item.messageCount > 1) {
					item.title = this.response.getStringByKey(offset, "fname_last", "");
					item.uid = this.response.getStringByKey(offset, "fuid_last", "");
					item.content = this.response.getStringByKey(offset, "abscont_last", "");
					item.time = this.response.getIntByKey(offset, "ctime_last", 0);
				} else {
					// Single-comment threads show the local nickname, falling back to 我 just as
					// type 3 does.
					AppSettings settings = AppSettings.getInstance();
					String nickname = settings.getNickname();
					if ((nickname == null) || (nickname.length() == 0)) {
						nickname = "我";
					}
					item.title = nickname;
					item.uid = this.response.getStringByKey(offset, "fuid", "");
					item.content = this.response.getStringByKey(offset, "abscont", "");
					item.time = this.response.getIntByKey(offset, "ctime", 0);
				}
				break;
			}
			// Entries keyed by smid, with a msgtype and a result code; the result defaults to -1
			// when absent.
			case 1: {
				item.image = this.response.getStringByKey(offset, "flogo", "");
				item.title = this.response.getStringByKey(offset, "real_name", "");
				item.uid = (this.response.getLongByKey(offset, "fuid", -1L) + "");
				item.content = this.response.getStringByKey(offset, "content", "");
				item.messageId = this.response.getStringByKey(offset, "smid", "");
				item.time = this.response.getIntByKey(offset, "ctime", 0);
				item.msgType = this.response.getStringByKey(offset, "msgtype", "");
				item.code = this.response.getIntByKey(offset, "result", -1);
				int end;
				// For friend requests, cut the content before the accepted/declined note
				if (item.msgType.equals("好友请求")) {
					// Result 1 cuts content at the first 你已同意 and result 3 at the first 你已拒绝, so
					// "abc你已同意" becomes "abc"; without the marker, content is left whole.
					if (item.code == 1) {
						if ((end = item.content.indexOf("你已同意")) >= 0) {
							item.content = item.content.substring(0, end);
						}
					} else if ((item.code == 3) && ((end = item.content.indexOf("你已拒绝")) >= 0)) {
						item.content = item.content.substring(0, end);
					}
				}
				// Without an id the recordId is -1.
				item.recordId = (this.response == null ? -1L : this.response.getLongByKey(offset, "id", -1L));
			}
		}
	}
}
