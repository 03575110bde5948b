package unnamed;

/**
 * One entry of a repost list as DiaryListModel reads it: the repost's id, title and time, and the
 * uid, name and logo of the friend who reposted it.
 */
public final class ProfileData 
{
	public String id;
	public String title;
	public String time;
	public String friendUid;
	public String friendName;		
	public String logo;
}
