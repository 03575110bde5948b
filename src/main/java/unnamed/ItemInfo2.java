package unnamed;

public final class ItemInfo2 {
    public String path;
    public String name;
    public byte kind;
    public String[] labels;
    public String[] values;
    public String description;
    /**
     * Package-visible, unlike the other fields.
     */
    ImageItem data = null;
    public String summary;
    public boolean selected;
}
