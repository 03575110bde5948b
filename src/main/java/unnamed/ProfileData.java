package unnamed;

/**
 * Plain holder of profile fields as strings.
 */
public final class ProfileData 
{
	public String name;
	public String userId;
	public String photoUrl;
	public String content;
	public String extra;		
	public String logo;
}
