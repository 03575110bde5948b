package unnamed;

import Kaixin.Midlet.AppSettings;

/**
 * Binds one page of conversation records to list rows; the type chosen at construction selects
 * both the array key and the field mapping.
 */
public final class ConversationBinder
		extends ApiResponse {
	private int type;

	private int recordId = -1;
	private int count = -1;

	public ConversationBinder() {
	}

	public ConversationBinder(int paramInt) {
		this.type = paramInt;
	}

	/**
	 * Resolves the record array for the current type and caches its node and length for later
	 * bindItem calls, so it must run first. A type outside 0 to 7 keeps the previous node, or -1
	 * before the first call.
	 */
	public final int loadCount() {
		switch (this.type) {
			case 1:
				this.recordId = this.response.findValueOffset(0, "data");
				break;
			case 0:
			case 6:
			case 7:
				this.recordId = this.response.findValueOffset(0, "msgs");
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				this.recordId = this.response.findValueOffset(0, "comments");
		}
		// The cached count bounds bindItem; until loadCount runs it stays -1 and every index is
		// rejected.
		this.count = this.response.getCount(this.recordId);
		return this.count;
	}

	public final void bindItem(int paramInt, PageData paramListItem) {
		// Indexes outside 0 to count-1 leave the row untouched instead of reading past the array.
		if ((paramInt < 0) || (paramInt > this.count - 1)) {
			return;
		}
		int i = this.response.getValueOffset(this.recordId, paramInt);
		switch (this.type) {
			default:
				break;
			case 0:
			case 6:
			case 7: {
				paramListItem.messageCount = this.response.getIntByKey(i, "msgnum", 0);
				paramListItem.unreadCount = this.response.getIntByKey(i, "unread", 0);
				paramListItem.image = this.response.getStringByKey(i, "flogo", "");
				paramListItem.title = this.response.getStringByKey(i, "fname", "");
				// A missing fuid becomes the text "-1" rather than an empty string.
				paramListItem.uid = (this.response.getLongByKey(i, "fuid", -1L) + "");
				paramListItem.content = this.response.getStringByKey(i, "abscont", "");
				paramListItem.messageId = this.response.getStringByKey(i, "mid", "");
				// Here content holds the abstract, time holds ctime and code holds mtype (1 悄悄话, 2
				// 群发).
				paramListItem.time = this.response.getIntByKey(i, "ctime", 0);
				paramListItem.code = this.response.getIntByKey(i, "mtype", -1);
				break;
			}
			case 2: {
				paramListItem.messageCount = this.response.getIntByKey(i, "cnum", 0);
				paramListItem.unreadCount = this.response.getIntByKey(i, "unread", 0);
				paramListItem.image = this.response.getStringByKey(i, "flogo", "");
				paramListItem.messageId = this.response.getStringByKey(i, "thread_cid", "");
				paramListItem.code = this.response.getIntByKey(i, "mtype", -1);
				String str = this.response.getStringByKey(i, "appname", "");
				String application_html = this.response.getStringByKey(i, "apphtml", "");
				// The prefix and quoted app html are built before the messageCount check, so they
				// describe the thread regardless of which commenter is shown.
				paramListItem.source = ("对我的" + str + "\"" + application_html + "\"");
				// With more than one comment the row shows the latest commenter's fields (*_last);
				// otherwise the original poster's.
				if (paramListItem.messageCount > 1) {
					paramListItem.title = this.response.getStringByKey(i, "fname_last", "");
					paramListItem.uid = (this.response.getIntByKey(i, "fuid_last", 0) + "");
					paramListItem.content = this.response.getStringByKey(i, "abscont_last", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime_last", 0);
				} else {
					paramListItem.title = this.response.getStringByKey(i, "fname", "");
					paramListItem.uid = this.response.getStringByKey(i, "fuid", "");
					paramListItem.content = this.response.getStringByKey(i, "abscont", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime", 0);
				}
				break;
			}
			case 3: {
				paramListItem.messageCount = this.response.getIntByKey(i, "cnum", 0);
				paramListItem.unreadCount = this.response.getIntByKey(i, "unread", 0);
				paramListItem.image = this.response.getStringByKey(i, "flogo", "");
				paramListItem.messageId = this.response.getStringByKey(i, "thread_cid", "");
				paramListItem.code = this.response.getIntByKey(i, "mtype", -1);
				String str = this.response.getStringByKey(i, "appname", "");
				String application_html = this.response.getStringByKey(i, "apphtml", "");
				paramListItem.title = this.response.getStringByKey(i, "fname", "");
				// The prefix uses the original fname before title is overwritten below; reordering
				// these lines would put the wrong name in it.
				paramListItem.source = ("对" + paramListItem.title + "的" + str + "\"" + application_html + "\"");
				// ownerUid keeps the original fuid so the single-comment branch can reuse it as
				// uid.
				paramListItem.ownerUid = (this.response.getIntByKey(i, "fuid", 0) + "");
				if (paramListItem.messageCount > 1) {
					paramListItem.title = this.response.getStringByKey(i, "fname_last", "");
					paramListItem.uid = (this.response.getIntByKey(i, "fuid_last", 0) + "");
					paramListItem.content = this.response.getStringByKey(i, "abscont_last", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime_last", 0);
				} else {
					// With a single comment the title is the local user's nickname, falling back
					// to "我" when it is null or empty.
					AppSettings file = AppSettings.getInstance();
					String nickname = file.getNickname();
					if ((nickname == null) || (nickname.length() == 0)) {
						nickname = "我";
					}
					paramListItem.title = nickname;
					paramListItem.uid = paramListItem.ownerUid;
					paramListItem.content = this.response.getStringByKey(i, "abscont", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime", 0);
				}
				break;
			}
			case 4: {
				paramListItem.messageCount = this.response.getIntByKey(i, "cnum", 0);
				paramListItem.unreadCount = this.response.getIntByKey(i, "unread", 0);
				paramListItem.image = this.response.getStringByKey(i, "flogo", "");
				paramListItem.messageId = this.response.getStringByKey(i, "thread_cid", "");
				paramListItem.code = this.response.getIntByKey(i, "mtype", -1);
				if (paramListItem.messageCount > 1) {
					paramListItem.title = this.response.getStringByKey(i, "fname_last", "");
					paramListItem.uid = (this.response.getIntByKey(i, "fuid_last", 0) + "");
					paramListItem.content = this.response.getStringByKey(i, "abscont_last", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime_last", 0);
				} else {
					paramListItem.title = this.response.getStringByKey(i, "fname", "");
					paramListItem.uid = this.response.getStringByKey(i, "fuid", "");
					paramListItem.content = this.response.getStringByKey(i, "abscont", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime", 0);
				}
				break;
			}
			case 5: {
				paramListItem.messageCount = this.response.getIntByKey(i, "cnum", 0);
				paramListItem.unreadCount = this.response.getIntByKey(i, "unread", 0);
				paramListItem.image = this.response.getStringByKey(i, "flogo", "");
				paramListItem.messageId = this.response.getStringByKey(i, "thread_cid", "");
				paramListItem.code = this.response.getIntByKey(i, "mtype", -1);
				paramListItem.title = this.response.getStringByKey(i, "fname", "");
				// Built from fname before title may be replaced by fname_last or the nickname.
				paramListItem.source = ("在" + paramListItem.title + "的留言板上");
				if (paramListItem.messageCount > 1) {
					paramListItem.title = this.response.getStringByKey(i, "fname_last", "");
					paramListItem.uid = this.response.getStringByKey(i, "fuid_last", "");
					paramListItem.content = this.response.getStringByKey(i, "abscont_last", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime_last", 0);
				} else {
					AppSettings file = AppSettings.getInstance();
					String nickname = file.getNickname();
					if ((nickname == null) || (nickname.length() == 0)) {
						nickname = "我";
					}
					paramListItem.title = nickname;
					paramListItem.uid = this.response.getStringByKey(i, "fuid", "");
					paramListItem.content = this.response.getStringByKey(i, "abscont", "");
					paramListItem.time = this.response.getIntByKey(i, "ctime", 0);
				}
				break;
			}
			case 1: {
				paramListItem.image = this.response.getStringByKey(i, "flogo", "");
				paramListItem.title = this.response.getStringByKey(i, "real_name", "");
				paramListItem.uid = (this.response.getLongByKey(i, "fuid", -1L) + "");
				paramListItem.content = this.response.getStringByKey(i, "content", "");
				paramListItem.messageId = this.response.getStringByKey(i, "smid", "");
				paramListItem.time = this.response.getIntByKey(i, "ctime", 0);
				paramListItem.msgType = this.response.getStringByKey(i, "msgtype", "");
				paramListItem.code = this.response.getIntByKey(i, "result", -1);
				int n;
				// For friend requests, cut the content before the accepted/declined note
				if (paramListItem.msgType.equals("好友请求")) {
					// Result 1 trims at "你已同意" and result 3 trims at "你已拒绝"; other results and
					// missing markers keep the full content.
					if (paramListItem.code == 1) {
						if ((n = paramListItem.content.indexOf("你已同意")) >= 0) {
							paramListItem.content = paramListItem.content.substring(0, n);
						}
					} else if ((paramListItem.code == 3) && ((n = paramListItem.content.indexOf("你已拒绝")) >= 0)) {
						paramListItem.content = paramListItem.content.substring(0, n);
					}
				}
				// Without an id the recordId is -1.
				paramListItem.recordId = (this.response == null ? -1L : this.response.getLongByKey(i, "id", -1L));
			}
		}
	}
}
