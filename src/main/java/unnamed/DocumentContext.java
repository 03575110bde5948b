/*
 * Holds the parsed fields of one record and its child lists. Each newX method builds a child
 * object that is given this context, and the matching addX method appends it to a vector that is
 * created on the first add. Building a child and adding it are separate calls, so a child that is
 * never added does not show up in any list.
 */
package unnamed;

import java.util.Vector;

public final class DocumentContext
{
	public int type = 0;
	public int privacy = 0;
	public long id = 0L;
	public long fuid = 0L;
	public int ctime = 0;
	public int commentCount = 0;
	public int upCount = 0;
	public int tnum = 0;
	public Vector users = null;
	public Vector repostData = null;
	public Vector photos = null;
	public Vector images = null;
	public String title = "";
	public String summary = "";
	public String timeText = "";
	public String subInfo = "";
	public String location = "";
	public Settings source = null;

	public DocumentContext()
	{
	}

	/**
	 * Only builds the child; it appears in users only after addUser is called with it.
	 */
	public final StampedText newUser()
	{
		return new StampedText(this);
	}

	public final void addUser(StampedText stampedText)
	{
		// Every list (users, images, photos, repostData) stays null until its first add, so
		// readers must check for null before iterating.
		if (this.users == null) this.users = new Vector(2);
		this.users.addElement(stampedText);
	}

	public final KaixinApi newImage()
	{
		return new KaixinApi(this);
	}

	public final void addImage(KaixinApi api)
	{
		if (this.images == null) this.images = new Vector(2);
		this.images.addElement(api);
	}

	public final PhotoRecord newPhoto()
	{
		return new PhotoRecord(this);
	}

	public final void addPhoto(PhotoRecord photoRecord)
	{
		if (this.photos == null) this.photos = new Vector(2);
		this.photos.addElement(photoRecord);
	}

	public final TimedText newReply()
	{
		return new TimedText(this);
	}

	public final void addReply(TimedText timedText)
	{
		if (this.repostData == null) this.repostData = new Vector(2);
		this.repostData.addElement(timedText);
	}

	/**
	 * Creates the source at most once; later calls keep the existing instance.
	 */
	public final void createSource()
	{
		if (this.source == null) this.source = new Settings(this);
	}
}
