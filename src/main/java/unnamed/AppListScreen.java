/*
 * Shows a scrollable list of apps and opens the chosen app's link through the platform, adding uid
 * and verify parameters to it. The list is filled either at construction from the cached bytes in
 * AppSettings or from a network reply. requestAppList sends that request, and onNetResponse parses
 * the reply into an AppListModel, stores the raw bytes as the new cache and calls loadApps to
 * rebuild the rows. While the popup menu (refresh, logout, exit) is open, the command bar shows
 * select/cancel instead of option/back. Events are dispatched by widget id: 122–125 are the soft
 * buttons, 133–135 the menu items, and 201 upward the list rows.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import javax.microedition.lcdui.Image;

/**
 * getInstance lazily creates one shared screen, but the constructor is public, so other instances
 * can also be built directly.
 */
public final class AppListScreen extends BaseScreen implements ContentListener, NetListener 
{
	private CommandAreaItem optionButton = null;
	private CommandAreaItem selectButton = null;
	private CommandAreaItem cancelButton = null;
	private CommandAreaItem backButton = null;
	
	/**
	 * Built on the first press of the option button and then kept, only toggled enabled or
	 * disabled on later presses.
	 */
	private RowList popupMenu = null;
	
	private ScrollList listCtrl = null;
	
	/**
	 * The model being shown; it stays null until a cache or a successful reply provides one, and
	 * onItemActivated returns early while it is null.
	 */
	private AppListModel appListData = null;
	
	private static AppListScreen instance = null;
	
	public static AppListScreen getInstance() {
		if (instance == null)
			instance = new AppListScreen();
		return instance;
	}
		
	public AppListScreen() {
		// The title bar is added first because the text label's size and the list's top and height
		// are all taken from its bounds.
		TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
		this.addItem(titleBar);
		
		TextLabel txtTitle = new TextLabel(113, this, 5, 0, 
										   titleBar.getBounds().getWidth() - 5, titleBar.getBounds().getHeight(),
										   "wap组件", 0xffffff, 0);
		titleBar.addItem(txtTitle);

		menuBar = new CommandBar(121, this);
		this.addItem(menuBar);
		menuBar.setEnabled(true);
	
		optionButton = new CommandAreaItem(122, this, "选项");
		optionButton.setCallback(this);
		selectButton = new CommandAreaItem(123, this, "选择");
		selectButton.setCallback(this);
		cancelButton = new CommandAreaItem(124, this, "取消");
		cancelButton.setCallback(this);
		backButton   = new CommandAreaItem(125, this, "返回");
		backButton.setCallback(this);
				
		menuBar.setLeftButton(optionButton);
		menuBar.setRightButton(backButton);
		
		optionButton.setEnabled(true);
		backButton.setEnabled(true);
		this.initLeftCommand();
		this.initRightCommand();
				
		// The list fills the space between the title bar and the command bar: with a screen height
		// of 320, a title of 30 and a menu of 40, it is 250 px tall and starts at the title's
		// bottom.
		int listTop = titleBar.getBounds().getBottom();
		int listHeight = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
		listCtrl = new ScrollList(142, this, 0, listTop, BaseScreen.getScreenWidth(), listHeight);
		this.addItem(listCtrl);
		listCtrl.setListener(this);
		listCtrl.setEnabled(true);
			
		// A cached list is shown at once with no network call; without a cache the list stays
		// empty until onResult with code 2 or a refresh fetches it.
		byte[] cache = AppSettings.getInstance().getAppListCache();
		if (cache != null){
			appListData = new AppListModel();
			appListData.parse(cache);
			loadApps();
		}
		
	}
		
