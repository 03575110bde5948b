package unnamed;

import java.util.Vector;

/**
 * Settings
 */
public final class Settings {

    /**
     * Settings title
     */
    public String title;

    /**
     * Settings content
     */
    public String description;

    /**
     * Settings attachment
     */
    public Vector items;

    /**
     * data context of Settings
     */
    private DocumentContext owner;

    public Settings(DocumentContext owner) {
        this.owner = owner;
        title = "";
        description = "";
        items = null;
    }

    /** create attachment element */
    public final Attachment createAttachment() {
        return new Attachment(owner);
    }

    /**
     * Add attachment
     * @param attachment attachment
     */
    public final void addAttachment(Attachment attachment) {
        if (null == items) {
            items = new Vector(2);
        }
        items.addElement(attachment);
    }
}
