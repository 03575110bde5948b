package unnamed;

/**
 * 单个项目信息
 * 
 */
public final class ItemInfo {
	/**
	 * 隐私 (0 所有人可见, 1 好友可见, 2 需输入密码)
	 */
	private int privacy;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 副标题
	 */
	private String subtitle;
	/**
	 * 相册ID
	 */
	private int albumId;
	/**
	 * 照片数量
	 */
	private int photoCount;
	/**
	 * 概要
	 */
	private String summary;

	/**
	 * 取隐私
	 */
	public final int getPrivacy() {
		return privacy;
	}

	/**
	 * 取标题
	 */
	public final String getTitle() {
		return this.title;
	}

	/**
	 * 取副标题
	 */
	public final String getSubtitle() {
		return this.subtitle;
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
	 * 取概要
	 */
	public final String getSummary() {
		return this.summary;
	}

	/**
	 * 设置隐私
	 */
	public final void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	/**
	 * 设置标题
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置副标题
	 */
	public final void setSubtitle(String subTitle) {
		this.subtitle = subTitle;
	}

	/**
	 * 设置相册ID
	 */
	public final void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	/**
	 * 设置照片数量
	 */
	public final void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	/**
	 * 设置概要
	 */
	public final void setSummary(String summary) {
		this.summary = summary;
	}

}
