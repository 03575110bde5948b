package unnamed;

import java.util.Vector;

/**
 * The collections start null and are created with room for two elements on the first add, so
 * readers must check for null.
 */
public final class MessageRecord
{
	public int count = 0;
	public int index = 0;
	public long timestamp = 0L;
	public long duration = 0L;
	public int sizeX = 0;
	public int sizeY = 0;
	public int width = 0;
	public int height = 0;
	public Vector rules = null;
	public Vector tags = null;
	public Vector links = null;
	public Vector styles = null;
	public String title = "";
	public String author = "";
	public String description = "";
	public String keywords = "";
	public String language = "";
	public Settings settings = null;

	public MessageRecord()
	{
	}

	/**
	 * The new* methods only construct a child bound to this record; it joins a list only after the
	 * matching add* call.
	 */
	public final StampedText newRule()
	{
		return new StampedText(this);
	}

	public final void addRule(StampedText stampedText)
	{
		if (this.rules == null) this.rules = new Vector(2);
		this.rules.addElement(stampedText);
	}

	public final KaixinApi newStyle()
	{
		return new KaixinApi(this);
	}

	public final void addStyle(KaixinApi api)
	{
		if (this.styles == null) this.styles = new Vector(2);
		this.styles.addElement(api);
	}

	public final PhotoRecord newLink()
	{
		return new PhotoRecord(this);
	}

	public final void addLink(PhotoRecord photoRecord)
	{
		if (this.links == null) this.links = new Vector(2);
		this.links.addElement(photoRecord);
	}

	public final TimedText newTag()
	{
		return new TimedText(this);
	}

	public final void addTag(TimedText timedText)
	{
		if (this.tags == null) this.tags = new Vector(2);
		this.tags.addElement(timedText);
	}

	/**
	 * Creates Settings at most once; later calls keep the existing instance.
	 */
	public final void ensureSettings()
	{
		if (this.settings == null) this.settings = new Settings(this);
	}
}
