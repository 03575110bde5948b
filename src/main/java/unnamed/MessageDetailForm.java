/*
 * Shows one message thread as a scrolling chat: a title bar whose icon and caption depend on the
 * message type, a reply and back command bar, and a ScrollList of message rows. When onResult
 * receives target 2, it builds a type-specific request with request code 408 and shows a cancel
 * popup. onNetResponse then parses the answer and rebuilds the list, putting date rows between
 * days and building each message row through buildMessageItem. The reply command opens a
 * ComposeScreen; on a successful 204 or 206 response, sendReply appends the sent text as a new row
 * and scrolls to it. Avatars requested with code 22 are scaled into their ImageItem when they
 * arrive.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import Kaixin.Midlet.AppSettings;

/**
 * 消息详细介绍窗口
 */
public final class MessageDetailForm extends BaseScreen implements ContentListener, NetListener {
	// 消息类型
	private int messageType;

	// 消息id
	private String messageId;

	// 回复和返回按钮
	private CommandAreaItem replyButton = null;
	private CommandAreaItem backButton = null;

	// 消息列表
	private ScrollList contentList = null;

	// 消息总数
	private int totalCount = 0;

	// 是否是私聊
	private boolean whisper;

	// 发送给用户
	private String fuid;

	// 消息内容区的初始高度
	private int itemHeight;

	// 每页条数
	private int pageSize = 100;

	// 所属会话
	private PageData conversation = null;

	/**
	 * 构造函数
	 */
	public MessageDetailForm(int type, final String messageId, boolean isSecret, PageData topic) {
		itemHeight = 0;
		this.messageType = -1;
		this.messageId = null;
		whisper = false;
		fuid = null;
		// 保存参数
		messageType = type;
		this.messageId = messageId;
		whisper = isSecret;
		conversation = topic;
		//
		TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
		addItem(titleBar);
		//
		Image iconImage = null;
		String title = null;
		// Types 0 and 6 share the inbox caption and 7 is the outbox. Any other type leaves title
		// and icon null, so the label gets a null title and starts at x 9.
		switch (messageType) {
		case 2:
			title = "评论详细";
			iconImage = ImageLoader.loadImage(
					"/Message/comment.png", 0, 0, true);
			break;

		case 3:
			title = "评论回复详细";
			iconImage = ImageLoader.loadImage(
					"/Message/comment_reply.png", 0, 0, true);
			break;

		case 0:
		case 6:
			title = "短消息收件箱";
			iconImage = ImageLoader.loadImage(
					"/Message/msg_privatemsg.png", 0, 0, true);
			break;

		case 7:
			title = "短消息发件箱";
			iconImage = ImageLoader.loadImage(
					"/Message/msg_privatemsg.png", 0, 0, true);
			break;

		case 4:
			title = "留言详细";
			iconImage = ImageLoader
					.loadImage("/Message/user_comment.png", 0, 0, true);
			break;

		case 5:
			title = "留言回复详细";
			iconImage = ImageLoader.loadImage(
					"/Message/user_comment_reply.png", 0, 0, true);

		default:
			break;
		}

		// 图标
		int labelLeft = 9;
		// With a 20 px wide icon the label starts at 9 + 20 + 9 = 38, and the icon is centred
		// vertically in the title bar.
		if (null != iconImage) {
			labelLeft += iconImage.getWidth();
			labelLeft += 9;
			int iconTop = (titleBar.getBounds().getHeight() - iconImage
					.getHeight()) / 2;
			ImageItem iconItem = new ImageItem(112, this, 9, iconTop,
					iconImage.getWidth(), iconImage.getHeight(), false, false);
			iconItem.setImage(iconImage);
			titleBar.addItem(iconItem);
		}

		// 标题
		TextLabel titleLabel = new TextLabel(113, this, labelLeft, 0,
				titleBar.getBounds().getWidth() - labelLeft, titleBar
						.getBounds().getHeight(), title, 16777215, 0);
		titleBar.addItem(titleLabel);
		titleLabel.setEnabled(true);
		//
		menuBar = new CommandBar(121, this);
		addItem(menuBar);
		menuBar.setEnabled(true);
		//
		replyButton = new CommandAreaItem(122, this, "回复");
		replyButton.setCallback(this);

		backButton = new CommandAreaItem(123, this, "返回");
		backButton.setCallback(this);
		// 挂载到工具条
		menuBar.setLeftButton(replyButton);
		replyButton.setEnabled(true);
		menuBar.setRightButton(backButton);
		backButton.setEnabled(true);
		// 初始化命令
		initLeftCommand();
		initRightCommand();

		// 消息内容
		contentList = new ScrollList(131, this, 0,
				titleBar.getBounds().getHeight(), BaseScreen.getScreenWidth(),
				BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight()
						- menuBar.getBounds().getHeight());
		// Each fixed scroll step is a quarter of the screen height, for example 80 px on a 320 px
		// tall screen.
		contentList.setFixedStep(BaseScreen
				.getScreenHeight() >> 2);
		addItem(contentList);
		contentList.setEnabled(true);
		contentList.setListener(this);
		// buildMessageItem reads this as the starting height of every content board, so it must be
		// set before any response is loaded.
		itemHeight = 5000;
		//
		BaseScreen.repaintScreen();
	}

