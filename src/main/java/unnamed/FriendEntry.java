/*
 * Mutable record of one friend's fields; avatarItem is package-visible and starts null.
 */
package unnamed;

public final class FriendEntry {
    public String uid;
    public String name;
    public byte onlineState;
    public String[] keywords;
    public String[] aliases;
    public String avatarUrl;
    ImageItem avatarItem = null;
    public String visitInfo;
    public boolean showAvatar;
}
