/*
 * Builds a settings screen with a title bar, a command bar and a scroll list with one row per
 * entry in menuLabels. Choosing a row, either by activating it or through "1.进入" in the options
 * menu, calls runMenuAction with the selected index. That action opens the options screen, opens a
 * feedback compose screen prefilled from cache, or sends an update-check request. Network outcomes
 * come back through onNetResponse and onNetError, and onResult hands a stored download URL to the
 * platform. The options key swaps the command bar to select/cancel while the action menu is shown,
 * and cancel swaps it back.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends BaseScreen implements ContentListener, NetListener {

	private CommandAreaItem optionsButton = null;
	private CommandAreaItem backButton = null;
	private CommandAreaItem selectButton = null;
	private CommandAreaItem cancelButton = null;

	private RowList actionMenu = null;
	/**
	 * Order matters: each label's position is the index that runMenuAction switches on (0 options,
	 * 1 feedback, 2 update check), and row i gets widget id 202 + i.
	 */
	private final String[] menuLabels = { "设置", "用户反馈", "检查更新"};
	
	private ScrollList itemList = null;
	
	public SettingsScreen()
	{
		// Create the title bar.
		TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
		addItem(titleBar);
		
		// Create the title label.
		TextLabel label = new TextLabel(112, this, 7, 0, titleBar.getBounds().getWidth(), titleBar.getBounds().getHeight(), "其他", 0xFFFFFF, 0);
		label.setEnabled(true);
		titleBar.addItem(label);
		
		// Create the menu bar.
		menuBar = new CommandBar(121, this);
		addItem(menuBar);
		menuBar.setEnabled(true);
		optionsButton = new CommandAreaItem(122, this, "选项");
		optionsButton.setCallback(this);
		this.backButton = new CommandAreaItem(123, this, "返回");
		this.backButton.setCallback(this);
		selectButton = new CommandAreaItem(124, this, "选择");
		selectButton.setCallback(this);
		cancelButton = new CommandAreaItem(125, this, "取消");
		cancelButton.setCallback(this);
		
		menuBar.setLeftButton(optionsButton);
		menuBar.setRightButton(this.backButton);
		initLeftCommand();
		initRightCommand();
		
		// Create the item list.
		int listTop = titleBar.getBounds().getBottom();
		// The list fills the space between the title bar and the command bar, e.g. screen height
		// 320, title 40 and bar 30 give a list 250 high.
		int listHeight = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
		itemList = new ScrollList(201, this, 0, listTop, BaseScreen.getScreenWidth(), listHeight);
		itemList.setEnabled(true);
		itemList.setListener(this);
		addItem(itemList);
		
		createMenuItems(itemList);
	}
	
	private void createMenuItems(ScrollList list)
	{
		if(list == null) {
			return;
		}
		
		int itemHeight = Config.doubleFontHeight;
		int arrowItemHeight = 11;
		// Load the arrow image.
		Image arrowImage = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);

		for(int i = 0;i < menuLabels.length; ++i) {
			// Three labels yield cell ids 202 to 204, which fall inside the 202..1102 range that
			// onItemFocus and onItemBlur accept.
			AlbumCell cell = new AlbumCell(202 + i, this, list.getBounds().getWidth(), true);
			
			// Add title
			TextLabel title = new TextLabel(-1, this, 9, 0, cell.getBounds().getWidth() - 40, itemHeight, menuLabels[i], 0x576B95, 0);
			title.setEnabled(true);
			// The title must be added before the arrow, because the focus handlers fetch them by
			// position as getItem(0) and getItem(1).
			cell.addItem(title);
			
			// Add arrow
			cell.setEnabled(true);// 表示有行为
			// The arrow's left edge sits 11 + 6 pixels in from the right edge, e.g. 223 on a
			// 240-wide screen. It is centred vertically by (itemHeight - image height) / 2.
			ImageItem arrowItem = new ImageItem(-1, this, BaseScreen.getScreenWidth() - arrowItemHeight - 6, (itemHeight - arrowImage.getHeight()) / 2, arrowImage.getWidth(), arrowImage.getHeight(), false, false);
			arrowItem.setImage(arrowImage);
			cell.addItem(arrowItem);
			
			list.appendItem(cell);
		}
	}

	/**
	 * 重写BaseScreen onEvent()事件
	 * @param widget
	 */
	public void onEvent(Widget widget) {
		// 先调用基类的默认事件响应行为
		super.onEvent(widget);
		// Process events.
		switch(widget.getId()) {
		case 133:	//进入
			// Acts on whichever row the list currently has selected, the same path as activating
			// the row directly.
			if(itemList!=null)
				runMenuAction(itemList.getSelectedIndex());
			break;
		case 134:	// 返回主菜单
			close();
			repaintScreen();
			break;
		case 135:	// 注销登录
			confirmLogout();
			break;
		case 136:	// 退出
			confirmExit();
			break;
		case 122:	// 选项
			// Show the action menu.
			if (actionMenu == null) {
				actionMenu = new RowList(132, this, false);
				addItem(actionMenu);
				actionMenu.setEnabled(false);
				MenuItem item = null;
				
				// Create the menu items.
				
				// Enter
				item = new MenuItem(133, this, "1.进入", 1);
				actionMenu.addRow(item);
				item.setListener(this);
				
				// Mainmenu
				item = new MenuItem(134, this, "2.返回主菜单", 2);
				actionMenu.addRow(item);
				item.setListener(this);

				// Logout
				item = new MenuItem(135, this, "3.注销登录", 3);
				actionMenu.addRow(item);
				item.setListener(this);

				// Exit
				item = new MenuItem(136, this, "4.退出", 4);
				actionMenu.addRow(item);
				item.setListener(this);
				
				// Places the menu flush above the command bar: y = screen height - menu height -
				// bar height.
				actionMenu.placeAt(0, BaseScreen.getScreenHeight() - actionMenu.getBounds().getHeight() - menuBar.getBounds().getHeight());
			}
			
			if(actionMenu != null) {
				actionMenu.setEnabled(true);
			}
			
			// Change the left and right buttons of the Command bar.
			optionsButton.setEnabled(false);
			backButton.setEnabled(false);
			menuBar.setLeftButton(selectButton);
			menuBar.setRightButton(cancelButton);
			selectButton.setEnabled(true);
			cancelButton.setEnabled(true);
			repaintScreen();
			break;
		case 123:	// 返回
			dismiss(1,0, null);
			repaintScreen();
			break;
		case 124:	// 选择
			handleKey(-5);
			break;
		case 125:	// 取消
			if(actionMenu != null) {
				actionMenu.setEnabled(false);
			}
			
			selectButton.setEnabled(false);
			cancelButton.setEnabled(false);
			optionsButton.setEnabled(true);
			backButton.setEnabled(true);
			menuBar.setLeftButton(optionsButton);
			menuBar.setRightButton(backButton);
			repaintScreen();
			break;
		}
	}

	/**
	 * 行获取焦点
	 * @param widget
	 */
	public void onItemFocus(Widget widget) {
		if(widget == null) {
			return;
		}
		
		// Ignoring ids outside 202..1102 keeps command buttons and menu items (ids 122 to 136)
		// from being cast to AlbumCell.
		if(widget.getId() < 202 || widget.getId() > 1102) {
			return;
		}
		
		AlbumCell cell = (AlbumCell)widget;
		
		TextLabel title = (TextLabel)cell.getItem(0);
		if(title != null) {
			title.setFont(TextUtil.getBoldFont());
		}
		
		//Highlight the arrow.
		ImageItem arrowItem = (ImageItem)cell.getItem(1);
		// The highlighted arrow is reloaded on every focus change. A null result leaves the old
		// image in place.
		Image arrowImage = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
		if(arrowImage != null) {
			arrowItem.setImage(arrowImage);
		}
	}

	/**
	 * 行失去焦点
	 * @param widget
	 */
	public void onItemBlur(Widget widget) {
		if(widget == null) {
			return;
		}
		
		if(widget.getId() < 202 || widget.getId() > 1102) {
			return;
		}
		
		
		AlbumCell cell = (AlbumCell)widget;
		
		TextLabel title = (TextLabel)cell.getItem(0);
		if(title != null) {
			title.setFont(TextUtil.getNormalFont());
		}
		
		//Unhighlight the arrow.
		ImageItem arrowItem = (ImageItem)cell.getItem(1);
		Image arrowImage = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
		if(arrowImage != null) {
			arrowItem.setImage(arrowImage);
		}
	}

	/**
	 * 显示此
	 */
	public void onStart() {
	}

	/**
	 * 隐藏此
	 */
	public void onStop() {
	}
	
	/**
	 * 本地响应行加载完成事件
	 * @param list
	 * @param item
	 */
	public void onItemActivated(ScrollList list, AlbumCell item) {
		// The row comes from the list's selected index, not from the item argument.
		runMenuAction(list.getSelectedIndex());
	}

	/**
	 * 
	 * 本地响应选择以上行为
	 * @param item
	 */
	public void onSelected(AlbumCell item) {
	}

	/**
	 * 动作选择
	 * @param index
	 */
	private void runMenuAction(int index) {
		switch(index) {
		case 0:
			show(new OptionsScreen());
			break;
		case 1:
			AppSettings settings = AppSettings.getInstance();
			Request req = new Request();
			req.type = 208;
			// Prefills the compose screen with the cached feedback text. A null cache value
			// becomes an empty string.
			req.text = settings.getCacheValue(AppSettings.feedBackType, "");
			if(req.text == null) {
				req.text = "";
			}
			show(new ComposeScreen(this.rootList, req, this, "意见反馈"));
			break;
		case 2:// 检查版本更新
			AppSettings appSettings = AppSettings.getInstance();
			NetRequest request = new NetRequest(this);
			request.requestMethod = 0;
			request.client = new UpdateInfo();
			// Code 910 selects the update branch in onNetResponse.
			request.requestCode = 910;
			String verify = appSettings.getVerify();
			StringBuffer buffer = new StringBuffer("http://api.example");
			buffer.append("/kxapi/upgrade.php?");
			buffer.append("&verify=").append(verify);
			buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
			request.url = buffer.toString();
			// Shows a cancellable popup above the command bar while the request runs.
			showCancelPopup(request, this.menuBar, "正在检查...");
			break;
		}
	}

	/**
	 * 网络请求失败
	 */
	public void onNetError(NetRequest request) {
		// Error type 3 stays silent, type 1 reports a timeout, and every other type shows the
		// generic connection error.
		if(request.errorType == 3) {//手动取消
			return;
		} else if(request.errorType == 1) {//请求超时
			showMessage(4, "网络连接超时，请稍候重试！");
			return;
		}
		
		int responseCode = request.statusCode;
		showMessage(4, "网络连接出错，请稍候重试！");
	}
	
	/**
	 * 网络响应成功
	 */
	public int onNetResponse(NetRequest request) {
		
		if(request.requestCode == 208) {//意见反馈
			ErrorResult response = (ErrorResult)request.client;
			if(response != null) {
				response.parse(request.data);
			}
			
			//Check for session error.
			if(!checkSessionError(request.client)) {
				return 0;
			}
			
			int ret = request.client.getRet();
			
			// On success the cached feedback text is removed, so the next feedback compose screen
			// opens empty. Errno 31 does nothing. Errno -22 returns 1 instead of 0. Any other
			// failure shows the server's error text.
			if(ret == 1) {//success
				showMessagePopup(1,"发布成功",menuBar);
				
				//Clear the feedback text cache.
				AppSettings settings = AppSettings.getInstance();
				settings.removeCacheEntry(AppSettings.feedBackType);
				
			} else if(response.getErrno() == 31){
			} else if(response.getErrno() == -22) {
				return 1;
			}
			else {//other error
				String errorMsg = response.getErrorText();
				showMessage(4, errorMsg);
			}
			
		} else if(request.requestCode == 910) {
			UpdateInfo response = (UpdateInfo)request.client;
			if(response != null) {
				response.parse(request.data);
			}
			
			//Check for session error.
			if(!checkSessionError(request.client)) {
				return 0;
			}
			
			int ret = response.getRet();
			if(ret == 1) {
				String downloadUrl = response.getDownloadUrl();
				// A null URL means no newer version. A non-null URL is carried in the
				// TaggedResult's data field so the confirm dialog result can return it.
				if(downloadUrl != null) {
					TaggedResult result = new TaggedResult();
					result.data = downloadUrl;
					// 弹出ConfirmDialog询问是否更新？
					showConfirm(result, 3, "检测到新版本，是否下载？", "是", "否");
				} else {
					showMessage(1, "已经是最新版本！");
				}
			} else {
				// 获取数据错误提示，终止
				showMessage(4, "获取数据失败!");
			}
		}
		return 0;
	}
	
	/**
	 * 使用浏览器下载新版本 
	 */
	public void onResult(int id, int resultCode, Event data)
	{
		super.onResult(id, resultCode, data);
		switch (id) {
		case 21:
			// The URL is opened only when resultCode is 1 and the TaggedResult's index is 0.
			if(1 == resultCode && 0 == ((TaggedResult)data).index)
			{
				TaggedResult result = (TaggedResult)data;
				String url = (String)result.data;
				
				try {
					// Hands the URL to the platform. A ConnectionNotFoundException is only
					// printed, and the screen stays as it is.
					KXMidlet.getInstance().platformRequest(url);
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			break;
		}
		// Repaints after every result, whatever its id.
		repaintScreen();
	}
	
	public void onHide() {
	}
	
	/**
	 * 释放
	 */
	protected void onRelease() {
	}
}
