package unnamed;

import java.util.Vector;

/**
 * 相册列表解析器: the albums of the album-list reply (code 801), each as an ItemInfo.
 */
public final class AlbumList extends ApiResponse {
	/**
	 * Each album's ItemInfo, as AlbumPage reads it: privacy (0 all, 1 friends, 2 password),
	 * albumId, photoCount, name, updateTime (a text) and coverUrl.
	 */
	public final Vector getItems() {
		int albums = this.response.findValueOffset(0, "albums");
		Vector list = new Vector(20);
		int index = 0;

		// Reads entries by index until getValueOffset gives -1, so an empty albums list yields an
		// empty vector.
		while(true) {
			int offset = this.response.getValueOffset(albums, index++);
			if(offset == -1) {
				return list;
			}

			ItemInfo item = new ItemInfo();
			// Missing keys fall back to 0 or the empty string, so every item has all six fields
			// set.
			item.setPrivacy(this.response.getIntByKey(offset, "privacy", 0));
			item.setAlbumId(this.response.getIntByKey(offset, "albumid", 0));
			item.setPhotoCount(this.response.getIntByKey(offset, "picnum", 0));
			item.setName(this.response.getStringByKey(offset, "title", ""));
			item.setUpdateTime(this.response.getStringByKey(offset, "stime", ""));
			item.setCoverUrl(this.response.getStringByKey(offset, "logo", ""));
			list.addElement(item);
		}
	}
}
