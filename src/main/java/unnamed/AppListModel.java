/*
 * Reads the app list out of the parsed response held by ApiResponse. getAppCount counts the
 * entries under "applist", and loadApp copies one entry's name into entry.key and its url into
 * entry.value. Each call searches for "applist" again; with no response or no list, getAppCount
 * returns 0 and loadApp leaves entry unchanged.
 */
package unnamed;

/**
 * 应用列表数据模型
 */

public final class AppListModel extends ApiResponse {
	private int listOffset;
	private int appCount;
	
	public AppListModel(){
		listOffset = -1;
		appCount = -1;
	}		
	
	public final int getAppCount(){
		if(this.response==null){
			return 0;
		}
		listOffset = this.response.findValueOffset(0, "applist");
		if (listOffset >= 0) {
			appCount = this.response.getCount(listOffset);
			return appCount;
		}
		return 0;
	}
	
	public final void loadApp(int appIndexInModel, NamedValue entry){
		if(this.response==null){
			return;
		}
		listOffset = this.response.findValueOffset(0, "applist");
		if (listOffset >= 0) {
			int appContainer = this.response.getValueOffset(listOffset, appIndexInModel);
			String appName = this.response.getStringByKey(appContainer, "name", "");
			String appUrl = this.response.getStringByKey(appContainer, "url", "");
			entry.key = appName;
			entry.value = appUrl;
		}
	}
}
