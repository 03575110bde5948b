package unnamed;

/**
 * 单个项目信息
 * 
 */
public final class ItemInfo {
	/**
	 * id
	 */
	private int itemId;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 副标题
	 */
	private String subtitle;
	/**
	 * 数量
	 */
	private int count;
	/**
	 * 级别
	 */
	private int level;
	/**
	 * 概要
	 */
	private String summary;

	/**
	 * 取项目ID
	 */
	public final int getItemId() {
		return itemId;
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
	 * 取数量
	 */
	public final int getCount() {
		return this.count;
	}

	/**
	 * 取级别
	 */
	public final int getLevel() {
		return this.level;
	}

	/**
	 * 取概要
	 */
	public final String getSummary() {
		return this.summary;
	}

	/**
	 * 设置项目id
	 */
	public final void setItemId(int id) {
		this.itemId = id;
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
	 * 设置数量
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * 设置级别
	 */
	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 设置概要
	 */
	public final void setSummary(String summary) {
		this.summary = summary;
	}

}
