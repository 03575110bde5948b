package unnamed;

/**
 * Event FriendListScreen hands back when a friend is picked: the friend's name and uid.
 */
public final class FriendChoice extends Event
{
	/**
	 * FriendListScreen sets both from the picked entry.
	 */
	public String name;
	/**
	 * No constructor fills these, so both are null until set.
	 */
	public String uid;
}