	/**
	 * 设置uid
	 */
	public final void setFuid(String aFuid) {
		fuid = aFuid;
	}

	/**
	 * 构造消息项
	 * 
	 * @param list
	 *            消息列表
	 * @param item
	 *            消息内容
	 * @param index
	 *            消息索引
	 * @return 消息项
	 */
	private AlbumCell buildMessageItem(MessageList list, PageData item,
			int index) {
		// Message content boards start 5000 px tall (set in the constructor) and are shrunk later
		// via setWidth once lines are added.
		int height = itemHeight;
		AlbumCell cell = null;
		//
		if (null != item) {
			AppSettings appSettings = AppSettings.getInstance();
			// 消息框左边和宽度
			int frameLeft = 7;
			int messageWidth = contentList.getBounds().getWidth() - 14;
			//
			boolean isOther = true;
			// A message is drawn as "mine" when its uid equals the logged-in uid: avatar
			// on the right, text inset 14 px. Otherwise the avatar is on the left and the text
			// sits past it.
			if (item.uid.equals(appSettings.getUid())) {
				isOther = false;
			}
			//
			ImageItem avatarImage = null;
			int textOffset;
			if (isOther) {
				// 添加头像位图
				avatarImage = new ImageItem(-1, this, 7, 8, 42, 42, true,
						false);
				// The avatar sits at x 7 and is 42 px wide, so its right edge is 49. frameLeft is
				// then 49 + 7 = 56 and the text starts at 56 + 17 = 73. Own messages keep
				// frameLeft 7 and text offset 14, with the avatar at the right edge.
				frameLeft = avatarImage.getBounds().getRight() + 7;
				textOffset = frameLeft + 17;
			} else {
				avatarImage = new ImageItem(-1, this,
						contentList.getBounds().getWidth() - 42 - 7, 8, 42,
						42, true, false);
				textOffset = 14;
			}
			// On a 240 px wide list: 240 - 14 = 226, minus 49 for the avatar column, gives a 177
			// px frame and a 177 - 24 = 153 px text width.
			messageWidth -= 49;
			int contentWidth = messageWidth - 24;

			// 加载头像
			if (null != item.image) {
				// A null image string leaves the avatar item empty, and an empty string uses the
				// bundled default avatar. Any other value is requested through loadItemImage with
				// code 22, and the result is handled in onNetResponse.
				if (item.image.length() > 0) {
					BaseScreen.loadItemImage(this, avatarImage,
							item.image, (byte) 2, 22);
				} else {
					Image icon = ImageLoader.loadImage("/Avatar.png",
							42, 42, true);
					if (null != icon) {
						avatarImage.setImage(icon);
					}
				}
			}

			// 消息框
			PagedListPanel rowContainer = new PagedListPanel(index + 132,
					this, contentList.getBounds().getWidth(), false);
			// The row id above is 132 plus the message index, for example 132 for the first
			// message and 67890 + 132 for a reply added by sendReply.
			rowContainer.setEnabled(true);

			// 内容区域
			MessageBoard contentBoard = new MessageBoard(1004, this,
					textOffset, 13, contentWidth, height);
			contentBoard.setFaceSet(1);

			// 来路
			AppSettings settings = AppSettings.getInstance();
			String nickName = settings.getNickname();
			String uid = settings.getUid();
			// The sender line shows the abbreviated "me" text only when a nickname is set and the
			// uid matches the logged-in uid. Otherwise the item's title is shown.
			if (null != nickName && nickName.length() > 0 && item.uid.equals(uid)) {
				contentBoard.addLine(TextUtil.abbreviate("我"),
						0);
			} else {
				contentBoard.addLine(TextUtil.abbreviate(item.title),
						0);
			}

			// 时间
			int second = item.time;
			Calendar calendar = Calendar.getInstance();
			// item.time holds seconds and is widened to long before the multiply by 1000 so the
			// product cannot overflow an int. The time is shown in the default time zone as hour,
			// a colon and two-digit minutes, for example 9:05.
			Date date = new Date((long) second * 1000);
			calendar.setTime(date);

			// 小时
			int hour = calendar.get(Calendar.HOUR_OF_DAY);

			// 分钟
			int minute = calendar.get(Calendar.MINUTE);

			// 构造时间字符串
			String timeText = new StringBuffer(String.valueOf(hour))
					.append(minute < 10 ? ":0" : ":").append(minute)
					.toString();
			contentBoard.addLink(timeText, 0);

			// 消息内容
			appendContent(contentBoard, item.content);

			int count = 0;
			// Attachments are listed only for types 0, 6 and 7 and only when a MessageList is
			// passed in, so a reply built by sendReply with a null list shows none. count is
			// assigned inside the condition only after the earlier tests pass.
			if (null != list
					&& (messageType == 6
							|| messageType == 7 || messageType == 0)
					&& (count = list.getAttachmentCount(index)) > 0) {
				contentBoard.addDetail("此消息含有" + count + "个附件：", 2);
				for (int i = 0; i < count; i++) {
					contentBoard.addBreak(2);
					String name = list
							.getAttachmentName(index, i);
					String size = list.getAttachmentSize(index,
							i);
					contentBoard.addLine(name, 2);
					// 添加分隔条
					contentBoard.addSeparator((byte) 5, 2);
					//
					contentBoard.addHint(size, 2);
				}
			}

			// 手工设置高度
			contentBoard.setWidth(contentBoard.getBounds().getWidth());
			// The width was re-applied only after every line was added. The frame below is 5 px
			// taller than the board's resulting content height.
			contentBoard.setEnabled(true);

			// 框图
			LabelFrame messageFrame = new LabelFrame(
					-1,
					this,
					frameLeft,
					8,
					messageWidth,
					contentBoard.getContentHeight() + 5, isOther);
			// 放置位图
			rowContainer.addItem(avatarImage);
			// 背景
			rowContainer.addItem(messageFrame);
			// The content board is attached as the row's summary, not through addItem like the
			// avatar and frame.
			rowContainer.setSummary(contentBoard);
			// 消息总格
			cell = rowContainer;
		}
		return cell;
	}

