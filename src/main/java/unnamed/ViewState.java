package unnamed;

import java.util.Vector;

/**
 * 界面状态
 * 
 */
final class ViewState {
	/**
	 * 列表是否需要按数据重建
	 */
	boolean stale = true;
	/**
	 * 联系人列表
	 */
	Vector entries = null;
	/**
	 * 文本
	 */
	String text = "";
	/**
	 * 搜索项
	 */
	String caption = null;
	/**
	 * 编辑框
	 */
	EditField header = null;
	/**
	 * 文本框
	 */
	TextLabel label = null;
	/**
	 * 搜索结果列表
	 */
	ScrollList list = null;
	/**
	 * 已载入数目
	 */
	int loadedCount;
	/**
	 * 总数
	 */
	int totalCount;

	/**
	 * The owner argument is not stored. The fields are filled in directly by the search screen.
	 */
	ViewState(FriendListScreen owner) {
	}
}
