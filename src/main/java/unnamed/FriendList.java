package unnamed;

import java.util.Vector;

/**
 * 好友列表解析器: the friend-list reply, four lists (0 all, 1 visitors, 2 online, 3 organisations)
 * of FriendEntry entries with their totals.
 */
public final class FriendList extends ApiResponse {
	/**
	 * Both arrays are indexed by list type 0 to 3, so their order must stay the same.
	 */
	private static final String[] LISTS = { "friends", "visitors", "online", "orgs" };
	private static final String[] TOTALS = { "total", "visitor_total", "online_total", "org_total" };

	private int listType;
	private Vector items;
	private boolean append;

	public FriendList(int listType, Vector items, boolean append) {
		this.listType = listType;
		this.items = items;
		this.append = append;
	}

	/**
	 * The list type of the reply, or the one asked for when the reply does not say.
	 */
	public final int getListType() {
		// Reads response without a null check, so parse must have produced a table.
		return response.getIntByKey(0, "type", listType);
	}

	public final boolean isAppend() {
		return append;
	}

	public final Vector getItems() {
		return items;
	}

	/**
	 * The server total of the given list.
	 */
	public final int getCount(int type) {
		// A type outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return response.getIntByKey(0, TOTALS[type], 0);
	}

	public final int getTotal() {
		return getCount(getListType());
	}

	/**
	 * Fills v from the reply's list of the given type and returns how many entries v then holds.
	 */
	public final int loadList(Vector v, int type) {
		read(v, type);
		// Counts everything in v, including entries kept from earlier pages when appending.
		return v.size();
	}

	/**
	 * Fills the vector given at construction from the reply's own list; returns how many entries
	 * were read.
	 */
	public final int load() {
		// Unlike loadList, returns only this reply's count, not the size of the vector.
		return read(items, getListType());
	}

	/**
	 * A list missing from the reply leaves v as it is. Otherwise v is cleared first, unless this is
	 * an appended page.
	 */
	private int read(Vector v, int type) {
		int list = response.findValueOffset(0, LISTS[type]);
		if (list < 0) {
			return 0;
		}
		if (!append) {
			v.removeAllElements();
		}
		int count = response.getCount(list);
		for (int i = 0; i < count; i++) {
			int offset = response.getValueOffset(list, i);
			FriendEntry item = new FriendEntry();
			item.uid = response.getStringByKey(offset, "fuid", "");
			item.name = response.getStringByKey(offset, "fname", "");
			item.avatarUrl = response.getStringByKey(offset, "flogo", "");
			// Narrowed to a byte, so values outside -128 to 127 wrap.
			item.onlineState = (byte) response.getIntByKey(offset, "online", 0);
			item.showAvatar = response.getIntByKey(offset, "showlogo", 0) != 0;
			item.keywords = readStrings(response.findValueOffset(offset, "py"));
			item.aliases = readStrings(response.findValueOffset(offset, "pyshort"));
			// Defaults to null, not empty, so readers must check it.
			item.visitInfo = response.getStringByKey(offset, "vtime", null);
			v.addElement(item);
		}
		return count;
	}

	private String[] readStrings(int offset) {
		// An empty list gives a zero-length array, never null.
		String[] strings = new String[response.getCount(offset)];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = response.getString(offset, i, "");
		}
		return strings;
	}
}