	/**
	 * 把解析后的消息文本逐段加入内容区
	 */
	private static void appendContent(MessageBoard board, String text) {
		Vector segments;
		if (text != null && (segments = FeedItem.parseEntries(text)) != null) {
			for (int i = 0; i < segments.size(); i++) {
				TextSegment segment = (TextSegment) segments.elementAt(i);
				// Both text and suffix must be non-null here, since concat runs for every segment
				// before its kind is checked.
				String fullText = segment.text.concat(segment.suffix);
				// Kind -101 adds text plus suffix with segment.value as the second argument. Kind
				// -102 adds a break, the location icon and the text as a hint. Any other kind adds
				// the text, a star icon only for kind -1, then the suffix when it is not empty.
				if (segment.kind == -101) {
					board.addText(fullText, (int) segment.value, 1);
				} else if (segment.kind == -102) {
					// 位置信息
					Image image = ImageLoader.loadImage("/location.png", 0,
							0, true);
					board.addBreak(1);
					board.addImage(image, 1);
					board.addSeparator((byte) 5, 1);
					board.addHint(fullText, 1);
				} else {
					board.addText(segment.text, 5729173, 1);
					if (-1 == segment.kind) {
						board.addImage(ImageLoader.loadImage(
								"/News/Star.png", 0, 0, true), 1);
						board.addSeparator((byte) 5, 1);
					}
					if (segment.suffix != null && segment.suffix.length() > 0) {
						board.addText(segment.suffix, 0, 1);
					}
				}
			}
			return;
		}
	}

