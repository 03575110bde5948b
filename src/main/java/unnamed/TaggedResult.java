/*
 * Event carrying an index and a payload, starting at zero and null.
 */
package unnamed;

public final class TaggedResult extends Event {
    public int index;
    public Object data;

    public TaggedResult() {
        index = 0;
        data = null;
    }
}
