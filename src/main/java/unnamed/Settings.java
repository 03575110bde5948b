package unnamed;

import java.util.Vector;

/**
 * Settings
 */
public final class Settings {

    /**
     * intro of the forwarded record
     */
    public String summary;

    /**
     * location of the forwarded record
     */
    public String location;

    /**
     * pictures of the forwarded record
     */
    public Vector images;

    /**
     * data context of Settings
     */
    private DocumentContext owner;

    public Settings(DocumentContext owner) {
        this.owner = owner;
        summary = "";
        location = "";
        // images stays null until the first addImage, so readers must check for null.
        images = null;
    }

    /** create attachment element */
    public final KaixinApi newImage() {
        // The new attachment is not stored; pass it to addImage to keep it.
        return new KaixinApi(owner);
    }

    /**
     * Add attachment
     * @param attachment attachment
     */
    public final void addImage(KaixinApi attachment) {
        if (null == images) {
            images = new Vector(2);
        }
        images.addElement(attachment);
    }
}