	public final void onEvent(Widget widget) {
		super.onEvent(widget);
		switch (widget.getId()) {
			case 122:
		        if (popupMenu == null) {
			        popupMenu = new RowList(132, this, false);
					addItem(popupMenu);
					MenuItem menuitem0 = new MenuItem(133, this, "1.刷新", 1);
					MenuItem menuitem1 = new MenuItem(134, this, "2.注销登录", 2);
					MenuItem menuitem2 = new MenuItem(135, this, "3.退出", 3);
					popupMenu.addRow(menuitem0);
					popupMenu.addRow(menuitem1);
					popupMenu.addRow(menuitem2);
			        menuitem0.setListener(this);           
			        menuitem1.setListener(this);           
			        menuitem2.setListener(this);           
										
					// Places the popup at the left edge, just above the command bar: with a screen
					// height of 320, a popup of 90 and a bar of 40, its top is at 190.
					popupMenu.placeAt(0, BaseScreen.getScreenHeight() - popupMenu.getBounds().getHeight() - menuBar.getBounds().getHeight());
				}
				if (popupMenu != null)
		        	popupMenu.setEnabled(true);
				
		        // Swaps the soft buttons so that select and cancel act on the open popup.
		        optionButton.setEnabled(false);
				backButton.setEnabled(false);
		        menuBar.setLeftButton(selectButton);
				menuBar.setRightButton(cancelButton);
				selectButton.setEnabled(true);           
				cancelButton.setEnabled(true);           
				
				BaseScreen.repaintScreen();
				break;
				
			case 123:
				// The select soft button is passed to handleKey as key code -5.
				this.handleKey(-5);
				break;
									
			case 124:
				// Closes the popup and puts back the option and back buttons, the reverse of case
				// 122.
				if (popupMenu != null) 
			        popupMenu.setEnabled(false);
				
		        selectButton.setEnabled(false);           
				cancelButton.setEnabled(false);           
		        optionButton.setEnabled(true);
				backButton.setEnabled(true);
		        menuBar.setLeftButton(optionButton);
				menuBar.setRightButton(backButton);
				
				BaseScreen.repaintScreen();
				break;
				
			case 125:
				dismiss(1, 0, null);
				BaseScreen.repaintScreen();
				break;
			
			case 133:
				// Refresh fetches again; the rows on screen stay until a reply with ret 1 replaces
				// them.
				requestAppList();
				break;
			case 134:
				this.confirmLogout();
				break;
			case 135:
				this.confirmExit();
				break;
												
			default:
				break;
		}
	}
	
	public final void onItemFocus(Widget widget) {		
        // Rows get ids 201+i from loadApps, so only ids from 201 to 1102 are handled; in each row,
        // item 0 is the label and item 1 is the arrow image.
        if (widget == null || widget.getId() < 201 || widget.getId() > 1102) return;
        AlbumCell row = (AlbumCell)widget;
		TextLabel txtItem = (TextLabel)row.getItem(0);
        // The focused row is shown with a bold title and the selected arrow; onItemBlur undoes
        // both.
        txtItem.setFont(TextUtil.getBoldFont());
        
        ImageItem imgItem = (ImageItem)row.getItem(1);                
        Image image = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
        if (image != null)
            imgItem.setImage(image);
	}
	
	public final void onItemBlur(Widget widget) {
        if (widget == null || widget.getId() < 201 || widget.getId() > 1102) return;
        
        AlbumCell row = (AlbumCell)widget;
		TextLabel txtItem = (TextLabel)row.getItem(0);
        txtItem.setFont(TextUtil.getNormalFont());
        
        ImageItem imgItem = (ImageItem)row.getItem(1);
        Image image = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
        if (image != null)
            imgItem.setImage(image);
    }
	
	public final void releaseResources() {
	}
	
	public final void onHide() {
	}
	
	public final void onResult(int code, int result, Event data) {
		super.onResult(code, result, data);
		BaseScreen.repaintScreen();
		
		// no cached list and nothing on top: fetch it again
		if (code == 2 && (popupItem == null || !popupItem.isEnabled())) {
			AppSettings settings = AppSettings.getInstance();
			byte[] cache = settings.getAppListCache();
			if (cache == null){
				if (listCtrl != null) 
					listCtrl.reset();
				this.requestAppList();
			}
		}
	}
	
	protected final void onAbandoned() {}
	
	public final void onNetError(NetRequest req) {
		// Error type 3 shows nothing, type 1 shows the timeout message, and any other type shows
		// the generic connection error.
		if (req.errorType != 3) {
			if (req.errorType == 1) {
				showMessage(4, "网络连接超时，请稍候重试！");
				return;
			}
			int code = req.statusCode;
	  		showMessage(4, "网络连接出错，请稍候重试！");
		}
	}

	public final int onNetResponse(NetRequest req) {
		// Every path returns 0, whether or not the reply was used.
		if (req == null || req.client == null || req.data == null) {
			return 0;
		}
		AppListModel model = (AppListModel)req.client;
		
		if (model == null) {
			return 0;
		}
		
		// The reply is parsed first because checkSessionError is given the client, which now holds
		// the parsed data.
		model.parse(req.data);
		if (!checkSessionError(req.client)) {
			return 0;
		}
		
		int status = model.getRet();
		// Only ret 1 replaces the shown model and the cache; any other status keeps both as they
		// were.
		if (status != 1) {
			return 0;
		}
		
		appListData = model;
		AppSettings settings = AppSettings.getInstance();
		// The raw bytes are cached so that the next constructor can parse them again without a
		// request.
		settings.setAppListCache(req.data);
		
		loadApps();
		return 0;
	}
	
