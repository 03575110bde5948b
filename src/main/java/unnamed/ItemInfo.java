/*
 * Holds the data of one album (privacy level, update time, cover address, id, photo count and
 * name) as a plain holder with one getter and one setter per field and no checks.
 */
package unnamed;

/**
 * 单个相册信息
 * 
 */
public final class ItemInfo {
	/**
	 * 隐私 (0 所有人可见, 1 好友可见, 2 需输入密码)
	 */
	private int privacy;
	/**
	 * 更新时间
	 */
	private String updateTime;
	/**
	 * 封面地址
	 */
	private String coverUrl;
	/**
	 * 相册ID
	 */
	private int albumId;
	/**
	 * 照片数量
	 */
	private int photoCount;
	/**
	 * 相册名
	 */
	private String name;

	/**
	 * 取隐私
	 */
	public final int getPrivacy() {
		return privacy;
	}

	/**
	 * 取更新时间
	 */
	public final String getUpdateTime() {
		return this.updateTime;
	}

	/**
	 * 取封面地址
	 */
	public final String getCoverUrl() {
		return this.coverUrl;
	}

	/**
	 * 取相册ID
	 */
	public final int getAlbumId() {
		return this.albumId;
	}

	/**
	 * 取照片数量
	 */
	public final int getPhotoCount() {
		return this.photoCount;
	}

	/**
	 * 取相册名
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * 设置隐私
	 */
	public final void setPrivacy(int privacy) {
		// Any int is stored as given; the field comment lists 0, 1 and 2 as the meaningful values,
		// but nothing here rejects other values.
		this.privacy = privacy;
	}

	/**
	 * 设置更新时间
	 */
	public final void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * 设置封面地址
	 */
	public final void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * 设置相册ID
	 */
	public final void setAlbumId(int albumId) {
		// The id is kept as an int, unlike the string message ids used elsewhere in this package.
		this.albumId = albumId;
	}

	/**
	 * 设置照片数量
	 */
	public final void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	/**
	 * 设置相册名
	 */
	public final void setName(String name) {
		this.name = name;
	}

}
