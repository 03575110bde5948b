/*
 * Album record with fixedPointRound: (value + 128) >> 8, so 384 gives 2.
 */
package unnamed;

public class AlbumTag {
	public int albumId;
	public int photoCount;
	public String name;

	public AlbumTag(AlbumPage owner) {
	}

	public AlbumTag() {
	}

	public static int fixedPointRound(int value) {
		return value + 128 >> 8;
	}
}