	/**
	 * 消息按钮事件处理
	 */
	@Override
	public final void onEvent(Widget widget) {
		super.onEvent(widget);
		// Id 122 is the reply command and 123 is the back command set up in the constructor.
		switch (widget.getId()) {
		case 122: {
			Request message = new Request();
			if (messageType == 0
					|| messageType == 6 || messageType == 7) {
				// Short messages reply with request kind 206. Comments and guest-book replies use
				// 204 and also look up whose entry this is, to set parentId.
				message.type = 206;
			} else {
				message.type = 204;
				// 查找列表，找是否有目标用户
				PageData page = null;
				// Each row's tag is cast to PageData. A row with a tag of another type throws a
				// ClassCastException, which is swallowed, and page keeps the previous row's value.
				// When no row matches messageId, parentId stays unset.
				int count = contentList.getItemCount();
				for (int i = 0; i < count; i++) {
					// 提取内容
					try {
						AlbumCell item = contentList.getItem(i);
						Object tag = item.getTag();
						page = (PageData) tag;
					} catch (Exception e) {
					}
					//
					if (null != page && messageId.equals(page.messageId)) {
						// The first row whose messageId matches supplies the uid of the person
						// replied to.
						message.parentId = page.uid;
						break;
					}
				}
			}
			// 消息id
			message.recordId = messageId;

			// 生成消息栏
			ComposeScreen composer = new ComposeScreen(
					rootList, message, this, "回复");
			// The composer carries the thread id as recordId. onNetResponse turns a successful 204
			// or 206 response into a new row through sendReply.
			show(composer);
		}
			break;

		case 123:
			// Back closes this form with result 1 and a new empty Event.
			dismiss(1, 0, new Event());
			break;

		default:
			break;
		}
	}

	/**
	 * 对话框结束
	 */
	@Override
	public final void onResult(int target, int resultCode, Event returnValue) {
		super.onResult(target, resultCode, returnValue);
		BaseScreen.repaintScreen();
		// 载入消息内容
		if (2 == target) {
			// Every type uses request code 408 and passes the thread id. The types differ in
			// endpoint path and id parameter name: mid for short messages, thread_cid for the
			// others. Types 3 and 5 share one path.
			AppSettings appSettings = AppSettings.getInstance();
			String uid = appSettings.getUid();
			String verify = appSettings.getVerify();
			NetRequest request = new NetRequest(this);
			switch (messageType) {
			case 0:
			case 6:
			case 7: {
				request.requestCode = 408;
				String url = null;
				// With no uid or no verify token, the url stays null but the request is
				// still sent.
				if (uid != null && verify != null
						&& uid.length() > 0 && verify.length() > 0) {
					StringBuffer buffer = new StringBuffer("http://api.example");
					buffer.append("/msg/view.php?");
					buffer.append("&uid=").append(uid);
					buffer.append("&verify=").append(verify);
					// pageSize is 100 and is never reassigned in this class, so n=100 is always
					// sent.
					if (pageSize >= 0) {
						buffer.append("&n=").append(pageSize);
					}
					buffer.append("&mid=").append(messageId);
					buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
					url = buffer.toString();
				}
				request.url = url;
				break;
			}

			case 2: {
				request.requestCode = 408;
				String url = null;
				if (uid != null && verify != null
						&& uid.length() > 0 && verify.length() > 0) {
					StringBuffer buffer = new StringBuffer("http://api.example");
					buffer.append("/comment/index_view.php?");
					buffer.append("&uid=").append(uid);
					buffer.append("&verify=").append(verify);
					if (pageSize >= 0) {
						buffer.append("&n=").append(pageSize);
					}
					buffer.append("&thread_cid=").append(messageId);
					buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
					url = buffer.toString();
				}
				request.url = url;
				break;
			}

			case 3: {
				request.requestCode = 408;
				String url = null;
				if (uid != null && verify != null
						&& uid.length() > 0 && verify.length() > 0) {
					StringBuffer buffer = new StringBuffer("http://api.example");
					buffer.append("/comment/send_view.php?");
					buffer.append("&uid=").append(uid);
					buffer.append("&verify=").append(verify);
					if (pageSize >= 0) {
						buffer.append("&n=").append(pageSize);
					}
					buffer.append("&thread_cid=").append(messageId);
					// Only type 3 adds fuid, and only after setFuid has given a non-null value.
					if (fuid != null) {
						buffer.append("&fuid=").append(fuid);
					}
					buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
					url = buffer.toString();
				}
				request.url = url;
				break;
			}

			case 4: {
				request.requestCode = 408;
				String url = null;
				if (uid != null && verify != null
						&& uid.length() > 0 && verify.length() > 0) {
					StringBuffer buffer = new StringBuffer("http://api.example");
					buffer.append("/comment/uindex_view.php?");
					buffer.append("&uid=").append(uid);
					buffer.append("&verify=").append(verify);
					if (pageSize >= 0) {
						buffer.append("&n=").append(pageSize);
					}
					buffer.append("&thread_cid=").append(messageId);
					buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
					url = buffer.toString();
				}
				request.url = url;
				break;
			}

			case 5: {
				request.requestCode = 408;
				String url = null;
				if (uid != null && verify != null
						&& uid.length() > 0 && verify.length() > 0) {
					StringBuffer buffer = new StringBuffer("http://api.example");
					buffer.append("/comment/send_view.php?");
					buffer.append("&uid=").append(uid);
					buffer.append("&verify=").append(verify);
					if (pageSize >= 0) {
						buffer.append("&n=").append(pageSize);
					}
					buffer.append("&thread_cid=").append(messageId);
					buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
					url = buffer.toString();
				}
				request.url = url;
				break;
			}

			// For any other type, requestCode and url stay as the NetRequest constructor left
			// them.
			default:
				break;
			}
			request.requestMethod = 0;
			// The MessageList created for this type is the object onNetResponse parses and then
			// casts back when the code is 408.
			request.client = new MessageList(messageType);
			showCancelPopup(request, menuBar, "正在载入...");
		}
	}

