/*
 * Public data holder for one network entry: its name, URL, description and count.
 */
package unnamed;

public final class NetItem {

    public String name;

    public String url;

    public String description;

    public int count;
}
