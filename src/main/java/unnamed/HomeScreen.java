/*
 * Builds the home screen and routes its input. The constructor lays out a title bar with a centred
 * logo, a command bar with options and enter showing, and a scrolling list that holds a text field
 * and a three-by-three grid of icon buttons. onEvent maps each widget id to an action: opening or
 * closing the options popup, confirming exit or logout, or showing another screen. The screen
 * registers with KXMidlet for count updates at construction and unregisters in onRelease.
 * onNetResponse handles the reply to a posted record.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import javax.microedition.lcdui.Image;

public final class HomeScreen extends BaseScreen implements NetListener, CountsListener
{
	
	private CommandAreaItem menuButton = null;
	private CommandAreaItem replyButton = null;
	private CommandAreaItem exitButton = null;
	private CommandAreaItem chooseButton = null;
	private CommandAreaItem cancelButton = null;
	private RowList popupMenu = null;
	
	private UnreadBadgeItem messageTab = null;
	private UnreadBadgeItem newsTab = null;
	
	private ItemList tabList = null;
	private EditField inputBox = null;
	private int inputY = 0;
	
	/**
	 * Single instance created on the first getInstance call and returned by every later one.
	 */
	private static HomeScreen instance = null;
	
	public static HomeScreen getInstance()
	{
		if (instance == null) 
		{
			instance = new HomeScreen();
		}
		return instance;
	}
	
	protected HomeScreen()
	{
		TitleBar title = new TitleBar(111, this, "/Login/TitleBar.png");
		addItem(title);
		Image logo = ImageLoader.loadImage("/Login/Logo.png", 0, 0, true);
		// Centres the logo inside the title bar; e.g. a 240-wide bar and a 100-wide logo give
		// logox 70.
		int logox = (title.getBounds().getWidth() - logo.getWidth()) / 2;
		int logoy = (title.getBounds().getHeight() - logo.getHeight()) / 2;
		ImageItem logoItem = new ImageItem(112, this, logox, logoy, logo.getWidth(), logo.getHeight(), false, false);
		logoItem.setImage(logo);
		title.addItem(logoItem);
		
		menuBar = new CommandBar(121, this);
		addItem(menuBar);
		menuBar.setEnabled(true);
		menuButton = new CommandAreaItem(122, this, "选项");
		menuButton.setCallback(this);
		replyButton = new CommandAreaItem(123, this, "进入");
		replyButton.setCallback(this);
		exitButton = new CommandAreaItem(124, this, "退出");
		exitButton.setCallback(this);
		chooseButton = new CommandAreaItem(125, this, "选择");
		chooseButton.setCallback(this);
		cancelButton = new CommandAreaItem(126, this, "取消");
		cancelButton.setCallback(this);
		// Options and enter show at first; choose and cancel take their places while the popup
		// menu is open.
		menuBar.setLeftButton(menuButton);
		menuBar.setRightButton(replyButton);		
		initLeftCommand();
		
		int top = title.getBounds().getBottom();
		// The list fills the height between the title bar and the command bar.
		int tabListHeight = getScreenHeight() - title.getBounds().getHeight() - menuBar.getBounds().getHeight();
		tabList = new ItemList(141, this, 0, top, getScreenWidth(), tabListHeight, 0xEBEBEB, null, true, true);
		addItem(tabList);
		Image bg = ImageLoader.loadImage("/Home/Button_bg.png", 0, 0, true);
		int btnWidth = bg.getWidth();
		int buttonHeight = bg.getHeight();
		// Equal gaps between the three buttons and both edges: list width 240 and button width 60
		// give (240 - 180) / 4 = 15, so buttons sit at x 15, 90 and 165; a negative gap is clamped
		// to 0.
		int spaceX = (tabList.getBounds().getWidth() - (btnWidth * 3)) / 4;
		spaceX = (spaceX < 0) ? 0 : spaceX;
		int row = tabList.addRow();
		// inputY is the field's resting position inside the list, which onItemFocus scrolls back
		// to.
		inputY = 10;
		int inputWidth = getScreenWidth() - 10 - 10;
		inputBox = new EditField(145, this, 10, inputY, inputWidth, 30, "说点什么吧",
				false, false, 0);
		inputBox.setFont(TextUtil.getBoldFont());
		inputBox.setTextColor(0xB3B3B3);
		inputBox.setListener(this);		
		tabList.addItemToRow(row, inputBox);
		
		int nextY = inputBox.getBounds().getBottom();
		// Vertical gap for three button rows below the input field, clamped to 0 and never larger
		// than the horizontal gap, so the grid keeps even spacing.
		int spaceY = (tabList.getBounds().getHeight() - nextY - (buttonHeight * 3)) / 4;
		spaceY = (spaceY < 0) ? 0 : spaceY;
		spaceY = (spaceY > spaceX) ? spaceX : spaceY;
		int row2 = tabList.addRow();
		top = nextY;
		int x = spaceX;
		UnreadBadgeItem btn = new UnreadBadgeItem(142, this, x, top, null, "/Home/Button_bg.png", "/Home/MyProfile.png");
		btn.setListener(this);
		tabList.addItemToRow(row2, btn);
		x += (btnWidth + spaceX);
		messageTab = new UnreadBadgeItem(143, this, x, top, null,
				"/Home/Button_bg.png", "/Home/MessageCenter.png");
		messageTab.setMode(1);
		messageTab.setListener(this);
		tabList.addItemToRow(row2, messageTab);
		// The badge depends on the unread total, so it is set as soon as the message button
		// exists.
		refreshMessageIcon();		
		x += (btnWidth + spaceX);
		btn = new UnreadBadgeItem(144, this, x, top, null, "/Home/Button_bg.png", "/Home/PhotoShare.png");
		btn.setListener(this);
		tabList.addItemToRow(row2, btn);
		
		int row3 = tabList.addRow();
		// Each later row starts one button height plus spaceY below the previous one.
		top = top + (buttonHeight + spaceY);
		x = spaceX;
		btn = new UnreadBadgeItem(149, this, x, top, null, "/Home/Button_bg.png", "/Home/Diary.png");
		btn.setListener(this);
		tabList.addItemToRow(row3, btn);
		x += (btnWidth + spaceX);
		newsTab = new UnreadBadgeItem(146, this, x, top, null, "/Home/Button_bg.png", "/Home/News.png");
		newsTab.setListener(this);
		tabList.addItemToRow(row3, newsTab);
		x += (btnWidth + spaceX);
		btn = new UnreadBadgeItem(147, this, x, top, null, "/Home/Button_bg.png", "/Home/Friend.png");
		btn.setListener(this);
		tabList.addItemToRow(row3, btn);
		
		int row4 = tabList.addRow();
		top = top + (buttonHeight + spaceY);
		x = spaceX;
		btn = new UnreadBadgeItem(148, this, x, top, null, "/Home/Button_bg.png", "/Home/Wap.png");
		btn.setListener(this);
		tabList.addItemToRow(row4, btn);
		x += (btnWidth + spaceX);
		btn = new UnreadBadgeItem(151, this, x, top, null, "/Home/Button_bg.png", "/Home/Repaste.png");
		btn.setListener(this);
		tabList.addItemToRow(row4, btn);
		x += (btnWidth + spaceX);
		btn = new UnreadBadgeItem(150, this, x, top, null, "/Home/Button_bg.png", "/Home/More.png");
		btn.setListener(this);
		tabList.addItemToRow(row4, btn);		
		
		// The news button takes the first focus, and onResult returns focus to it.
		newsTab.requestFocus();
		
		KXMidlet midlet = KXMidlet.getInstance();
		// Registration makes setCounts run on count changes; onRelease removes it.
		midlet.addCountsListener(this);
	}
	
	private void refreshMessageIcon()
	{
		// Returns early while the message button has not been built.
		if (messageTab == null) return;
		KXMidlet midlet = KXMidlet.getInstance();
		int count = midlet.getUnreadTotal();
		Image icon;
		// Any unread item shows the new-message icon; zero shows the plain message-centre icon.
		if (count > 0)
		{
			icon = ImageLoader.loadImage("/NewMessage/NewMessageHome.png", 0, 0, true);
			messageTab.setBadgeIcon(icon);
		}
		else
		{
			icon = ImageLoader.loadImage("/Home/MessageCenter.png", 0, 0, true);
			messageTab.setBadgeIcon(icon);
		}
	}
	
	public final void releaseResources()
	{
	}
	
	public final void onEvent(Widget wid)
	{
		// The base class sees every event first; the ids below then select this screen's own
		// action.
		super.onEvent(wid);
		int evId = wid.getId();
		switch (evId)
		{
		case 122:
			// The popup is built on the first options press and reused after that, placed so its
			// bottom meets the top of the command bar.
			if (popupMenu == null)
			{
				popupMenu = new RowList(132, this, false);
				addItem(popupMenu);
				MenuItem menu = new MenuItem(134, this, "1.关于", 1);
				popupMenu.addRow(menu);
				menu.setListener(this);
				menu = new MenuItem(135, this, "2.注销登录", 2);
				popupMenu.addRow(menu);
				menu.setListener(this);
				menu = new MenuItem(136, this, "3.退出", 3);
				popupMenu.addRow(menu);
				menu.setListener(this);
				popupMenu.placeAt(0, getScreenHeight() - menuBar.getBounds().getHeight() - popupMenu.getBounds().getHeight());
			}
			popupMenu.setEnabled(true);
			// While the popup is open the soft keys switch to choose and cancel; case 126 undoes
			// each of these steps.
			menuButton.setEnabled(false);
			replyButton.setEnabled(false);
			menuBar.setLeftButton(chooseButton);
			chooseButton.setEnabled(true);
			menuBar.setRightButton(cancelButton);
			cancelButton.setEnabled(true);
			BaseScreen.repaintScreen();
			break;
		case 126:
			if (popupMenu != null)
			{
				popupMenu.setEnabled(false);
			}
			chooseButton.setEnabled(false);
			cancelButton.setEnabled(false);
			menuBar.setLeftButton(menuButton);
			menuButton.setEnabled(true);
			menuBar.setRightButton(replyButton);			
			replyButton.setEnabled(true);
			BaseScreen.repaintScreen();
			break;
		case 123:
		case 125:
			// Enter and choose both pass key code -5 to handleKey, then close the popup if it
			// exists.
			handleKey(-5);
			if (popupMenu != null)
			{
				popupMenu.setEnabled(false);
			}
			break;
		case 124:
			confirmExit();
			break;
		case 136:
			confirmExit();
			break;			
		case 135:
			confirmLogout();
			break;			
		case 134:
			show(new AboutScreen());
			break;
		case 142:
			//我的档案
			show(HomePage.getInstance());
			break;
		case 143:
			show(new MessageCenter());
			break;
		case 144:
			show(new SharePhotoPage());
			break;
		// Id 145 is the input field: activating it opens a compose screen of request type 201 for
		// the user's own uid, prefilled with the cached draft text, with this screen passed in as
		// listener.
		case 145:
			//写记录
			AppSettings settings = AppSettings.getInstance();
			Request record = new Request();
			record.type = 201;
			record.parentId = "" + settings.getUid();
			record.text = settings.getCacheValue(AppSettings.writeRecordType, "");
			show(new ComposeScreen(rootList, record, this, "写记录"));
			break;
		case 146:
			show(NewsFeedScreen.getInstance());
			break;
		case 147:
			//朋友
			show(new FriendListScreen(1));			
			break;
		case 148:
			show(AppListScreen.getInstance());
			break;
		case 149:
			//写日志
			show(new DiaryEditScreen());
			break;
		case 150:
			show(new SettingsScreen());
			break;
		case 151:
			show(new RepostScreen());
			break;
		}
	}

	public final void onResult(int requestCode, int result, Event data)
	{	
		super.onResult(requestCode, result, data);
		if (newsTab != null)
		{
			// Whatever screen returns, focus goes back to the news button; request code 40 also
			// shows a success popup.
			newsTab.requestFocus();
		}
		switch (requestCode)
		{
		case 40:		
			showMessagePopup(1, "日记发表成功！", menuBar);
			break;
		}
		BaseScreen.repaintScreen();
	}
	
	public final void onItemFocus(Widget wid)
	{
		super.onItemFocus(wid);
		if (wid == inputBox)
		{
			// Scrolls the list so the input field returns to inputY; e.g. a field scrolled to y
			// -50 gives delta 10 - (-50) = 60.
			int oldY = inputBox.getBounds().getY();
			int delta = inputY - oldY;
			tabList.scrollBy(0, delta, false);
		}
		BaseScreen.repaintScreen();
	}
	
	public final void onHide()
	{		
	}
	
	protected final void onRelease()
	{
		KXMidlet midlet = KXMidlet.getInstance();
		midlet.removeCountsListener(this);
	}

	public final void onNetError(NetRequest request)
	{
		// Error type 3 shows nothing, type 1 shows a timeout message, and any other type shows a
		// general connection error.
		if (3 == request.errorType)
		{
			
		}
		else if (1 == request.errorType)
		{
			showMessage(4, "网络连接超时，请稍候重试！");
		}
		else
		{			
			int httpcode = request.statusCode;
			showMessage(4, "网络连接出错，请稍候重试！");
		}
	}

	public final int onNetResponse(NetRequest request)
	{
		// Replies without a client or data are ignored; checkSessionError can end handling after
		// parsing, before the result code is read.
		if (null == request || null == request.client || null == request.data) return 0;
		request.client.parse(request.data);
		if (!checkSessionError(request.client)) return 0;
		int ret = request.client.getRet();
		if (1 == ret)
		{
			// A successful type 201 post clears the cached draft so the next compose starts empty;
			// a failed one keeps it.
			if (request.requestCode == 201)
			{
				AppSettings settings = AppSettings.getInstance();
				settings.removeCacheEntry(AppSettings.writeRecordType);
				showMessagePopup(1, "发布成功", menuBar);
			}
		}
		else
		{
			if (request.requestCode == 201)
			{
				showMessage(4, "发布失败");
			}
		}
		BaseScreen.repaintScreen();
		return 0;
	}
	
	public final void setCounts(int messageCount,
			int boardCount, int commentCount, int systemMessageCount, int boardReplyCount,
			int commentReplyCount)
	{
		// The separate counts are not used; the icon is recomputed from the midlet's unread total.
		refreshMessageIcon();
		BaseScreen.repaintScreen();
	}
	
}