	/**
	 * 消息条目获得焦点
	 */
	@Override
	public final void onItemFocus(Widget widget) {
	}

	/**
	 * 消息条目失去焦点
	 */
	@Override
	public final void onItemBlur(Widget widget) {
	}

	/**
	 * 消息界面显示
	 */
	@Override
	public final void onStart() {
	}

	/**
	 * 释放界面内容
	 */
	@Override
	protected final void onRelease() {
	}

	/**
	 * 网络请求失败
	 */
	public final void onNetError(NetRequest request) {
		// Error type 3 shows nothing and type 1 shows the timeout message. Any other type shows
		// the general connection error.
		if (3 != request.errorType) {
			if (1 == request.errorType) {
				showMessage(4, "网络连接超时，请稍候重试！");
				return;
			}
			int serverStatus = request.statusCode;
			showMessage(4, "网络连接出错，请稍候重试！");
		}
	}

	/**
	 * 网络包已返回
	 */
	public final int onNetResponse(NetRequest request) {
		// The client parses the data before anything else. The response is dropped when
		// checkSessionError returns false. Any ret other than 1 then shows a failure text chosen
		// by request code and stops.
		request.client.parse(request.data);
		if (!super.checkSessionError(request.client)) {
			return 0;
		}
		//
		if (1 != request.client.getRet()) {
			switch (request.requestCode) {
			case 203:
			case 409:
			case 410:
				showMessage(4, "发送失败");
				break;

			case 204:
			case 206:
				showMessage(4, "回复失败");
				break;

			case 205:
			case 207:
				showMessage(4, "发布失败");
				break;

			default:
				showMessage(4, "获取数据失败!");
				break;
			}
			return 0;
		}
		//
		if (408 == request.requestCode) {
			// load returns the message count, and the list is reset and rebuilt from scratch on
			// every 408 response.
			MessageList messageList = (MessageList) request.client;
			totalCount = messageList.load();
			// 清空列表
			contentList.reset();
			// 实际item数量
			int length = totalCount;
			String chatTitle = messageList.getChatTitle();
			// When a chat title exists, it becomes the first row, above all date and message rows.
			if (null != chatTitle) {
				PagedListPanel rowContainer = new PagedListPanel(52663,
						this, contentList.getBounds().getWidth(), false);
				MessageBoard contentBoard = new MessageBoard(1004,
						this, 7, 8,
						contentList.getBounds().getWidth() - 7 - 7, 200);
				contentBoard.setPadding(2);
				contentBoard.addDetail(chatTitle, 0);
				contentBoard.setWidth(contentBoard.getBounds()
						.getWidth());
				//
				rowContainer.setSummary(contentBoard);
				//
				contentList.appendItem(rowContainer);
			}
			//
			for (int n = 0; n < length; n++) {
				PageData item = new PageData();
				messageList.fillItem(n, item);
				// 第一条
				if (n == 0) {
					// The first message always gets a date row, with a divider only when a chat
					// title row sits above it. A later message gets a divider row only when its
					// day differs from that of the previous message row.
					String dateText = MessageCenter.formatTime(item.time);
					AlbumCell timeItem = buildTimeItem(dateText,
							null != chatTitle);
					contentList.appendItem(timeItem);
				} else {
					// 获取前一项
					AlbumCell previous = contentList
							.getItem(contentList.getItemCount() - 1);
					// The last row here is always the previous message row, because a date row is
					// only ever followed by its message.
					PageData previousPageData = (PageData) previous
							.getTag();
					// 和前一项比较
					if (!isSameDay(previousPageData.time,
							item.time)) {
						String dateText = MessageCenter.formatTime(item.time);
						AlbumCell timeItem = buildTimeItem(dateText,
								true);
						contentList.appendItem(timeItem);
					}
				}
				// 生成框图
				AlbumCell message = buildMessageItem(messageList,
						item, n);
				// 释放
				item.resetForType(-1);
				// 设置tag
				message.setTag(item);
				// The tag set just above is what the next iteration's day check and the reply
				// lookup in onEvent read.
				if (null != message) {
					contentList.appendItem(message);
				}
			}
			// 重新刷新
			repaintScreen();
			return 0;
		}
		if (22 == request.requestCode) {
			// 取得原图，生成缩略图
			Image image = null;
			// For code 22 the attachment is the avatar ImageItem. The thumbnail is 6 px smaller in
			// each direction, for example 36 x 36 for a 42 x 42 avatar.
			ImageItem imageItem = (ImageItem) request.attachment;
			int width = imageItem.getBounds().getWidth() - 6;
			int height = imageItem.getBounds().getHeight() - 6;
			ByteImage byteImage = (ByteImage) request.client;
			// 生成缩略图
			image = byteImage.createImage(request.url, width,
					height, true);
			if (null != image) {
				if (null != imageItem) {
					imageItem.setImage(image);
					BaseScreen.repaintScreen();
				}
			}
		} else if (204 == request.requestCode) {
			// 评论、留言回复
			sendReply(AppSettings.messageReplyType);
		} else if (206 == request.requestCode) {
			// 短消息回复
			sendReply(AppSettings.smsReplyType);
		}
		return 0;
	}