	public final void onStart() {
	}
	
	public final void onStop() {
	}
	
	public final void onSelected(AlbumCell item) {
		
	}
	
	/**
	 * Opens the app at the focused index. The uid and verify query parameters are appended only
	 * when the app URL, uid and wap verify token are all non-empty.
	 */
	public final void onItemActivated(ScrollList listBox, AlbumCell listItem) {
		// The focus index matches the model index because loadApps appends exactly one row per
		// app, in model order.
		int index = listBox.getSelectedIndex();
		try {
            if (appListData == null) 
                return;
			           
            NamedValue value = new NamedValue();
            // loadApp fills the pair: value.value is the app URL used here, and key is the title
            // that loadApps shows.
            appListData.loadApp(index, value);
            
            AppSettings settings = AppSettings.getInstance();            
            String appUrl = value.value;
			String uid = settings.getUid();
			String verify = settings.getWapVerify();
			
			String url = null;
			if (appUrl != null && appUrl.length() > 0 &&
				uid != null && uid.length() > 0 &&
				verify != null && verify.length() > 0)
			{
				StringBuffer buffer = new StringBuffer(appUrl);
				// For example, appUrl "/a", uid "5" and verify "v" give "/a?uid=5&verify=v".
				buffer.append("?uid=").append(uid);
				buffer.append("&verify=").append(verify);
				
				url = buffer.toString();
			}
			
			KXMidlet midlet = KXMidlet.getInstance();
			midlet.platformRequest(url);
    	}
        catch (Exception ex) {
			showMessage(4, "链接打开失败");
        	return;
        }
    }
	
	private void loadApps(){
		if (listCtrl != null) {
			// The old rows are cleared first, so calling this again does not duplicate them.
			listCtrl.reset();
			int appCount = appListData.getAppCount();
			int rowHeight = Config.doubleFontHeight;
			int i;
			
			for (i = 0; i < appCount; i ++){
				// The id 201+i ties the row to its model index, which the focus and blur handlers
				// check.
				AlbumCell listItem = new AlbumCell(201 + i, this, listCtrl.getBounds().getWidth(), true);

				NamedValue value = new NamedValue();
				appListData.loadApp(i, value);
				
				// 40 px at the right of the row is kept free for the arrow.
				int textWidth =  listItem.getBounds().getWidth() - 40;	
				TextLabel label = new TextLabel(-1, this, 9, 0, textWidth,
												rowHeight, value.key, 
												0x576b95, 0);
				label.setEnabled(true);
				listItem.addItem(label);
				
				Image regImg = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
	            if (regImg != null){
					// The arrow sits 17 px from the screen's right edge and is centred vertically:
					// with a row height of 30 and an image 10 px tall, imgY is 10.
					int imgX = BaseScreen.getScreenWidth() - 11 - 6;
	                int imgY = (rowHeight - regImg.getHeight()) / 2;
	                ImageItem imgItem = new ImageItem(-1, this, imgX, imgY, regImg.getWidth(), regImg.getHeight(), false, false);
	                imgItem.setImage(regImg);
	                listItem.addItem(imgItem);
	            }
				
				listItem.setEnabled(true);
				listCtrl.appendItem(listItem);
			}
		}
		// The repaint happens even when there is no list control.
		BaseScreen.repaintScreen();
	}

	/**
	 * Request code 901 marks the list fetch. If the uid or verify token is empty, the URL stays
	 * null.
	 */
	private void requestAppList(){
		AppSettings settings = AppSettings.getInstance();
		
		String uid = settings.getUid();
		// The list is fetched with getVerify, while opening an app uses getWapVerify.
		String verify = settings.getVerify();
		
		NetRequest req = new NetRequest(this);	
		req.requestMethod = 0;		 
		req.requestCode = 901;
		
		String url = null;
		
		if (uid != null && verify != null && 
			uid.length() > 0 && verify.length() > 0)
		{
			StringBuffer buffer = new StringBuffer("http://api.socialsite.example");
			buffer.append("/kxapi/applist.php?");
			buffer.append("&uid=").append(uid);
			buffer.append("&verify=").append(verify);
			buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
			url = buffer.toString();
		}
		
		req.url = url;
		// A fresh model is attached as the request's client; onNetResponse casts it back and
		// parses the reply into it.
		req.client = new AppListModel();
		showCancelPopup(req, menuBar, "正在载入");
	}
}
