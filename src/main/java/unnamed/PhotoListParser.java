/*
 * Turns the photos array of an API response into a vector of photo records.
 */
package unnamed;

import java.util.Vector;

/**
 * 照片列表解析器
 */
public final class PhotoListParser extends ApiResponse {
	/**
	 * Walks the elements of the photos value by position until getValueOffset returns -1, filling
	 * id, title, thumbnail and large for each. An empty array gives an empty vector, not null.
	 */
	public final Vector parsePhotos() {
		int photos = this.response.findValueOffset(0, "photos");
		Vector list = new Vector(20);
		int index = 0;

		while(true) {
			PhotoRecord item = new PhotoRecord(null);
			int offset = this.response.getValueOffset(photos, index++);
			if(offset == -1) {
				return list;
			}

			item.id = this.response.getIntByKey(offset, "pid", 0);
			item.title = this.response.getStringByKey(offset, "title", "");
			item.thumbnail = this.response.getStringByKey(offset, "thumbnail", "");
			item.large = this.response.getStringByKey(offset, "large", "");
			this.response.getStringByKey(offset, "pic130", "");
			this.response.getIntByKey(offset, "privacy", 0);
			this.response.getStringByKey(offset, "ctime", "");
			this.response.getIntByKey(offset, "cnum", 0);
			list.addElement(item);
		}
	}
}