	/**
	 * 把已发送的回复加入消息列表
	 */
	private void sendReply(String cache) {
		// messageCount on the owning conversation counts replies; conversation must not be null when a
		// reply arrives.
		conversation.messageCount++;
		// 添加到内容区
		PageData item = new PageData();
		// The reply row is stamped with the current time in whole seconds and with the logged-in
		// user's logo, uid and nickname. The caption falls back to "me" when the nickname is
		// empty.
		long nowTime = System.currentTimeMillis();
		AppSettings appSettings = AppSettings.getInstance();
		item.image = appSettings.getLogo();
		item.uid = appSettings.getUid();
		item.title = appSettings.getNickname();
		if (null == item.title || item.title.length() == 0) {
			item.title = "我";
		}
		//
		item.time = (int) (nowTime / 1000);
		// The sent text is read back from the settings cache by the given key and messageId, and
		// the key is removed once the row is shown.
		item.content = appSettings.getCacheValue(cache,
				messageId);
		int replyTime = item.time;
		// 获取前一项
		AlbumCell previous = contentList
				.getItem(contentList.getItemCount() - 1);
		// The list must already hold a last row with a PageData tag, because its time decides
		// whether a date row goes in before the reply.
		PageData previousPageData = (PageData) previous.getTag();
		// 和前一项比较
		if (!isSameDay(previousPageData.time, replyTime)) {
			String dateText = MessageCenter.formatTime(replyTime);
			AlbumCell timeItem = buildTimeItem(dateText, true);
			contentList.appendItem(timeItem);
		}
		// 生成框图
		AlbumCell replyItem = buildMessageItem(null, item, 67890);
		// With a null list, buildMessageItem reads no attachments for the reply row.
		if (null != replyItem) {
			contentList.appendItem(replyItem);
		}
		// 设置tag
		replyItem.setTag(item);
		// 移到最后一项
		Widget lastItem = contentList.getItem(contentList.getItemCount() - 1);
		if (null != lastItem) {
			// 显示位置
			int delta = lastItem.getBounds().getBottom()
					- contentList.getBounds().getHeight();
			// If the last row ends at y 500 and the list is 300 tall, the list scrolls by -200 so
			// that the row's bottom meets the list's bottom. No scroll happens when the row
			// already fits.
			if (delta > 0) {
				contentList.scrollBy(-delta);
			}
			// Focus moves to the new last row after it has been scrolled into view.
			lastItem.requestFocus();
		}
		// 清除输入框缓存
		appSettings.removeCacheEntry(cache);
		// 提示发送成功
		showMessagePopup(1, "回复成功",
				menuBar);
		BaseScreen.repaintScreen();
	}

