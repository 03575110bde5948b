/*
 * Shows one user's home timeline: a title bar, a scroll list whose row 0 is a profile header and
 * whose later rows are posts, and a command bar whose buttons switch between option/back and
 * select/cancel. Rows are filled either from the local user's cached page bytes in onResult or
 * from a MESSAGE_FIRST request sent by refresh or the more button. Both paths parse a FeedItem,
 * copy the user fields, add the header when cursor is not positive, append posts through
 * appendPosts, and add a more button after a full page of 20. Operator buttons added in onSelected
 * carry widget IDs that onEvent uses to open compose, profile, album, comment, image, repost or
 * browser screens. Every network reply, including thumbnails, pages, votes and publish results,
 * comes back through onNetResponse and is chosen by requestCode.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
 * 用户首页。
 */
public final class HomePage extends BaseScreen implements ContentListener, NetListener {
	/*
	 * 界面部件编号
	 */
	private static final int TITLEBAR_ID = 111;
	/**
	 * These widget IDs are matched against widget.getId() in the onEvent switch. Each ID in this
	 * block must stay distinct from the others, or two buttons would land in the same case.
	 */
	private static final int TITLEBAR_TEXT_ID = 112;
	private static final int TITLEBAR_ICON_ID = 113;
	/**
	 * Cells with this ID hold the privacy notice or the empty-timeline notice. The 207
	 * publish-success path looks for this ID on the last list item to remove that notice.
	 */
	private static final int MESSAGE_HINT_ID = 114;
	private static final int CMDBAR_ID = 121;
	private static final int OPTION_BUTTON_ID = 122;
	private static final int BACK_BUTTON_ID = 123;
	private static final int SELECT_BUTTON_ID = 124;
	private static final int CANCEL_BUTTON_ID = 125;
	private static final int OPTION_PANEL_ID = 132;
	private static final int OPTION_PANEL_ITEM1_ID = 133;
	private static final int OPTION_PANEL_ITEM2_ID = 134;
	private static final int OPTION_PANEL_ITEM3_ID = 135;
	private static final int OPTION_PANEL_ITEM4_ID = 136;
	private static final int NEWS_LIST_ID = 137;
	private static final int MORE_BUTTON_ID = 138;
	/**
	 * This ID marks the cell that wraps the "查看更多" button. onSelected and onItemActivated ignore
	 * such cells, and appendPosts and appendMoreButton remove one when it is the last item, so at
	 * most one stays at the end of the list.
	 */
	private static final int MESSAGE_MORE_ID = 139;
	/**
	 * This is the ID of the "收起" operator button. onSelected always adds it first when a row
	 * becomes selected.
	 */
	private static final int NEWS_ENABLED_ID = 142;
	private static final int ENABLED_ACTION_ID = 143;
	private static final int SENDMSG_ACTION_ID = 144;
	private static final int PROFILE_ACTION_ID = 145;
	private static final int PHOTO_ACTION_ID = 146;
	private static final int COMMENT_ENABLED_ID = 147;
	private static final int VIEW_PHOTO_ENABLED_ID = 148;
	private static final int VIEW_REPOST_ENABLED_ID = 149;
	private static final int VIEW_DIARY_ENABLED_ID = 150;
	private static final int VIEW_VOTE_ENABLED_ID = 151;
	/**
	 * Author buttons use IDs USER_ENABLED_ID + row, so row 0 is 152 and row 2 is 154. The default
	 * branch of onEvent subtracts this base to get the index back. PREVIOUS_ENABLED_ID and
	 * REPOST_ENABLED_ID are larger, but their own cases catch them first.
	 */
	private static final int USER_ENABLED_ID = 152;
	private static final int PREVIOUS_ENABLED_ID = 201;
	private static final int REPOST_ENABLED_ID = 202;
	/**
	 * This ID is given to the header's MessageBoard in addHeader.
	 */
	private static final int MESSAGE_BOARD_ID = 1004;

	/*
	 * 网络请求编号
	 */
	private static final int IMAGE_WIDGET_UPDATE = 22;
	/**
	 * MESSAGE_FIRST is the request code shared by refresh and the more button. onNetResponse tells
	 * a first page from an appended page only by whether cursor is positive.
	 */
	private static final int MESSAGE_FIRST = 105;
	/**
	 * The reply to this request is turned into a WAP URL in onNetResponse and opened through
	 * platformRequest.
	 */
	private static final int VOTE_DETAILS = 2001;

	/**
	 * 每页动态数
	 */
	private static final int MSGPAGE_SIZE = 20;

	/**
	 * 菜单按钮
	 */
	private CommandAreaItem optionButton = null;

	/**
	 * 返回按钮
	 */
	private CommandAreaItem backButton = null;

	/**
	 * 选择按钮
	 */
	private CommandAreaItem selectButton = null;

	/**
	 * 取消按钮
	 */
	private CommandAreaItem cancelButton = null;

	/**
	 * 列表菜单
	 */
	private RowList menu = null;

	/**
	 * 动态列表
	 */
	private ScrollList newsList = null;

	/**
	 * 已选中项
	 */
	private PagedListPanel selectedItem = null;

	/**
	 * 内容区高度
	 */
	private int contentHeight = 0;

	/**
	 * 用户ID
	 */
	private String userId = null;

	/**
	 * 用户显示名
	 */
	private String userName = null;

	/**
	 * 是否隐私受限
	 */
	private boolean privacyLimited = false;

	/**
	 * 明星级别
	 */
	private int starLevel = 0;

	/**
	 * 是否好友
	 */
	private boolean isFriend = false;

	/**
	 * 用户性别
	 */
	private int gender = -1;

	/**
	 * 更多标识号
	 */
	private int cursor = -1;

	/**
	 * 标题栏高度
	 */
	private int titleBarHeight = 0;

	/**
	 * 单例对象
	 */
	private static HomePage instance = null;

	/**
	 * 本地用户的动态列表
	 * @return HomePage实例
	 */
	public static HomePage getInstance() {
		// A new instance is built when none exists or when the stored page belongs to a different
		// uid than the current login. After an account change, the caller gets a page for the new
		// uid and nickname, not the previous user's timeline.
		AppSettings settings = AppSettings.getInstance();
		if (HomePage.instance == null
				|| !HomePage.instance.userId.equals(settings.getUid())) {
			String uid = settings.getUid();
			String userName = settings.getNickname();
			HomePage.instance = new HomePage(uid, userName);
		}
		return HomePage.instance;
	}

	/**
	 * 构造函数。
	 * @param userId 用户ID
	 * @param userName 显示用户名
	 */
	public HomePage(String userId, String userName) {
		// 初始化变量
		this.userId = userId;
		this.userName = userName;

		// 标题栏
		TitleBar titleBar = new TitleBar(HomePage.TITLEBAR_ID, this,
				"/TitleBar.png");
		// The title bar is added first because its height is read below to centre the logo, to
		// size the label and the news list, and to store titleBarHeight.
		addItem(titleBar);

		// 显示logo
		Image logo = ImageLoader.loadImage("/MyHome/TitleBar.png", 0, 0, true);
		// The logo is drawn 9 pixels from the left and centred vertically: y = (barHeight -
		// logoHeight) / 2, so a 30-pixel bar and a 20-pixel logo give y = 5.
		if (null != logo) {
			// 显示logo
			ImageItem logoItem = new ImageItem(HomePage.TITLEBAR_ICON_ID,
					this, 9,
					(titleBar.getBounds().getHeight() - logo.getHeight()) / 2,
					logo.getWidth(), logo.getHeight(), false, false);
			logoItem.setImage(logo);
			titleBar.addItem(logoItem);
		}

		// 显示标题
		int labelWidth;
		// The label starts after the logo plus a 9-pixel margin on each side. A 24-pixel logo
		// gives x = 9 + 24 + 9 = 42 and width = barWidth - 42. With no logo it starts at 9.
		if (null != logo) {
			labelWidth = logo.getWidth() + 9 * 2;
		} else {
			labelWidth = 9;
		}

		AppSettings settings = AppSettings.getInstance();
		// titleBarHeight is kept for the privacy notice, whose height is the screen height minus
		// this value and the header row height.
		this.titleBarHeight = titleBar.getBounds().getHeight();
		// The title text depends only on whether the page uid equals the logged-in uid: "我的首页" for
		// the local user, otherwise the display name followed by "的首页".
		if (this.userId.equals(settings.getUid())) {
			TextLabel label = new TextLabel(HomePage.TITLEBAR_TEXT_ID, this,
					labelWidth, 0, titleBar.getBounds().getWidth() - labelWidth, titleBar
							.getBounds().getHeight(), "我的首页", 16777215,
					0);
			titleBar.addItem(label);
		} else {
			TextLabel label = new TextLabel(HomePage.TITLEBAR_TEXT_ID, this,
					labelWidth, 0, titleBar.getBounds().getWidth() - labelWidth, titleBar
							.getBounds().getHeight(), this.userName + "的首页",
					16777215, 0);
			titleBar.addItem(label);
		}

		// 命令栏
		this.menuBar = new CommandBar(HomePage.CMDBAR_ID, this);
		addItem(menuBar);
		this.menuBar.setEnabled(true);

		// 菜单按钮
		this.optionButton = new CommandAreaItem(HomePage.OPTION_BUTTON_ID,
				this, "选项");
		this.optionButton.setCallback(this);

		// 返回按钮
		this.backButton = new CommandAreaItem(HomePage.BACK_BUTTON_ID, this,
				"返回");
		this.backButton.setCallback(this);

		// 选择按钮
		this.selectButton = new CommandAreaItem(HomePage.SELECT_BUTTON_ID,
				this, "选择");
		this.selectButton.setCallback(this);

		// 取消按钮
		this.cancelButton = new CommandAreaItem(HomePage.CANCEL_BUTTON_ID,
				this, "取消");
		this.cancelButton.setCallback(this);

		// 菜单栏的按钮布局
		menuBar.setLeftButton(this.optionButton);
		menuBar.setRightButton(this.backButton);
		super.initLeftCommand();
		super.initRightCommand();

		// 动态列表
		this.newsList = new ScrollList(HomePage.NEWS_LIST_ID, this, 0, titleBar
				.getBounds().getHeight(), BaseScreen.getScreenWidth(),
				BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight()
						- menuBar.getBounds().getHeight());
		// The list fills the space between the title bar and the command bar. For example, a
		// 320-pixel screen with a 30-pixel title bar and a 28-pixel command bar gives a 262-pixel
		// list starting at y = 30.
		addItem(this.newsList);
		this.newsList.setListener(this);

		// 获取内容区域高度
		Image icon = ImageLoader
				.loadImage("/OperatorBar/Back.png", 0, 0, true);
		// contentHeight is the list height minus the height of the Back icon. It is used as the
		// MessageBoard height for posts, the header and an inserted status. With 35 and 5
		// subtracted, it is also the view height used when thumbnails are shown.
		this.contentHeight = this.newsList.getBounds().getHeight()
				- icon.getHeight();
	}