	/**
	 * 内容出现
	 */
	public final void onItemActivated(ScrollList list, AlbumCell item) {
	}

	/**
	 * 内容结束出现
	 */
	public final void onStop() {
	}

	/**
	 * 内容条目被选定
	 */
	public final void onSelected(AlbumCell item) {
	}

	/**
	 * 界面结束显示
	 */
	@Override
	public final void onHide() {
	}

	/**
	 * 判断是否是同一天
	 * 
	 * @param time1
	 *            第一时间
	 * @param time2
	 *            第二时间
	 * @return true表示是同一天
	 */
	private static boolean isSameDay(int time1, int time2) {
		// Compares whole UTC days (86400 s each), while MessageCenter.formatTime uses the local calendar. Near
		// midnight the two can disagree.
		if (time1 / 86400 == time2 / 86400) {
			// Integer division gives the day number since the epoch: 86399 and 86400 fall on
			// different days, while 86400 and 172799 share one.
			return true;
		}
		return false;
	}

	/**
	 * 构造时间条目
	 * 
	 * @param dateText
	 *            时间
	 * @param showDivider
	 *            是否显示分隔线
	 * @return 时间项
	 */
	private AlbumCell buildTimeItem(String dateText, boolean showDivider) {
		// 时间
		PagedListPanel rowContainer = new PagedListPanel(99999,
				this, contentList.getBounds().getWidth(), false);
		// With a divider, the row holds a divider image at y 8 and the date label at y 9.
		if (showDivider) {
			// 时间分界线
			Image divider = ImageLoader.loadImage(
					"/Message/devideLine.png",
					BaseScreen.getScreenWidth(), 1, true);
			// 时间栏背景
			ImageItem imageItem = new ImageItem(60000, this, 0,
					8,
					BaseScreen.getScreenWidth(), divider.getHeight(),
					false, false);
			imageItem.setImage(divider);
			// 分隔条置入聊天条
			rowContainer.addItem(imageItem);
			// 时间标题
			TextLabel label = new TextLabel(70000, this,
					7, 9, BaseScreen.getScreenWidth() - 7, 30,
					dateText, 0, 0);
			rowContainer.addItem(label);
		} else {
			MessageBoard boardItem = new MessageBoard(1004, this,
					7, 8, BaseScreen
							.getScreenWidth()
							- 7 - 7, 100);
			boardItem.setPadding(2);
			// Without a divider, the board opens with a whisper mark and a line break when whisper
			// is set, then shows the date.
			if (whisper) {
				boardItem.addWarning("[悄悄话]", 0);
				boardItem.addBreak(0);
			}
			boardItem.addDetail(dateText, 0);
			boardItem.setWidth(boardItem.getBounds().getWidth());
			// As with message rows, the board becomes the row's summary rather than a child item.
			rowContainer.setSummary(boardItem);
		}
		return rowContainer;
	}
}