	/*
	 * 处理界面事件
	 */
	public final void onEvent(Widget widget) {
		// 调用基类事件函数。
		super.onEvent(widget);

		// The base handler runs first, then the switch picks a branch by widget ID. Fixed IDs have
		// their own cases. Any other ID at or above USER_ENABLED_ID falls to the default branch as
		// an author button, and lower unmatched IDs do nothing.
		switch (widget.getId()) {
		// 点击选项按钮
		case OPTION_BUTTON_ID: {
			// The option menu is built once, on the first press. Later presses reuse it and only
			// enable it again.
			if (null == this.menu) {
				// 创建主菜单
				this.menu = new RowList(HomePage.OPTION_PANEL_ID,
						this, false);
				this.addItem(this.menu);

				// 刷新
				MenuItem refreshItem = new MenuItem(
						HomePage.OPTION_PANEL_ITEM1_ID, this, "1.刷新", 1);
				// All four rows are added before the menu is placed, so its height includes them.
				// Its bottom then sits on top of the command bar: y = screenHeight - barHeight -
				// menuHeight.
				this.menu.addRow(refreshItem);
				refreshItem.setListener(this);

				// 返回主菜单
				MenuItem returnItem = new MenuItem(
						HomePage.OPTION_PANEL_ITEM2_ID, this, "2.返回主菜单", 2);
				this.menu.addRow(returnItem);
				returnItem.setListener(this);

				// 注销登录
				MenuItem logoutItem = new MenuItem(
						HomePage.OPTION_PANEL_ITEM3_ID, this, "3.注销登录", 3);
				this.menu.addRow(logoutItem);
				logoutItem.setListener(this);

				// 退出
				MenuItem exitItem = new MenuItem(
						HomePage.OPTION_PANEL_ITEM4_ID, this, "4.退出", 4);
				this.menu.addRow(exitItem);
				exitItem.setListener(this);

				// 主菜单的布局
				this.menu.placeAt(0, BaseScreen.getScreenHeight()
						- this.menuBar.getBounds().getHeight()
						- this.menu.getBounds().getHeight());
			}

			// 显示菜单
			this.menu.setEnabled(true);

			// 菜单按钮
			this.optionButton.setEnabled(false);
			// While the menu is open, the bar shows select/cancel instead of option/back. The
			// CANCEL_BUTTON_ID case and onStart swap them back.
			this.backButton.setEnabled(false);

			// 选择按钮
			this.menuBar.setLeftButton(this.selectButton);
			this.selectButton.setEnabled(true);

			// 取消按钮
			this.menuBar.setRightButton(this.cancelButton);
			this.cancelButton.setEnabled(true);

			// 刷新
			BaseScreen.repaintScreen();
		}
			break;
		// 点击返回按钮
		case BACK_BUTTON_ID: {
			// 返回上一页
			this.dismiss(1, 0, null);
		}
			break;
		// 点击选择按钮
		case SELECT_BUTTON_ID: {
			// Pressing select is handled as key code -5 passed to handleKey.
			handleKey(-5);
		}
			break;
		// 点击取消按钮
		case CANCEL_BUTTON_ID: {
			// 隐藏主菜单
			if (null != this.menu) {
				// Cancel closes both things that can be open, the option menu and an expanded
				// post, and then puts option/back back on the bar.
				this.menu.setEnabled(false);
			}

			// 收起动态详情
			if (null != this.selectedItem) {
				this.selectedItem.collapse();
			}

			// 选择按钮
			this.selectButton.setEnabled(false);

			// 取消按钮
			this.cancelButton.setEnabled(false);

			// 菜单按钮
			this.menuBar.setLeftButton(this.optionButton);
			this.optionButton.setEnabled(true);

			// 返回按钮
			this.menuBar.setRightButton(this.backButton);
			this.backButton.setEnabled(true);

			// 界面失效
			BaseScreen.repaintScreen();
		}
			break;
		// 点击刷新菜单项
		case HomePage.OPTION_PANEL_ITEM1_ID: {
			// Setting cursor to -1 makes refresh ask for the first page. It also makes
			// onNetResponse treat the reply as a fresh page, so it resets the list and rebuilds
			// the header instead of appending.
			this.cursor = -1;
			refresh();
		}
			break;
		// 点击返回主菜单菜单项
		case HomePage.OPTION_PANEL_ITEM2_ID: {
			this.close();
		}
			break;
		// 点击注销登录菜单项
		case HomePage.OPTION_PANEL_ITEM3_ID: {
			this.confirmLogout();
		}
			break;
		// 点击退出菜单项
		case HomePage.OPTION_PANEL_ITEM4_ID: {
			this.confirmExit();
		}
			break;
		// 点击查看更多按钮
		case HomePage.MORE_BUTTON_ID: {
			// While a popup is enabled, the more button is ignored, so a second page load cannot
			// start while one is loading.
			if ((null == this.popupItem) || !this.popupItem.isEnabled()) {
				// 获取最后一个的消息
				AlbumCell cell = this.newsList
						.getItem(this.newsList.getItemCount() - 2);
				if (null != cell) {
					DocumentContext record = (DocumentContext) cell.getTag();
					if (null != record) {
						int cursor = record.ctime;
						// The cursor is kept only when it is positive. Storing it in this.cursor
						// makes onNetResponse append the next page under the existing rows instead
						// of clearing the list.
						if (cursor > 0) {
							// 发送更多请求
							this.cursor = cursor;
							AppSettings settings = AppSettings.getInstance();
							String selfId = settings.getUid();
							String verify = settings.getVerify();
							NetRequest request = new NetRequest(this);
							request.requestMethod = 1;
							request.requestCode = HomePage.MESSAGE_FIRST;
							// userId is trimmed before Integer.parseInt. A non-numeric ID throws
							// NumberFormatException here, as it also does in refresh.
							this.userId = this.userId.trim();
							request.url = KaixinApi.getPagedListUrl(selfId,
									verify, HomePage.MSGPAGE_SIZE, -1, -1, cursor,
									-1, Integer.parseInt(this.userId), "all", true);
							// A fresh FeedItem receives the reply bytes. onNetResponse parses it
							// and casts it back for the MESSAGE_FIRST case.
							request.client = new FeedItem();
							this.showCancelPopup(request, this.menuBar,
									"正在载入");
						}
					}
				}
			}
		}
			break;
		// 选择动态收起
		case HomePage.NEWS_ENABLED_ID: {
			// The "收起" button only collapses the current post. The command bar is left unchanged.
			if (null != this.selectedItem) {
				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 发布状态
		case HomePage.ENABLED_ACTION_ID: {
			if (null != this.selectedItem) {
				// 收起动态
				this.selectedItem.collapse();
			}

			// 编辑状态
			String caption = "更新状态";
			// Request type 207 is handled as "发布状态" in onNetResponse. The text is prefilled from
			// the cached draft under updateStateType, and that draft is removed only after a
			// successful publish.
			Request commitRequest = new Request();
			commitRequest.type = 207;
			commitRequest.text = AppSettings.getInstance().getCacheValue(AppSettings.updateStateType, "");
			ComposeScreen screen = new ComposeScreen(this.rootList,
					commitRequest, this, caption);
			this.show(screen);
		}
			break;
		// 发短信给我
		case HomePage.SENDMSG_ACTION_ID: {
			if (null != this.selectedItem) {
				// 收起动态
				this.selectedItem.collapse();
			}

			// 编辑短消息
			ComposeMessageScreen screen = new ComposeMessageScreen(
					this.userName, this.userId);
			this.show(screen);
		}
			break;
		// 我的资料
		case HomePage.PROFILE_ACTION_ID: {
			if (null != this.selectedItem) {
				// 收起动态
				this.selectedItem.collapse();
			}

			// 显示资料
			ProfilePage screen = new ProfilePage(this.userName, this.userId);
			this.show(screen);
		}
			break;
		// 我的相册
		case HomePage.PHOTO_ACTION_ID: {
			if (null != this.selectedItem) {
				// 收起动态
				this.selectedItem.collapse();
			}

			// 计算我与别人的关系：0自己，1好友，2其他
			AppSettings settings = AppSettings.getInstance();
			int relation = 0;
			if (settings.getUid().equals(this.userId)) {
				relation = 0;
			} else {
				if (this.isFriend) {
					relation = 1;
				} else {
					relation = 2;
				}
			}

			// 进入相册
			String genderText = (0 == this.gender) ? "男" : "女";
			AlbumPage screen = new AlbumPage(0, relation, userId, userName,
					genderText);
			this.show(screen);
		}
			break;
		// 点击评论
		case HomePage.COMMENT_ENABLED_ID: {
			// The author is users[0]. The caption is built from the abbreviated name and the
			// record type: name "A" with type 3 gives "对A的状态评论", and an unknown type gives
			// "对A的评论". The post is collapsed whether or not the compose screen opened.
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if ((null != record) && (null != record.users)
						&& (record.users.size() > 0)) {
					StampedText author = (StampedText) record.users.elementAt(0);
					if (null != author) {
						// 编辑评论
						String name = TextUtil.abbreviate(author.name)
								.trim();
						String caption = "对" + name + "的";
						switch (record.type) {
						case 2: {
							caption += "日记";
						}
							break;
						case 3: {
							caption += "状态";
						}
							break;
						case 1018: {
							caption += "记录";
						}
							break;
						default:
							break;
						}
						caption += "评论";

						// 数据组装
						AppSettings settings = AppSettings.getInstance();
						// Type 205 is the comment request. Its parent and record IDs are sent as
						// strings, and the draft is keyed by record ID, so each post keeps its own
						// unsent comment. A successful 205 reply clears the commentType cache.
						Request commentRequest = new Request();
						commentRequest.type = 205;
						commentRequest.postType = record.type;
						commentRequest.parentId = new StringBuffer().append(
								author.uid).toString();
						commentRequest.recordId = new StringBuffer().append(
								record.id).toString();
						commentRequest.text = settings.getCacheValue(
								AppSettings.commentType, commentRequest.recordId);
						ComposeScreen screen = new ComposeScreen(
								this.rootList, commentRequest, this,
								caption);
						this.show(screen);
					}
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 点击查看评论
		case HomePage.PREVIOUS_ENABLED_ID: {
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if ((null != record) && (null != record.users)
						&& (record.users.size() > 0)) {
					StampedText author = (StampedText) record.users.elementAt(0);
					if (null != author) {
						// 进入评论列表
						AppSettings.getInstance();
						// The comment list screen gets the record type, the author uid from
						// users[0] and the whole record.
						NewsCommentPage screen = new NewsCommentPage(
								record.type, author.uid, record);
						this.show(screen);
					}
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 点击转发
		case HomePage.REPOST_ENABLED_ID: {
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if (null != record) {
					// 编辑转发
					String caption = "转发记录";
					// buildRepostText returns null when the record has no summary. The request
					// uses type 209, which onNetResponse reports as 转发. Any draft is restored from
					// the repasteType cache keyed by record ID.
					String text = HomePage.buildRepostText(record);

					// 转发资料
					AppSettings settings = AppSettings.getInstance();
					Request repostRequest = new Request();
					repostRequest.type = 209;
					repostRequest.recordId = new StringBuffer().append(
							record.id).toString();
					repostRequest.text = settings.getCacheValue(
							AppSettings.repasteType, repostRequest.recordId);
					ComposeScreen screen = new ComposeScreen(this.rootList,
							repostRequest, this, caption, text);
					this.show(screen);
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 点击查看日记
		case HomePage.VIEW_DIARY_ENABLED_ID: {
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if ((null != record) && (null != record.users)
						&& (record.users.size() > 0)) {
					StampedText author = (StampedText) record.users.elementAt(0);
					if (null != author) {
						// 打开浏览器
						AppSettings settings = AppSettings.getInstance();
						// The diary URL combines the author uid, the WAP verify token and the
						// record ID. It is opened through MIDlet.platformRequest. Any exception,
						// such as ConnectionNotFoundException, is shown as "链接打开失败".
						String url = KaixinApi.getDiaryViewUrl(author.uid
								+ "", settings.getWapVerify(),
								record.id + "");
						try {
							KXMidlet.getInstance().platformRequest(url);
						} catch (Exception exc) {
							this.showMessage(4, "链接打开失败");
						}
					}
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 点击查看转帖
		case HomePage.VIEW_REPOST_ENABLED_ID: {
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if ((null != record) && (null != record.users)
						&& (record.users.size() > 0)) {
					StampedText author = (StampedText) record.users.elementAt(0);
					if (null != author) {
						// 进入转帖列表
						RepostListScreen screen = new RepostListScreen(
								author.uid + "", author.name, record.repostData);
						this.show(screen);
					}
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 点击查看投票
		case HomePage.VIEW_VOTE_ENABLED_ID: {
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if (null != record) {
					// The message ID travels as a string in request.attachment. This is needed
					// because onNetResponse reads it back from there to build the WAP vote URL.
					long messageId = record.id;

					// 发送请求
					AppSettings settings = AppSettings.getInstance();
					String selfId = settings.getUid();
					String verify = settings.getVerify();
					NetRequest request = new NetRequest(this);
					request.requestMethod = 1;
					request.requestCode = HomePage.VOTE_DETAILS;
					request.url = KaixinApi.getVoteDetailUrl(selfId,
							verify, messageId);
					request.client = new FriendUid();
					request.attachment = new StringBuffer().append(messageId)
							.toString();
					this.showCancelPopup(request, this.menuBar,
							"正在载入");
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		// 点击查看大图
		case HomePage.VIEW_PHOTO_ENABLED_ID: {
			if (null != this.selectedItem) {
				DocumentContext record = (DocumentContext) this.selectedItem
						.getTag();
				if ((null != record) && (null != record.users)
						&& (record.users.size() > 0)) {
					StampedText author = (StampedText) record.users.elementAt(0);
					// Images are chosen in a fixed order: repost images first, then status images,
					// both in mode 1. Otherwise photos are used in mode 4, filtered to those with
					// a non-empty large URL. These are the same tests onSelected uses before it
					// offers this button.
					if (null != author) {
						// 查看大图
						if ((null != record.source)
								&& (null != record.source.images)
								&& (record.source.images.size() > 0)) {
							// 查看转贴大图
							ImageViewScreen screen = new ImageViewScreen(
									1,
									record.source.images, 0,
									author.uid + "", -1);
							this.show(screen);
						} else if ((null != record.images)
								&& (record.images.size() > 0)) {
							// 查看状态大图
							ImageViewScreen screen = new ImageViewScreen(
									1,
									record.images, 0, author.uid + "", -1);
							this.show(screen);
						} else if ((null != record.photos)
								&& (record.photos.size() > 0)) {
							// 查看照片大图
							Vector photos = new Vector();
							// Only photos with a large URL are copied. If none qualify, no viewer
							// opens and the post just collapses.
							for (int i = 0; i < record.photos.size(); ++i) {
								PhotoRecord photo = (PhotoRecord) record.photos
										.elementAt(i);
								if ((null != photo) && (null != photo.large)
										&& (photo.large.length() > 0)) {
									photos.addElement(photo);
								}
							}
							if (photos.size() > 0) {
								ImageViewScreen screen = new ImageViewScreen(
										4, photos,
										0, author.uid + "", -1);
								this.show(screen);
							}
						}
					}
				}

				// 收起动态
				this.selectedItem.collapse();
			}
		}
			break;
		default: {
			// 处理用户首页事件
			if (widget.getId() >= HomePage.USER_ENABLED_ID) {
				if (null != this.selectedItem) {
					DocumentContext record = (DocumentContext) this.selectedItem
							.getTag();
					if (null != record) {
						// 获取消息中的作者信息
						int index = widget.getId() - HomePage.USER_ENABLED_ID;
						if ((null != record.users)
								&& (index < record.users.size())) {
							StampedText author = (StampedText) record.users.elementAt(index);
							if (null != author) {
								String uid = new StringBuffer().append(author.uid)
										.toString();
								// The uid is turned into a string so it can be compared with
								// userId. Clicking the page owner's own name opens nothing.
								if (!uid.equals(this.userId)) {// 与当前用户不一样
									// 进入首页
									HomePage screen = new HomePage(uid,
											author.name);
									this.show(screen);
								}
							}
						}
					}

					// 收起动态
					this.selectedItem.collapse();
				}
			}
		}
			break;
		}
	}

	/**
	 * 生成转发文本。
	 * @param record 消息记录
	 * @return 转发文本
	 */
	private static String buildRepostText(DocumentContext record) {
		if ((null != record) && (null != record.summary)) {
			StringBuffer text = new StringBuffer();

			text.append("\u2016");
			text.append("@");
			text.append(record.fuid);
			text.append("\uff1a");

			Vector items = FeedItem.parseEntries(record.summary);
			for (int i = 0; i < items.size(); ++i) {
				TextSegment item = (TextSegment) items.elementAt(i);
				if (0 != item.value) {
					if ((0 == item.kind) || (-1 == item.kind)) {
						// 作者
						text.append(item.value);
					} else if (-101 == item.kind) {
						// 带颜色的文本
						text.append(item.text);
						if (item.text.equals("\u2016")) {
							text.append("@");
						}
					}
				} else {
					text.append(item.suffix);
				}
			}

			return text.toString();
		}

		return null;
	}

	/*
	 * 处理子页面返回
	 */
	public final void onResult(int action, int code, Event event) {
		// 调用基类函数。
		super.onResult(action, code, event);

		// 处理子页面数据
		if (2 == action) {// 从子页面返回

			// 弹窗激活
			if ((null == this.popupItem) || !this.popupItem.isEnabled()) {
				// 初始化变量
				FeedItem feed = null;
				// This block runs only when a child screen returned (action 2) and no popup is
				// enabled, so it does not start loading during a running request.
				byte data[] = null;
				int newsId = 0;

				// 比对是否为当前用户
				String localUserId = AppSettings.getInstance().getUid();
				// The local user's page is rebuilt from the bytes stored by onNetResponse after
				// the last first-page load. Any other user's page is always requested again.
				if (this.userId.equals(localUserId)) {
					// 是本地用户，使用最近缓存数据
					AppSettings settings = AppSettings.getInstance();
					data = settings.getHomePageCache();// 提取数据
					// With no cache, the list is cleared before refresh so the reply starts from
					// an empty list.
					if (null == data) {// 没有缓存数据
						if (null != this.newsList) {
							this.newsList.reset();
						}

						// 重新刷新
						refresh();
					} else {// 找到了之前保存的数据
						// The cache is parsed only when the list is empty. Returning from a child
						// screen onto a filled list keeps its rows and scroll position.
						if (this.newsList.getItemCount() <= 0) {// 还没有数据，才抽出缓存数据
							feed = new FeedItem();
							feed.parse(data);// 解析缓存部分消息

							// 处理部分返回参数
							int offset = 0;
							// Offset 0 holds the user fields. newsId is the post list handle
							// passed to appendPosts, and a negative value makes appendPosts add
							// nothing.
							newsId = feed.getNews(offset);
							this.userName = feed.getRealName(offset);
							this.privacyLimited = feed.getIndexPrivacy(offset) == 1;
							this.starLevel = feed.getIsStar(offset);
							this.isFriend = feed.getMyFriendFlag(offset) == 1;
							this.gender = feed.getGender(offset);
							// 添加首项
							if (this.cursor <= 0) {// 不是加载更多
								this.newsList.reset();
								this.addHeader(feed, this.newsList);
							}
							// The notice is centred: x = (screenWidth - textWidth) / 2, with the
							// text width capped at the screen width. A 240-pixel screen and
							// 200-pixel text give x = 20. Its height is the screen height minus
							// the title bar and header row.
							if (this.privacyLimited) {
								Font f = TextUtil.getNormalFont();
								int gap = 10;
								int appHeight = BaseScreen.getScreenHeight()
										- this.titleBarHeight
										- this.newsList.getItem(0).getBounds()
												.getHeight();
								// 无权限
								String text = "由于对方的隐私设置，你没有权限查看";
								AlbumCell cell = new AlbumCell(
										HomePage.MESSAGE_HINT_ID, this,
										this.newsList.getBounds().getWidth(), false);
								f = TextUtil.getNormalFont();
								int width = f.stringWidth(text);
								if (width >= BaseScreen.getScreenWidth()) {
									width = BaseScreen.getScreenWidth();
								}
								MessageBoard limitedBoard = new MessageBoard(
										-1, this,
										(BaseScreen.getScreenWidth() - width) >> 1,
										gap, cell.getBounds().getWidth(),
										appHeight);
								limitedBoard.addHint(text, 0);
								limitedBoard.setWidth(limitedBoard.getBounds()
										.getWidth());
								cell.addItem(limitedBoard);
								this.newsList.appendItem(cell);
							} else {
								// 添加消息项
								int total = 0;
								// total is the number of posts added. Exactly 20 or more means the
								// server may have another page, so the more button is added.
								total = this.appendPosts(feed, newsId,
										this.newsList);
								if (total >= HomePage.MSGPAGE_SIZE) {
									// 查看更多
									this.appendMoreButton(this.newsList);
								}

								// 没有任何动态信息
								if (this.newsList.getItemCount() <= 1) {
									Font font = TextUtil.getNormalFont();
									int h = font.getHeight();
									AlbumCell cell = new AlbumCell(
											HomePage.MESSAGE_HINT_ID, this,
											this.newsList.getBounds().getWidth(), false);
									TextLabel reminder = new TextLabel(
											-1, this, 0, 0,
											cell.getBounds().getWidth(), h << 1,
											"没有任何动态信息", 10066329,
											1);
									cell.addItem(reminder);
									this.newsList.appendItem(cell);
								}
							}
						}
					}
				} else {
					// 不是本地用户，直接刷新
					refresh();
				}
			}
		}
		// The screen is repainted for every action, not only when returning from a child screen.
		BaseScreen.repaintScreen();
	}

	/*
	 * 选中列表项，显示操作按钮
	 */
	public final void onSelected(AlbumCell currentItem) {
		// The more cell never becomes selectedItem. Selecting it leaves the previous selection as
		// it was.
		if (null != currentItem) {
			if (HomePage.MESSAGE_MORE_ID != currentItem.getId()) {
				this.selectedItem = (PagedListPanel) currentItem;
				DocumentContext record = (DocumentContext) this.selectedItem.getTag();
				MessageBoard summary = this.selectedItem.getSummary();
				int position = this.newsList.indexOf(currentItem);
				// The header row (position 0) is allowed without a tag. Any other row needs both a
				// record and a summary before buttons appear.
				if (((null != record) && (null != summary)) || (0 == position)) {// 头部也可以弹出
					// 菜单按钮
					this.optionButton.setEnabled(false);

					// 返回按钮
					this.backButton.setEnabled(false);

					// 选择按钮
					this.menuBar.setLeftButton(this.selectButton);
					this.selectButton.setEnabled(true);

					// 取消按钮
					this.menuBar.setRightButton(this.cancelButton);
					this.cancelButton.setEnabled(true);

					// 伸缩按钮
					this.selectedItem.addOperatorButton(
							HomePage.NEWS_ENABLED_ID, "收起",
							this);

					// Header buttons depend on whose page this is. The local user always gets
					// "更新状态" and "我的相册". Another user gets "发短消息" and an album button only when
					// not privacy-limited. "个人资料" is hidden for both when privacy-limited or when
					// starLevel is 2.
					if (0 == position) {// 当前用户
						// 获取当前用户
						AppSettings settings = AppSettings.getInstance();
						String curUserId = settings.getUid();
						if (this.userId.equals(curUserId)) {// 是本地用户
							this.selectedItem.addOperatorButton(
									HomePage.ENABLED_ACTION_ID, "更新状态", this);
							// 我的资料
							if (!this.privacyLimited && (2 != this.starLevel)) {// 不能明星级别为2
								this.selectedItem.addOperatorButton(
										HomePage.PROFILE_ACTION_ID,
										"个人资料",
										this);
							}

							// 我的相册
							this.selectedItem.addOperatorButton(
									HomePage.PHOTO_ACTION_ID, "我的相册", this);
						} else {// 其他用户的首页
							// 个人资料
							if (!this.privacyLimited && (2 != this.starLevel)) {// 不能明星级别为2
								this.selectedItem.addOperatorButton(
										HomePage.PROFILE_ACTION_ID, "个人资料", this);
							}

							// 发短信给我
							this.selectedItem.addOperatorButton(
									HomePage.SENDMSG_ACTION_ID, "发短消息", this);

							// 他的相册
							if (!this.privacyLimited) {
								String caption = this.userName + "的相册";
								this.selectedItem.addOperatorButton(HomePage.PHOTO_ACTION_ID, caption, this);
							}
						}
					} else {// 某条动态
						// 转发按钮
						if (1018 == record.type) {// 只有记录才能转发
							// 转发
							this.selectedItem.addOperatorButton(
									HomePage.REPOST_ENABLED_ID,
									"转发",
									this);
						}

						// 发表新评论
						if ((2 == record.type)
								|| (1018 == record.type)
								|| (3 == record.type)) {
							// On post rows, the buttons follow record.type: 1018 gets repost,
							// types 2, 1018 and 3 get comment and view-comments, 1088 gets
							// view-repost, 2 gets view-diary, and 1016 gets view-vote.
							this.selectedItem.addOperatorButton(
									HomePage.COMMENT_ENABLED_ID,
									"评论",
									this);
						}

						// 查看评论
						if ((2 == record.type)
								|| (1018 == record.type)
								|| (3 == record.type)) {
							this.selectedItem.addOperatorButton(
									HomePage.PREVIOUS_ENABLED_ID,
									"查看评论",
									this);
						}

						// 查看大图
						boolean skip = false;
						// skip ends up true when there are repost images, status images, or at
						// least one photo with a non-empty large URL. Only then is "查看大图" added,
						// matching the checks in onEvent.
						if ((null != record.source)
								&& (null != record.source.images)
								&& (record.source.images.size() > 0)) {
							skip = true;
						} else if ((null != record.images)
								&& (record.images.size() > 0)) {
							skip = true;
						} else if (null != record.photos) {
							for (int i = 0; i < record.photos.size(); ++i) {
								PhotoRecord photo = (PhotoRecord) record.photos.elementAt(i);
								if ((null != photo) && (null != photo.large) && (photo.large.length() > 0)) {
									skip = true;
									break;
								}
							}
						}
						if (skip) {
							this.selectedItem.addOperatorButton(
									HomePage.VIEW_PHOTO_ENABLED_ID,
									"查看大图",
									this);
						}

						// 查看转帖
						if (1088 == record.type) {
							this.selectedItem.addOperatorButton(
									HomePage.VIEW_REPOST_ENABLED_ID,
									"查看转帖",
									this);
						}

						// 查看日记
						if (2 == record.type) {
							this.selectedItem.addOperatorButton(
									HomePage.VIEW_DIARY_ENABLED_ID,
									"查看日记",
									this);
						}

						// 查看投票
						if (1016 == record.type) {
							this.selectedItem.addOperatorButton(
									HomePage.VIEW_VOTE_ENABLED_ID,
									"查看投票",
									this);
						}

						// 作者首页
						if (null != record.users) {
							// Each listed author with a non-empty name whose uid differs from the
							// page owner gets a button with ID 152 + row. The row number is kept
							// even when earlier rows are skipped, so onEvent maps the ID back to
							// the right entry.
							int rows = record.users.size();
							for (int row = 0; row < rows; ++row) {
								StampedText author = (StampedText) record.users.elementAt(row);
								if ((null != author)
										&& (author.name.length() > 0)) {
									String uid = new StringBuffer().append(
											author.uid).toString();
									if (!uid.equals(this.userId)) {// 不是当前用户
										String text = TextUtil
												.abbreviate(author.name);
										String name = text + "的首页";
										this.selectedItem
												.addOperatorButton(row + HomePage.USER_ENABLED_ID, name, this);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/*
	 * 滚动列表，条目载入完成
	 */
	public final void onItemActivated(ScrollList list, AlbumCell cell) {
		// 弹窗激活
		if ((null != this.popupItem) && this.popupItem.isEnabled()) {
			// This method ignores activation while a popup is enabled, so thumbnails and expansion
			// wait until loading finishes.
			return;
		}

		// 图片载入
		if ((null != list) && (null != cell)) {
			// The more cell is not a PagedListPanel, so it must be filtered out before the cast
			// below.
			if (HomePage.MESSAGE_MORE_ID != cell.getId()) {
				PagedListPanel post = (PagedListPanel) cell;
				int index = this.newsList.indexOf(cell);
				// The header row at index 0 is only expanded and gets no thumbnails.
				if (0 == index) {// 头部
					// 常规刷新
					post.expand();
				} else {
					DocumentContext record = (DocumentContext) post.getTag();
					MessageBoard summary = post.getSummary();
					if ((null != record) && (null != summary)) {
						// Thumbnails are laid out only when an image container exists and the
						// summary reports its images as visible. The post is expanded either way.
						if (((null != record.photos)
								|| (null != record.images) || ((null != record.source) && (null != record.source.images)))
								&& summary.isImagesVisible()) {
							// 缩放尺寸
							int maxHeight = this.contentHeight - 35 - 5;
							summary.setViewHeight(maxHeight);
							summary.hideImages(false);

							// 根行和行宽
							summary.setWidth(summary.getBounds().getWidth());

							// 初始化布局
							int count = 0;
							// Thumbnails start at the summary's left edge, just below its bottom.
							// Each one moves right by its width plus 7, so 45-pixel items starting
							// at 32 sit at 32, 84 and 136.
							int left = summary.getBounds().getX();
							int top = summary.getBounds().getBottom();

							// 布局转贴大图
							if ((null != record.source)
									&& (null != record.source.images)) {
								int size = record.source.images.size();
								for (int i = 0; i < size; ++i) {
									// count is shared by all three sources, so at most 3
									// thumbnails are added per post in total.
									if (count >= 3) {
										break;
									}
									KaixinApi pic = (KaixinApi) record.source.images.elementAt(i);
									if (null != pic) {
										ImageItem image = new ImageItem(-1, this, left, top, 45, 35, true, true);
										BaseScreen.loadItemImage(this, image, pic.thumbnail, (byte) 2, HomePage.IMAGE_WIDGET_UPDATE);
										// Repost thumbnails go into the summary with addButton and
										// style 3. Status images and photos are added to the post
										// with addContentItem.
										summary.addButton(image, 3);
										left += image.getBounds().getWidth() + 7;
										++count;
									}
								}
							}

							// 布局状态大图
							if (null != record.images) {
								int size = record.images.size();
								for (int i = 0; i < size; ++i) {
									if (count >= 3) {
										break;
									}
									KaixinApi pic = (KaixinApi) record.images.elementAt(i);
									if (null != pic) {
										ImageItem image = new ImageItem(-1, this, left, top, 45, 35, true, true);
										BaseScreen.loadItemImage(this, image, pic.thumbnail, (byte) 2, HomePage.IMAGE_WIDGET_UPDATE);
										post.addContentItem(image);
										left += image.getBounds().getWidth() + 7;
										++count;
									}
								}
							}

							// 布局照片大图
							if (null != record.photos) {
								int size = record.photos.size();
								for (int i = 0; i < size; ++i) {
									if (count >= 3) {
										break;
									}
									PhotoRecord pic = (PhotoRecord) record.photos.elementAt(i);
									if (null != pic) {
										ImageItem image = new ImageItem(-1, this, left, top, 45, 35, true, true);
										// A photo without a thumbnail URL shows a placeholder
										// instead: privacy 2 shows the password picture and
										// privacy 1 the friends-only picture, scaled to the item
										// size minus 6. Any other privacy value leaves the item
										// empty, but it still takes one of the 3 slots.
										if ((null != pic.thumbnail) && (pic.thumbnail.length() > 0)) {
											BaseScreen.loadItemImage(this, image, pic.thumbnail,
													(byte) 2, HomePage.IMAGE_WIDGET_UPDATE);
										} else if (2 == pic.privacy) {
											Image passwordImage = ImageLoader.loadImage(
													"/News/Picture_Password.png",
													image.getBounds().getWidth() - 6,
													image.getBounds().getHeight() - 6,
													true);
											image.setImage(passwordImage);
										} else if (1 == pic.privacy) {
											Image friendsOnlyImage = ImageLoader
													.loadImage(
															"/News/Picture_FriendOnly.png",
															image.getBounds().getWidth() - 6,
															image.getBounds().getHeight() - 6,
															true);
											image.setImage(friendsOnlyImage);
										}
										post.addContentItem(image);
										left += image.getBounds()
												.getWidth() + 7;
										++count;
									}
								}
							}
						}

						// 展开Post
						post.expand();
					}
				}
			}
		}
	}

	/*
	 * 会话启动
	 */
	public final void onStart() {
		// 选择按钮
		this.selectButton.setEnabled(false);

		// 取消按钮
		this.cancelButton.setEnabled(false);

		// 菜单按钮
		this.menuBar.setLeftButton(this.optionButton);
		// Each start puts the option/back pair back and clears selectedItem, so a selection from
		// before the screen was covered is not used for later events.
		this.optionButton.setEnabled(true);

		// 返回按钮
		this.menuBar.setRightButton(this.backButton);
		this.backButton.setEnabled(true);

		// 当前项设为空
		this.selectedItem = null;
	}

	/*
	 * 会话停止
	 */
	public final void onStop() {
	}

	/*
	 * 界面被覆盖
	 */
	public final void onHide() {
	}

	/*
	 * 界面显示
	 */
	public final void onShow() {
	}

	/*
	 * 资料释放
	 */
	protected final void onRelease() {
		// Only the shared instance clears the static reference. Pages opened with new HomePage for
		// other authors leave it in place.
		if (HomePage.instance == this) {
			HomePage.instance = null;
		}
	}

	/*
	 * 处理网络错误
	 */
	public final void onNetError(NetRequest request) {
		// Error type 3 shows nothing, type 1 shows the timeout message, and every other type shows
		// the generic connection error.
		int errorType = request.errorType;
		if (3 != errorType) {
			if (1 == errorType) {// 网络超时
				this.showMessage(4, "网络连接超时，请稍候重试！");
				return;
			}
			this.showMessage(4, "网络连接出错，请稍候重试！");
		}
	}

	/*
	 * 网络返回
	 */
	public final int onNetResponse(NetRequest request) {
		// 确认网络数据有效
		if ((null == request) || (null == request.client)
				|| (null == request.data)) {
			// Every path returns 0. Replies with no request, client or data are dropped before
			// parsing.
			return 0;
		}

		// 解析网络数据
		request.client.parse(request.data);

		// 检测Session合法性
		if (!this.checkSessionError(request.client)) {
			// If checkSessionError rejects the parsed reply, processing stops here without a
			// message from this method.
			return 0;
		}

		// 获取错误码
		int errcode = request.client.getRet();
		// A return code of 1 is success, and its branch is chosen by requestCode. Any other code
		// goes to the failure branch below, which shows a message based on the same requestCode.
		if (errcode == 1) {// 发布成功
			if (request.requestCode == 205) {// 状态评论
				// 清除评论缓存
				AppSettings settings = AppSettings.getInstance();
				// A successful comment clears the whole commentType cache entry, not only the
				// draft for one record.
				settings.removeCacheEntry(AppSettings.commentType);

				// 提示
				this.showMessagePopup(1, "发布成功", this.menuBar);

			} else if (request.requestCode == HomePage.IMAGE_WIDGET_UPDATE) {
				// 获取图片部件
				ImageItem widget = (ImageItem) request.attachment;

				// 获取尺寸
				int minWidth = widget.getBounds().getWidth() - 6;
				// Thumbnails are decoded 6 pixels smaller than their item in each direction, so a
				// 45x35 item gets a 39x29 image.
				int minHeight = widget.getBounds().getHeight() - 6;

				// 载入缩略图
				Image image = ((ByteImage) request.client).createImage(
						request.url, minWidth, minHeight, true);
				if ((null != image) && (null != widget)) {
					widget.setImage(image);

					// 刷新界面
					BaseScreen.repaintScreen();
				}
			} else if (HomePage.MESSAGE_FIRST == request.requestCode) {
				// 处理部分返回参数
				FeedItem feed = (FeedItem) request.client;
				// The user fields are read from offset 0 on every page, including appended pages.
				int offset = 0;
				int newsId = feed.getNews(offset);
				this.userName = feed.getRealName(offset);
				this.privacyLimited = feed.getIndexPrivacy(offset) == 1;
				this.starLevel = feed.getIsStar(offset);
				this.isFriend = feed.getMyFriendFlag(offset) == 1;
				this.gender = feed.getGender(offset);

				// 添加首项
				if (this.cursor <= 0) {// 不是加载更多
					// 本地用户缓存数据
					AppSettings setting = AppSettings.getInstance();
					// The raw reply is cached only for the local user's first page. This gives
					// onResult a first page to rebuild from, never a later page.
					if (this.userId.equals(setting.getUid())) {
						setting.setHomePageCache(request.data);
					}

					// 重设置列表
					this.newsList.reset();

					// 添加Header
					this.addHeader(feed, this.newsList);
				}

				// This builds the same privacy notice as onResult, and also calls
				// disableFocus(false) on its cell.
				if (this.privacyLimited) {
					int gap = 10;
					TextUtil.getNormalFont().getHeight();
					int appHeight = BaseScreen.getScreenHeight()
							- this.titleBarHeight
							- this.newsList.getItem(0).getBounds().getHeight();
					// 无权限
					String text = "由于对方的隐私设置，你没有权限查看";
					AlbumCell cell = new AlbumCell(HomePage.MESSAGE_HINT_ID, this,
							this.newsList.getBounds().getWidth(), false);
					Font f = TextUtil.getNormalFont();
					int width = f.stringWidth(text);
					if (width >= BaseScreen.getScreenWidth()) {
						width = BaseScreen.getScreenWidth();
					}
					MessageBoard limitedBoard = new MessageBoard(
							-1, this,
							(BaseScreen.getScreenWidth() - width) >> 1, gap,
							cell.getBounds().getWidth(), appHeight);
					limitedBoard.addHint(text, 0);
					limitedBoard.setWidth(limitedBoard.getBounds().getWidth());
					cell.disableFocus(false);
					cell.addItem(limitedBoard);
					this.newsList.appendItem(cell);
				} else {
					// 添加消息项
					int total = 0;
					// Load-more replies come here without a reset. appendPosts removes the old
					// more cell first, so new posts follow the old ones and at most one more cell
					// ends the list.
					total = this.appendPosts(feed, newsId, this.newsList);
					if (total >= HomePage.MSGPAGE_SIZE) {
						this.appendMoreButton(this.newsList);
					}

					// 没有任何动态信息
					if (this.newsList.getItemCount() <= 1) {
						// The notice label is twice the normal font height tall, for example 32
						// pixels for a 16-pixel font.
						int h = TextUtil.getNormalFont()
								.getHeight();
						AlbumCell cell = new AlbumCell(HomePage.MESSAGE_HINT_ID,
								this, this.newsList.getBounds().getWidth(), false);
						TextLabel reminder = new TextLabel(
								-1, this, 0, 0, cell
										.getBounds().getWidth(), h << 1,
								"没有任何动态信息", 10066329,
								1);
						cell.addItem(reminder);
						this.newsList.appendItem(cell);
					}
				}
			} else if (207 == request.requestCode) {// 发布状态
				// On success, any trailing notice cell is removed. The header's slot 1 is replaced
				// with the cached draft and slot 2 with "1秒前", and a new status row is inserted at
				// index 1, directly below the header.
				SessionSettings session = (SessionSettings) request.client;
				session.parse(request.data);

				// 判断返回
				if (1 == session.getRet()) {
					// 删除末尾的提示项
					int last = this.newsList.getItemCount() - 1;
					// Only the last item is checked. This removes the empty-timeline or privacy
					// notice so the new status does not sit above a "no posts" message.
					Widget item = this.newsList.getItem(last);
					if ((null != item) && (HomePage.MESSAGE_HINT_ID == item.getId())) {
						// 清空
						this.newsList.removeItem(last, true);
					}

					// 状态内容
					String stateText = "";
					// The inserted text is taken from the cache, not from the reply. It is read
					// before the cache entry is removed further below.
					AppSettings settings = AppSettings.getInstance();
					stateText = settings.getCacheValue(
							AppSettings.updateStateType, "");

					// 刷新第一项
					item = this.newsList.getItem(0);
					if (null != item) {
						// 填充第一项状态
						PagedListPanel news = (PagedListPanel) item;

						// 文本颜色
						int feedColor = 3355443;

						// 状态文本
						MessageBoard messageBoard = news.getSummary();
						// Clearing slots 1 and 2 before adding avoids stacking an old status and
						// time under the new ones.
						messageBoard.clearItems(1);
						messageBoard.addText(stateText, feedColor,
								1);

						// 时间
						messageBoard.clearItems(2);
						messageBoard.addText("1秒前", 10066329,
								2);
					}

					// 插入更新
					PagedListPanel newItem = new PagedListPanel(
							-1, this,
							this.newsList.getBounds().getWidth(), true);
					// The new row's record has type 3 and the session ID as its ID. This gives it
					// the status buttons in onSelected and lets the comment request address it.
					DocumentContext record = new DocumentContext();
					newItem.setTag(record);
					record.type = 3;
					record.id = session.getSid();
					record.commentCount = 0;
					record.upCount = 0;
					StampedText author = new StampedText(record);
					this.userId = this.userId.trim();
					// The trimmed page uid is parsed as a long. A non-numeric value throws
					// NumberFormatException.
					author.uid = Long.parseLong(this.userId);
					author.name = this.userName;
					record.addUser(author);

					// 填充图标
					int left = 7;
					int iconTop = 8;
					int size = 18;
					ImageItem icon = new ImageItem(-1, this,
							left, iconTop, size, size - 2, false, false);
					newItem.setHeader(icon);
					Image picture = ImageLoader.loadImage("/News/Newstype_State.png", 0, 0, true);
					if (null != picture) {
						// 显示图标
						icon.setImage(picture);
					}

					// 填充文本
					left = icon.getBounds().getRight() + 7;
					int top = 5;
					int width = newItem.getBounds().getWidth() - left - 7;
					int height = this.contentHeight;
					MessageBoard messageBox = new MessageBoard(-1, this, left, top, width, height);
					messageBox.setFaceSet(2);

					// 添加用户名
					messageBox.addLine(this.userName, 0);

					// 添加明星标志
					if (this.starLevel > 0) {
						// A star icon and a 5-pixel separator follow the name only when starLevel
						// is positive.
						Image starIcon = ImageLoader.loadImage("/News/Star.png", 0, 0, true);
						messageBox.addScaledImage(starIcon, 1);
						messageBox.addSeparator((byte) 5, 1);
					}

					// 添加新鲜事和时间
					messageBox.addDetail("更新了状态", 0);
					messageBox.addDetail(stateText, 0);
					messageBox.addHint("1秒前", 1);
					messageBox.setWidth(messageBox.getBounds().getWidth());
					messageBox.setEnabled(true);
					newItem.setSummary(messageBox);

					// 插入动态新条目
					this.newsList.insertItem(newItem, 1, true);
					// The new status row is repainted before the popup is shown, so it is visible
					// behind the popup.
					BaseScreen.repaintScreen();

					// 操作成功
					settings.removeCacheEntry(AppSettings.updateStateType);
					// The draft was removed just before this popup, so the next "更新状态" opens
					// empty.
					this.showMessagePopup(1, "发布成功", this.menuBar);
					BaseScreen.repaintScreen();
				} else {
					this.showMessagePopup(2, "发布失败", this.menuBar);
					BaseScreen.repaintScreen();
				}
			} else if (209 == request.requestCode) {// 转发状态
				this.showMessagePopup(1, "发布成功", this.menuBar);
			} else if (HomePage.VOTE_DETAILS == request.requestCode) {
				// 查看投票
				FriendUid who = (FriendUid) request.client;
				// The value from getFriendUid is passed as the first argument of
				// getVoteDetailWapUrl, together with the WAP verify token and the message ID
				// stored in attachment.
				String url = who.getFriendUid();

				// 载入投票详细
				AppSettings settings = AppSettings.getInstance();
				String wapVerify = settings.getWapVerify();
				// This cast depends on the VOTE_DETAILS sender storing a String in attachment.
				String messageId = (String) request.attachment;
				url = KaixinApi
						.getVoteDetailWapUrl(url, wapVerify, messageId);
				try {
					MIDlet impl = KXMidlet.getInstance();
					impl.platformRequest(url);
				} catch (Exception exc) {
					exc.printStackTrace();
					this.showMessage(4, "链接打开失败");
				}
			}
		} else {// 发布失败
			// Comment and status failures use showMessage, repost failures use a popup over the
			// command bar, and every other code shows "获取数据失败!".
			if (205 == request.requestCode) {// 状态评论
				// 提示
				this.showMessage(4, "发布失败");
			} else if (207 == request.requestCode) {// 发布状态
				// 提示
				this.showMessage(4, "发布失败");
			} else if (209 == request.requestCode) {// 转发状态
				this.showMessagePopup(1, "发布失败", this.menuBar);
			} else {// 全部
				// 提示
				this.showMessage(4, "获取数据失败!");
			}
		}
		BaseScreen.repaintScreen();

		// Callers receive 0 both after handling a reply and after dropping one.
		return 0;
	}

	/**
	 * 刷新列表。
	 */
	private void refresh() {
		// 创建要发送的请求
		AppSettings setting = AppSettings.getInstance();
		// refresh sends whatever this.cursor holds. Only the menu refresh sets it to -1 first, so
		// a call after a more-load asks from the stored cursor.
		String selfId = setting.getUid();
		String verify = setting.getVerify();
		NetRequest request = new NetRequest(this);
		request.requestMethod = 1;
		request.requestCode = HomePage.MESSAGE_FIRST;
		this.userId = this.userId.trim();
		// The request asks for MSGPAGE_SIZE posts for this page's uid, with the cursor as the
		// starting point, and uses MESSAGE_FIRST so onNetResponse builds rows from it.
		request.url = KaixinApi.getPagedListUrl(selfId, verify,
				HomePage.MSGPAGE_SIZE, -1, -1, this.cursor, -1,
				Integer.parseInt(this.userId), "all", true);
		request.client = new FeedItem();

		// 发送请求
		this.showCancelPopup(request, this.menuBar, "正在载入");
	}

	/**
	 * 添加动态。
	 * @param feed 新鲜事解析
	 * @param top 解析动态首项
	 * @param list 输出的动态列表
	 * @return 返回动态总数
	 */
	private int appendPosts(FeedItem feed, int top, ScrollList list) {
		// 确认动态有效
		if ((null == feed) || (top < 0) || (null == list)) {
			// A null feed or list, or a negative list handle, adds nothing and returns 0. The
			// caller then adds no more button.
			return 0;
		}

		// 删除查看更多按钮
		AlbumCell cell = list.getItem(list.getItemCount() - 1);
		// An old more cell at the end is removed before new posts are appended. Without this, it
		// would be left between old and new rows.
		if (null != cell) {
			if (HomePage.MESSAGE_MORE_ID == cell.getId()) {// 查看更多
				int row = list.indexOf(cell);
				list.removeItem(row, true);
			}
		}

		// 解析动态，生成视图
		int index = 0;
		int newsId = 0;
		// Entries are read by index from list handle top until a negative value ends the list.
		// index counts the posts built and is returned as the total.
		while (true) {
			// 按照前面参数类型，获取对应的值
			newsId = feed.getIntValue(top, index);
			// A negative entry means the end of the list, so an empty list returns 0 and adds no
			// rows.
			if (newsId < 0) {
				break;
			}
			++index;

			// 初始化变量
			AppSettings setting = AppSettings.getInstance();

			// 生成动态项
			PagedListPanel post = new PagedListPanel(-1,
					this, list.getBounds().getWidth(), true);
			DocumentContext record = new DocumentContext();
			post.setTag(record);

			// 填充记录基本信息
			record.privacy = feed.getPrivacy(newsId);
			// type selects the icon, the buttons in onSelected and the layout below. ctime is
			// later read by the more button as the cursor.
			record.type = feed.getNtype(newsId);
			record.ctime = feed.getCtime(newsId);
			record.id = feed.getId(newsId);
			record.fuid = feed.getFuid(newsId);
			feed.isStar(newsId);
			record.commentCount = feed.getCnum(newsId);
			// Negative counts from the parser are raised to 0 so the displayed numbers never go
			// below zero.
			if (record.commentCount < 0) {
				record.commentCount = 0;
			}
			record.upCount = feed.getUpnum(newsId);
			if (record.upCount < 0) {
				record.upCount = 0;
			}
			record.tnum = feed.getTnum(newsId);
			if (record.tnum < 0) {
				record.tnum = 0;
			}
			feed.getBlob(newsId);

			// 填充图标
			int left = 7;
			// Each post icon is an 18x16 item at (7, 8), and the text starts 7 pixels to its
			// right.
			int iconTop = 8;
			int size = 18;
			ImageItem icon = new ImageItem(-1, this, left,
					iconTop, size, size - 2, false, false);
			post.setHeader(icon);
			Image picture = null;
			String noteText = "";
			// Each known type gets its own icon and unknown types get the default one. A diary
			// (type 2) with privacy 2 also sets the password note shown further down.
			switch (record.type) {
			case 1: {
				// 加载图标
				picture = ImageLoader.loadImage(
						"/News/Newstype_picture.png", 0, 0, true);
			}
				break;
			case 2: {
				// 加载图标
				picture = ImageLoader.loadImage(
						"/News/Newstype_Diary.png", 0, 0, true);
				if (record.privacy == 2) {
					noteText = "此日记凭密码访问";
				}
			}
				break;
			case 3: {
				// 加载图标
				picture = ImageLoader.loadImage(
						"/News/Newstype_State.png", 0, 0, true);
			}
				break;
			case 1016: {
				// 加载图标
				picture = ImageLoader.loadImage(
						"/News/Newstype_Vote.png", 0, 0, true);
			}
				break;
			case 1018: {
				// 加载图标
				picture = ImageLoader.loadImage(
						"/News/Newstype_Record.png", 0, 0, true);
			}
				break;
			case 1088: {
				// 加载图标
				picture = ImageLoader.loadImage(
						"/News/Newstype_Repase.png", 0, 0, true);
			}
				break;
			default:{
				picture = ImageLoader.loadImage("/News/Newstype_Default.png",0, 0, true);
			}
			}
			if (null != picture) {
				// 显示图标
				icon.setImage(picture);
			}

			// 填充文本
			left = icon.getBounds().getRight() + 7;
			int textTop = 5;
			// The text width leaves 7 pixels on the right, matching the 7-pixel left gap.
			int width = post.getBounds().getWidth() - left - 7;
			int height = this.contentHeight;
			MessageBoard messageBox = new MessageBoard(-1, this, left, textTop, width, height);
			if (2 == record.type) {// 对于日记，只显示1行
				messageBox.setFaceSet(1);
			} else {
				messageBox.setFaceSet(2);
			}

			// 标题部分
			Vector texts = null;
			// When the title parses into segments, texts becomes non-null. That marks the title as
			// present for the summary layout below, and it also adds any author segments to
			// record.users.
			record.title = feed.getTitle(newsId);
			if (record.title.length() > 0) {
				texts = FeedItem.parseEntries(record.title);
				HomePage.appendTextParts(texts, messageBox, 1,
						record, true);
			}

			// 文本内容
			record.summary = feed.getIntro(newsId);
			// Status summaries are shown as raw text after a break. Other types are parsed into
			// segments first.
			if (3 == record.type) {// 对于状态内容
				messageBox.addBreak(1);
				messageBox.addTitle(record.summary, false, 1);
			} else {// 非状态内容，先解析，再显示
				// 文本解析
				Vector bodyTexts = FeedItem.parseEntries(record.summary);
				if (null != bodyTexts) {
					// With a title, a ":" is added, and a line break for every type except 1018.
					// Without a title, a 1018 record shows its author name and ":" first.
					if (null != texts) {// 有标题
						messageBox.addText(":", 0,
								1);
						if (1018 != record.type) {// 换行
							messageBox.addBreak(1);
						}
					} else {// 没有标题
						if (1018 == record.type) {// 记录先显示作者
							messageBox.addText(feed.getFname(newsId),
									5729173,
									1);
							messageBox.addText(":", 0,
									1);
						}
					}
					HomePage.appendTextParts(bodyTexts, messageBox, 1,
							record, false);
				}
			}

			// 投票内容
			int optionCount = 0;
			// Each vote option gets a reply entry and appears on its own truncated line. The loop
			// ends on the first negative entry.
			int opt = feed.getReplist(newsId);// vote option list
			if (opt >= 0) {// 解析投票列表
				int index2 = 0;
				while ((optionCount = feed.getIntValue(opt, index2++)) >= 0) {
					// 生成对象
					TimedText entry = record.newReply();
					record.addReply(entry);

					// 提取字段
					entry.id = feed.getIdAlt(optionCount);
					entry.title = feed.getTitleAlt2(optionCount);
					feed.getCategory(optionCount);

					// 另起一行显示选项
					messageBox.addBreak(1);
					messageBox.addTruncatedText(entry.title, 1);
				}
			}

			// 密码提示
			if (noteText.length() > 0) {
				// The password note is a key icon, a 5-pixel separator, the note text and a break,
				// all in slot 2.
				Image keyPicture = ImageLoader.loadImage(
						"/News/News_Key.png", 0, 0, true);

				// 图标
				messageBox.addScaledImage(keyPicture, 2);

				// 间隔
				messageBox.addSeparator(
						(byte) 5, 2);

				// 密码提示
				messageBox.addText(noteText, 10066329,
						2);

				// 间隔
				messageBox.addBreak(2);
			}

			// 图标
			if ((record.type == 2)
					|| (1018 == record.type)
					|| (3 == record.type)) {
				// 添加赞和评论图标
				Image likePicture = ImageLoader.loadImage(
						"/News/Icon_Zan.png", 0, 0, true);
				// For types 2, 1018 and 3, counts are shown next to icons and again in the " |"
				// suffix after the time. Values above 99 display as "99+", so 150 shows "99+" and
				// 42 shows "42".
				Image commentPicture = ImageLoader.loadImage(
						"/News/Icon_Comment.png", 0, 0, true);
				messageBox.addScaledImage(commentPicture, 2);
				messageBox
						.addSeparator((byte) 3, 2);

				// 评论数
				String numberText = (record.commentCount > 99) ? "99+"
						: (record.commentCount + "");
				messageBox.addText(numberText, 5729173,
						2);

				// 间隔
				messageBox.addSeparator(
						(byte) 15, 2);

				// 赞图标
				messageBox.addScaledImage(likePicture, 2);

				// 间隔
				messageBox.addSeparator(
						(byte) 3, 2);

				// 赞数
				numberText = (record.upCount > 99) ? "99+" : (record.upCount
						+ "");
				messageBox.addText(numberText, 5729173,
						2);

				// 换行
				messageBox.addBreak(2);
			}

			// 添加时间
			record.timeText = feed.getStimeStr(newsId);
			messageBox.addText(record.timeText, 10066329,
					2);

			// 添加来源
			record.subInfo = feed.getSource(newsId);
			// The source text and its 5-pixel separator appear only when the source string is
			// non-empty.
			if (record.subInfo.length() > 0) {
				// 添加间隔
				messageBox.addSeparator(
						(byte) 5, 2);

				// 来源
				messageBox.addText(record.subInfo, 10066329,
						2);
			}

			// 添加评论和赞
			if ((record.type == 2)
					|| (1018 == record.type)
					|| (3 == record.type)) {
				// 添加分割符
				messageBox.addText(" |", 10066329, 2);

				// 评论数
				String numberText = (record.commentCount > 99) ? "99+"
						: (record.commentCount + "");
				// This builds the text " 评论(n)" for the suffix, for example " 评论(99+)" when there
				// are 120 comments.
				numberText = " 评论(" + numberText + ")";
				messageBox.addText(numberText, 10066329,
						2);

				// 赞数
				numberText = (record.upCount > 99) ? "99+" : (record.upCount
						+ "");
				numberText = " 赞(" + numberText + ")";
				messageBox.addText(numberText, 10066329,
						2);
			}

			// 图片部分
			int photo = feed.getImages(newsId);
			// A negative handle means the post has no image list, and record.images is left
			// untouched.
			if (photo >= 0) {
				// 遍历参数
				int photoCount = 0;
				int index2 = 0;
				while ((photoCount = feed.getIntValueAlt(photo, index2++)) >= 0) {
					KaixinApi pic = record.newImage();
					pic.thumbnail = feed.getThumbnail(photoCount);
					pic.large = feed.getLarge(photoCount);
					// Only pictures that pass hasUrls are kept, so the later image checks never
					// see rejected entries.
					if (pic.hasUrls()) {
						record.addImage(pic);
					}
				}
			}

			// 照片部分
			photo = feed.getImglist(newsId);
			// Unlike images, every photo entry is kept, even one without URLs. The thumbnail code
			// and the large-image filter in onEvent deal with empty fields.
			if (photo >= 0) {
				// 遍历参数
				int photoCount = 0;
				int index2 = 0;
				while ((photoCount = feed.getIntValueOther(photo, index2++)) >= 0) {
					PhotoRecord photoRec = record.newPhoto();
					photoRec.id = feed.getPid(photoCount);
					photoRec.title = feed.getTitleAlt(photoCount);
					photoRec.thumbnail = feed.getThumbnailAlt(photoCount);
					photoRec.large = feed.getLargeAlt(photoCount);
					photoRec.privacy = feed.getPrivacyAlt(photoCount);
					feed.getAlbumId(photoCount);
					feed.getAlbumTitle(photoCount);
					feed.getPicnum(photoCount);
					feed.getPos(photoCount);
					feed.getCtimeAlt(photoCount);
					// Each photo is added with its ID, title, thumbnail, large URL and privacy.
					// The album fields read just above are not stored.
					record.addPhoto(photoRec);
				}
			}

			// 记录项
			if (1018 == record.type) {
				// 初始化变量
				int row = 0;

				// 主信息
				record.id = feed.getRid(newsId);
				// The record ID is replaced by the rid value for this type. The feed author is
				// appended after any authors taken from the title, so users[0] is not always this
				// author when a title had author segments.
				StampedText author = record.newUser();
				author.name = feed.getFname(newsId);
				author.uid = feed.getFuid(newsId);
				record.addUser(author);

				// 解析转帖内容
				row = feed.getSubInfo(newsId);
				// A non-negative sub-info handle creates record.source and fills its summary,
				// location and images. Only pictures that pass hasUrls are kept.
				if (row >= 0) {
					// 解析转帖
					record.createSource();

					// 主信息
					feed.getRid(row);
					record.source.summary = feed.getIntro(row);
					record.source.location = feed.getLocation(row);

					// 提取附件列表
					opt = feed.getImages(row);
					int photoCount = 0;
					int index2 = 0;
					while ((photoCount = feed.getIntValueAlt(opt, index2++)) >= 0) {
						KaixinApi attachment = record.source
								.newImage();
						attachment.thumbnail = feed.getThumbnail(photoCount);
						attachment.large = feed.getLarge(photoCount);
						if (attachment.hasUrls()) {
							record.source.addImage(attachment);
						}
					}

					// 限制转帖描述的尺寸
					messageBox.setMaxHeight(BaseScreen.getScreenHeight() / 3);
					// The repost text is limited to a third of the screen height, for example 106
					// pixels on a 320-pixel screen. Summary and location are parsed together and
					// drawn in style 3 as repost content.
					texts = FeedItem.parseEntries(record.source.summary
							+ record.source.location);
					HomePage.appendTextParts(texts, messageBox, 3,
							record, true);
				}
			}

			// 是否直接显示缩略图
			if (setting.isOptionThumbnails()) {
				// 初始化变量
				int count = 0;
				int gap = 5;
				// The view height is contentHeight minus the 35-pixel thumbnail height and the
				// 5-pixel gap, the same as in onItemActivated.
				int appHeight = this.contentHeight - 35 - gap;

				// 缩放尺寸
				messageBox.setViewHeight(appHeight);

				// 根行和行宽
				messageBox.setWidth(messageBox.getBounds().getWidth());

				// 隐藏图片
				messageBox.hideImages(false);

				// 初始化布局
				left = messageBox.getBounds().getX();
				// Thumbnails begin at the message box's left edge, below its bottom, and move
				// right by width + 7 for each one.
				int imageTop = messageBox.getBounds().getBottom();

				// 布局转贴大图
				if (null != record.source) {// 有转贴
					// When a repost source exists, status images are skipped (else-if), but photos
					// are still considered. The shared count keeps the total at 3.
					if (null != record.source.images) {
						int rows = record.source.images.size();
						for (int i = 0; i < rows; ++i) {
							if (count >= 3) {
								break;
							}
							KaixinApi pic = (KaixinApi) record.source.images.elementAt(i);
							if (null != pic) {
								ImageItem image = new ImageItem(-1, this, left, imageTop, 45, 35, true, true);
								BaseScreen.loadItemImage(this, image, pic.thumbnail, (byte) 2, HomePage.IMAGE_WIDGET_UPDATE);
								messageBox.addButton(image, 3);
								messageBox.relayout();
								left += image.getBounds().getWidth() + 7;
								++count;
							}
						}
					}
				} else if (null != record.images) {// 状态大图
					// Status image thumbnails go to the post's content items rather than the
					// message box.
					int rows = record.images.size();
					for (int i = 0; i < rows; ++i) {
						if (count >= 3) {
							break;
						}
						KaixinApi pic = (KaixinApi) record.images.elementAt(i);
						if (null != pic) {
							ImageItem image = new ImageItem(-1, this, left, imageTop, 45, 35, true, true);
							BaseScreen.loadItemImage(this, image, pic.thumbnail, (byte) 2, HomePage.IMAGE_WIDGET_UPDATE);
							post.addContentItem(image);
							left += image.getBounds().getWidth() + 7;
							++count;
						}
					}
				}
				// Photos fill any slots left under the cap of 3. A photo with no thumbnail gets a
				// privacy placeholder or stays empty.
				if (null != record.photos) {// 照片大图
					int rows = record.photos.size();
					for (int i = 0; i < rows; ++i) {
						if (count >= 3) {
							break;
						}
						PhotoRecord pic = (PhotoRecord) record.photos.elementAt(i);
						if (null != pic) {
							ImageItem image = new ImageItem(-1, this, left, imageTop, 45, 35, true, true);
							if ((null != pic.thumbnail) && (pic.thumbnail.length() > 0)) {
								BaseScreen.loadItemImage(this, image, pic.thumbnail,
										(byte) 2, HomePage.IMAGE_WIDGET_UPDATE);
							} else if (2 == pic.privacy) {
								Image passwordImage = ImageLoader.loadImage(
										"/News/Picture_Password.png",
										image.getBounds().getWidth() - 6,
										image.getBounds().getHeight() - 6,
										true);
								image.setImage(passwordImage);
							} else if (1 == pic.privacy) {
								Image friendsOnlyImage = ImageLoader.loadImage(
										"/News/Picture_FriendOnly.png",
										image.getBounds().getWidth() - 6,
										image.getBounds().getHeight() - 6,
										true);
								image.setImage(friendsOnlyImage);
							}
							post.addContentItem(image);
							left += image.getBounds().getWidth() + 7;
							++count;
						}
					}
				}
				// The summary is set after the thumbnails in this branch, and after relayout in
				// the other, so the post always ends up with this message box.
				post.setSummary(messageBox);
			} else {
				// 只显示缩略图标记
				if ((null != record.source) && (null != record.source.images)) {// 转贴图片
					// With thumbnails turned off, only one marker icon is shown: in slot 3 for
					// repost images, or in slot 2 for status images or photos.
					messageBox.addBreak(2);
					messageBox.addImage(ImageLoader.loadImage("/News/Thumbnail.png", 0, 0, true), 3);
				} else if ((null != record.images) || (null != record.photos)) {// 显示图片
					messageBox.addBreak(2);
					messageBox.addImage(ImageLoader.loadImage("/News/Thumbnail.png", 0, 0, true), 2);
				}
				messageBox.relayout();
				post.setSummary(messageBox);
			}

			// 添加进动态框
			list.appendItem(post);
		}

		// 添加输出
		return index;
	}

	/**
	 * 把文本类项添加到留言板。
	 * @param items 文本项
	 * @param board 提供渲染的组件
	 * @param style 渲染风格
	 * @param record 记录数据
	 * @param isSub 主内容还是转贴内容
	 */
	private static void appendTextParts(Vector items, MessageBoard board,
			int style, DocumentContext record, boolean isSub) {
		// 确认输出有效
		if ((null == items) || (null == board) || (null == record)) {
			// A null list, board or record adds nothing.
			return ;
		}
		
		// 添加文本部分
		if (null != items) {// 有文本部分
			// 初始化变量
			Image picture = null;

			// 遍历解析
			int size = items.size();
			// Null segments are skipped. Text and suffix are handled separately, so a segment with
			// empty text can still add its suffix.
			for (int j = 0; j < size; ++j) {
				// 获取项
				TextSegment item = (TextSegment) items.elementAt(j);

				// 显示文本段
				if (null != item) {// 文本单元非空
					// 添加文本
					if (item.text.length() > 0) {
						// Kinds 0 and -1 are author links. Their text is drawn, and a user entry
						// with the trimmed text as name and value as uid is added to record.users.
						// onSelected and onEvent later read these entries by position.
						if (0 == item.kind) {// 普通作者
							// 添加文本
							board.addText(item.text,
									5729173, style);
							// 添加作者
							StampedText author = record.newUser();
							author.name = item.text.trim();// 去除空格之后，保存了匹配的名字
							author.uid = item.value;
							record.addUser(author);
						} else if (-1 == item.kind) {// VIP作者
							// 添加文本
							board.addText(item.text,
									5729173, style);
							// 添加作者
							StampedText author = record.newUser();
							// A VIP author is handled like kind 0, plus a star icon and a 5-pixel
							// separator in slot 1.
							author.name = item.text.trim();
							author.uid = item.value;
							record.addUser(author);
							// 添加VIP图片
							Image starIcon = ImageLoader.loadImage(
									"/News/Star.png", 0, 0, true);
							// The star always goes into slot 1, whatever style the caller passed.
							board.addScaledImage(starIcon,
									1);
							// 添加间隔
							board.addSeparator(
									(byte) 5, 1);
						} else if (-101 == item.kind) {
							// 以值为颜色添加文本
							board.addText(item.text, (int) item.value, style);
						} else if (-102 == item.kind) {// 位置
							// 添加图片
							picture = ImageLoader.loadImage(
									"/location.png", 0, 0, true);

							// 另起一行
							board.addBreak(3);

							// 添加图片
							board.addScaledImage(picture,
									3);
							// 添加间隔
							board.addSeparator(
									(byte) 5, 3);
							// 添加文本
							board.addHint(item.text, style);

						} else {
							// 其他类型
							board.addText(item.text,
									5729173, style);
						}
					}

					// 附加后缀部分
					if (item.suffix.length() > 0) {
						// 添加文本
						if (!isSub
								&& ((2 == record.type) || (1018 == record.type))) {
							// Suffixes of the main content of diaries and 1018 records use one
							// colour. Repost content and all other types use colour 0.
							board.addText(item.suffix,
									3355443, style);
						} else {
							board.addText(item.suffix, 0, style);
						}
					}
				}
			}
		}
	}

	/**
	 * 添加更多按钮。
	 * @param list 容器
	 */
	private void appendMoreButton(ScrollList list) {
		// 确认参数有效
		if (null == list) {
			// A null list adds nothing.
			return;
		}

		// 删除查看更多按钮
		AlbumCell last = list.getItem(list.getItemCount() - 1);
		// Any existing more cell at the end is removed first, so repeated calls leave only one.
		if (null != last) {
			if (HomePage.MESSAGE_MORE_ID == last.getId()) {// 查看更多
				list.removeItem(list.indexOf(last), true);
			}
		}

		// 添加新按钮
		AlbumCell cell = new AlbumCell(HomePage.MESSAGE_MORE_ID, this, list
				.getBounds().getWidth(), false);
		// The button is inset 9 pixels on every side, so its width is listWidth - 18.
		Button nextPage = new Button(HomePage.MORE_BUTTON_ID, this, 9, 9, list
				.getBounds().getWidth()
				- 9 * 2, "查看更多", 0,
				2);
		nextPage.setColors(5729173,
				16777215);
		nextPage.setListener(this);
		cell.addItem(nextPage);
		// The cell height is set after it is appended, to the button height plus 18. A 30-pixel
		// button gives a 48-pixel cell.
		list.appendItem(cell);// 最终加入列表

		// 布局
		cell.getBounds()
				.setHeight(nextPage.getBounds().getHeight() + 9 * 2);
	}

	/**
	 * 添加用户信息首项。
	 * @param feed 新鲜事解析
	 * @param list 动态列表
	 */
	private void addHeader(FeedItem feed, ScrollList list) {
		// The header panel is built without the boolean argument used for post rows. Its board
		// gets MESSAGE_BOARD_ID.
		PagedListPanel post = new PagedListPanel(-1, this,
				list.getBounds().getWidth());
		int height = this.contentHeight;
		int left = 7;
		int top;

		// 生成新项
		AppSettings settings = AppSettings.getInstance();
		// The 42x42 avatar is added only when isOptionSound returns true. Otherwise the text
		// starts at x = 7 instead of 7 + 42 + 7 = 56.
		if (settings.isOptionSound()) {// 显示头像
			// 初始化变量
			String imageUrl = null;
			int width = 0;
			int offset = 0;

			// 填充头像
			width = 42;
			top = 8;
			ImageItem avatar = new ImageItem(-1, this, left, top, width,
					width, true, false);
			post.setHeader(avatar);
			left = avatar.getBounds().getRight() + 7;

			// 头像地址
			imageUrl = feed.getLogo(offset);
			// An empty logo URL loads the bundled /Avatar.png. Otherwise the image is fetched with
			// IMAGE_WIDGET_UPDATE and filled in by onNetResponse.
			if (imageUrl.length() > 0) {
				// 载入网络头像
				BaseScreen.loadItemImage(this, avatar, imageUrl, (byte) 2,
						HomePage.IMAGE_WIDGET_UPDATE);
			} else {
				// 载入本地默认头像图片
				Image faceImage = ImageLoader.loadImage("/Avatar.png",
						42, 42, true);

				// 给ImageItem赋值
				if (faceImage != null) {
					avatar.setImage(faceImage);
				}
			}
		}
		// The board width leaves an 8-pixel right margin, so 240 - 56 - 8 = 176 with an avatar.
		int width = post.getBounds().getWidth() - left - 8;
		MessageBoard board;
		board = new MessageBoard(HomePage.MESSAGE_BOARD_ID, this, left, 5,
				width, height);
		board.setFaceSet(2);

		// 显示用户名
		board.addHeader(feed.getRealName(0), 0);

		// 是否VIP用户
		if (this.starLevel > 0) {
			Image starIcon = ImageLoader.loadImage("/News/Star.png", 0, 0, true);
			board.addScaledImage(starIcon, 0);
		}

		// 显示简介和时间
		String text = null;
		String time = null;
		text = feed.getNote(0);
		time = feed.getStime(0);
		// The note and time are added only when they are non-null and non-empty, so a missing note
		// leaves just the name and time.
		if ((null != text) && (text.length() > 0)) {
			board.addText(text, 3355443,
					1);
		}
		if ((null != time) && (time.length() > 0)) {
			board.addText(time, 10066329, 2);
		}

		// 刷新信息板
		board.setWidth(board.getBounds().getWidth());
		board.setEnabled(true);
		post.setSummary(board);
		// The header takes focus and is scrolled into view before it is appended, so after a reset
		// the list starts at this row.
		post.requestFocus();
		post.scrollIntoView();

		// 添加进动态框
		list.appendItem(post);
	}
}
