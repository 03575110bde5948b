/*
 * Builds a message-composing screen: a title bar, a command bar whose soft keys swap between
 * options/cancel and select/cancel-select, and a scrolling list with a recipient row above a
 * message text panel. Recipients come from the constructor or from a chosen contact in onResult.
 * Each one goes through addPickerEntry, which creates the arrows and the FriendPicker row on first
 * use and pushes the message panel down. Editing the text hands the display to an InputBox and
 * gets it back in onInputOk or onInputCancel. Sending joins the picker entries' texts with commas
 * and caches the content in AppSettings. It then posts request 203, and a successful reply clears
 * that cache and dismisses the screen.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Serves as the listener for its own widgets, network callbacks and scroll-list activation, and
 * onEvent switches on the numeric ids given to each widget.
 */
public final class ComposeMessageScreen extends BaseScreen implements ContentListener, NetListener , SelectionListener
 {
	/**
	 * Only one soft-key pair is active at a time: this pair normally, and the select pair below
	 * while the action menu is open.
	 */
	private CommandAreaItem optionsButton = null;
	private CommandAreaItem cancelButton = null;

	private CommandAreaItem selectButton = null;
	private CommandAreaItem cancelSelectButton = null;

	/**
	 * Popup menu holding the send and add-emoticon rows, built when the options key is pressed and
	 * placed above the command bar.
	 */
	private RowList actionMenu = null;
	private MenuItem sendItem = null;
	private MenuItem addEmoticonItem = null;

	private ItemList friendList = null;

	/**
	 * Icon in the recipient row whose event (id 145) leads to showFriendPicker.
	 */
	private UnreadBadgeItem recipientPicker = null;
	private TextLabel recipientLabel = null;
	private TextLabel friendCountLabel = null;
	private ImageItem leftArrow = null;
	private ImageItem rightArrow = null;

	/**
	 * Stays null until the first addPickerEntry call, so the send, cancel and count-label code all
	 * check for null before reading selected friends.
	 */
	private FriendPicker friendPicker = null;
	private ContentListPanel messageInput = null;

	/**
	 * Reused across edits: created on the first activation of the message panel, then re-seeded
	 * with the panel's text each time after that.
	 */
	private InputBox textBox = null;

	private String initialName = null;
	private String initialUid = null;

	/**
	 * Id for the next picker entry; addPickerEntry passes it and then increments it, so the first
	 * entry gets 149.
	 */
	private int pickerSequence = 149;
	/**
	 * Id of the recipient-row cell, compared in onItemActivated.
	 */
	private int addFriendButtonId = 150;

	/**
	 * Lays out the widgets from top to bottom. When both name and uid are given, that recipient is
	 * preselected and focus moves to the message panel.
	 */
	public ComposeMessageScreen(java.lang.String name, java.lang.String uid) {
		super();

		initialName = name;
		initialUid = uid;

		TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
		addItem(titleBar);

		// Starts at the left margin. If the title icon loads, the title text shifts right by the
		// icon width plus another 9px; a 20px icon puts the text at 38.
		int labelX = 9;

		Image titleIcon = ImageLoader.loadImage("/Message/msg_privatemsg.png", 0, 0, true);
		if (null != titleIcon) {
			labelX += titleIcon.getWidth() + 9;
			// Centers the icon vertically: a 30px bar with a 20px icon gives y = 5.
			int iconY = (titleBar.getBounds().getHeight() - titleIcon.getHeight()) / 2;
			ImageItem icon = new ImageItem(112, this, 9, iconY, titleIcon.getWidth(), titleIcon.getHeight(), false, false);
			icon.setImage(titleIcon);
			titleBar.addItem(icon);
		}

		TextLabel labelWidget = new TextLabel(113, this, labelX, 0, titleBar.getBounds().getWidth() - labelX, titleBar.getBounds().getHeight(), "发短消息", 0xffffff, 0);
		titleBar.addItem(labelWidget);

		menuBar = new CommandBar(121, this);
		addItem(menuBar);
		menuBar.setEnabled(true);

		menuBar = new CommandBar(121, this);
		addItem(menuBar);

		optionsButton = new CommandAreaItem(122, this, "选项");
		optionsButton.setCallback(this);

		cancelButton = new CommandAreaItem(123, this, "取消");
		cancelButton.setCallback(this);

		selectButton = new CommandAreaItem(124, this, "选择");
		selectButton.setCallback(this);

		cancelSelectButton = new CommandAreaItem(125, this, "取消");
		cancelSelectButton.setCallback(this);

		menuBar.setLeftButton(optionsButton);
		menuBar.setRightButton(cancelButton);

		// The select pair stays disabled until the options menu opens, and case 125 disables it
		// again.
		selectButton.setEnabled(false);
		cancelSelectButton.setEnabled(false);

		initLeftCommand();
		initRightCommand();

		int listYPos = titleBar.getBounds().getBottom();
		// The list fills the space between the title bar and the command bar; a 320px screen with
		// a 30px title bar and a 30px command bar leaves 260px.
		int listHeight = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
		friendList = new ItemList(142, this, 0, listYPos, BaseScreen.getScreenWidth(), listHeight, 0xffffff, null, false, false);
		addItem(friendList);
		{
			int row = friendList.addRow();
			// First row: a one-cell scroll list five pixels taller than the title bar, holding the
			// recipient label, the count label and the picker icon.
			final ScrollList list = new ScrollList(-1, this, 0, 0, friendList.getBounds().getWidth(), titleBar.getBounds().getHeight() + 5);
			friendList.addItemToRow(row, list);
			list.setListener(this);
			{
				AlbumCell cell = new AlbumCell(addFriendButtonId, this, list.getBounds().getWidth(), true);
				cell.markHighlighted(true);
				{
					int labelWidth = TextUtil.stringWidth("收件人:", TextUtil.getNormalFont());
					recipientLabel = new TextLabel(143, this, 7, 0, labelWidth, list.getBounds().getHeight(), "收件人:", 0x333333, 0);
					cell.addItem(recipientLabel);
					Image pickerIcon = ImageLoader.loadImage("/Message/select_selected.png", 0, 0, true);
					// Right-aligns the picker icon with a 7px margin, using the width of the
					// selected image.
					int pickerIconX = BaseScreen.getScreenWidth() - 7 - pickerIcon.getWidth();
					recipientPicker = new UnreadBadgeItem(145, this, pickerIconX, 5, "/Message/select_normal.png", "/Message/select_selected.png", null);
					recipientPicker.setListener(this);
					cell.addItem(recipientPicker);
					// Measured on the count text for the 30-friend maximum, so the label's box
					// stays the same as the count changes.
					int friendCountTextWidth = TextUtil.stringWidth("已添加30位好友", TextUtil.getNormalFont());

					// centered between the recipient label and the picker icon
					int friendCountX = recipientLabel.getBounds().getRight();
					// For example, a label right edge of 50, a picker x of 200 and a text width of
					// 90 give x = 50 + (200 − 50 − 90) / 2 = 80.
					friendCountX += ((recipientPicker.getBounds().getX() - friendCountX - friendCountTextWidth) >> 1);
					friendCountLabel = new TextLabel(144, this, friendCountX, 0, friendCountTextWidth, list.getBounds().getHeight(), "", 0x999999, 1);
					cell.addItem(friendCountLabel);
				}

				list.appendItem(cell);
			}

			// Second row: the message panel takes the list height left below the recipient row.
			// addPickerEntry later moves it down and shrinks it when the picker row is inserted
			// between the two.
			messageInput = new ContentListPanel(146, this, 0, list.getBounds().getBottom(), friendList.getBounds().getWidth(), friendList.getBounds().getHeight() - list.getBounds().getBottom(),
					"", 1, 2);
			row = friendList.addRow();
			friendList.addItemToRow(row, messageInput);
			messageInput.setListener(this);
		}

		// Both values are needed; if either is null the screen opens with no recipient and focus
		// is left where it was.
		if (null != initialName && null != initialUid) {
			addPickerEntry(initialName, initialUid);
			if (null != friendPicker) {
				// The count label shows the number of picker entries, or empty text when there are
				// none.
				Vector friends = friendPicker.getSelectedFriends();
				if (null != friends && friends.size() > 0) {
					friendCountLabel.setText("已添加" + friends.size() + "位好友");
				} else {
					friendCountLabel.setText("");
				}
			}
			messageInput.requestFocus();
		}
	}

	@Override
	public final void onEvent(Widget widget) {
		super.onEvent(widget);

		switch (widget.getId()) {
		case 122: { // options button
			ComposeMessageScreen topScreen = this;
			topScreen.actionMenu = null;
			if (null == topScreen.actionMenu) {

				topScreen.actionMenu = new RowList(131, topScreen, false);
				topScreen.addItem(topScreen.actionMenu);

				topScreen.sendItem = new MenuItem(132, topScreen, "1.发送", 1);
				topScreen.actionMenu.addRow(topScreen.sendItem);
				topScreen.sendItem.setListener(topScreen);

				topScreen.addEmoticonItem = new MenuItem(133, topScreen, "2.添加表情", 2);
				topScreen.actionMenu.addRow(topScreen.addEmoticonItem);
				topScreen.addEmoticonItem.setListener(topScreen);

				int x = 0;
				// Bottom-aligns the menu on the command bar: y = screen height − bar height − menu
				// height.
				int y = BaseScreen.getScreenHeight() - topScreen.menuBar.getBounds().getHeight() - topScreen.actionMenu.getBounds().getHeight();
				topScreen.actionMenu.placeAt(x, y);
			}

			if (!topScreen.actionMenu.isEnabled()) {
				topScreen.actionMenu.setEnabled(true);
			}

			// Swaps the soft keys to the select pair while the menu is shown; case 125 restores
			// the options/cancel pair.
			topScreen.optionsButton.setEnabled(false);
			topScreen.cancelButton.setEnabled(false);

			topScreen.menuBar.setLeftButton(topScreen.selectButton);
			topScreen.selectButton.setEnabled(true);
			topScreen.menuBar.setRightButton(cancelSelectButton);
			topScreen.cancelSelectButton.setEnabled(true);
			BaseScreen.repaintScreen();

			break;
		}
		case 145: // recipient picker
			showFriendPicker();
			break;
		case 123: { // cancel button
			// Asks for confirmation only when there is trimmed text or at least one selected
			// recipient; otherwise the screen closes at once.
			String content = messageInput.getText().trim();
			boolean needConfirm = false;
			if (null != content && content.length() > 0) {
				needConfirm = true;
			}
			if (!needConfirm && null != friendPicker) {
				Vector friends = friendPicker.getSelectedFriends();
				if (null != friends && friends.size() > 0) {
					needConfirm = true;
				}
			}

			if (needConfirm) {
				TaggedResult res = new TaggedResult();
				// Index 148 tags this confirmation, so onResult can recognize it under request
				// code 21 and result 1 and then dismiss.
				res.index = 148;
				showConfirm(res, 3, "你确认要取消吗？", "确定", "取消");
			} else {
				dismiss(1, 0, null);
			}
			break;
		}
		case 124: // select button
			// Passes key code -5 through handleKey so the focused menu row handles it.
			handleKey(-5);
			break;
		case 125: { // cancel-select button
			ComposeMessageScreen topScreen = this;
			if (null != actionMenu) {
				if (actionMenu.isEnabled()) {
					actionMenu.setEnabled(false);
				}
			}
			topScreen.selectButton.setEnabled(false);
			topScreen.cancelSelectButton.setEnabled(false);

			topScreen.menuBar.setLeftButton(topScreen.optionsButton);
			topScreen.optionsButton.setEnabled(true);
			topScreen.menuBar.setRightButton(cancelButton);
			topScreen.cancelButton.setEnabled(true);
			BaseScreen.repaintScreen();
			break;
		}
		case 132: { // send menu item
			ComposeMessageScreen topScreen = this;
			// Sending needs a picker with at least one entry and non-empty trimmed text; each
			// failed check shows a popup and sends nothing.
			if (null == topScreen.friendPicker) {
				topScreen.showMessagePopup(4, "请选择收件人！", topScreen.menuBar);
			} else {

				Vector selectedContacts = topScreen.friendPicker.getSelectedFriends();
				if (null == selectedContacts) {
					topScreen.showMessagePopup(4, "请选择收件人！", topScreen.menuBar);
				} else {
					int count = selectedContacts.size();
					if (count <= 0) {
						topScreen.showMessagePopup(4, "请选择收件人！", topScreen.menuBar);
					} else {
						boolean contentExists = false;
						String content = topScreen.messageInput.getText().trim();

						if (null != content && content.length() > 0) {
							contentExists = true;
						}

						if (contentExists) {

							AppSettings settings = AppSettings.getInstance();
							// The content is cached before sending, and onNetResponse removes the
							// entry only when ret is 1, so a failed send leaves it in place.
							settings.putCacheEntry(AppSettings.sendSmsType, "", content);

							String recipients = "";
							// Joins the entry texts with commas: entries a, b and c give "a,b,c".
							// The last entry is appended after the loop so no trailing comma is
							// left.
							for (int i = 0; i < count - 1; ++i) {

								AddFriendItem userItem = (AddFriendItem) selectedContacts.elementAt(i);
								if (null != userItem) {
									recipients += userItem.getText();
									recipients += ",";
								}
							}

							AddFriendItem userItem = (AddFriendItem) selectedContacts.elementAt(count - 1);
							if (null != userItem) {
								recipients += userItem.getText();
							}
							settings = AppSettings.getInstance();

							// Request code 203 routes the reply to the send branch of
							// onNetResponse. The body is built from the stored uid, the verify
							// value, the recipients and the content, split by a fresh boundary.
							NetRequest request = new NetRequest(topScreen);
							request.requestMethod = 1;
							request.client = new ApiResponse();
							request.requestCode = 203;
							{
								String boundary = KaixinApi.newBoundary();
								request.boundary = boundary;

								request.url = KaixinApi.getPostMessageUrl(settings.getVerify());
								request.postData = KaixinApi.buildSendMessageRequest(settings.getUid(), settings.getVerify(), recipients, null, content, boundary);
							}

							topScreen.sendRequest(request, "正在发送...", true);
						} else {
							topScreen.showMessagePopup(4, "短消息内容不能为空！", topScreen.menuBar);
						}
					}
				}
			}

			break;
		}
		case 133: // add emoticon menu item
			show(new AddEmoticonScreen(1));
			break;
		case 146: { // message input
			if (null == textBox) {
				// Seeded with the panel's current text, with a limit of 2000 characters and no
				// input constraint. The display then switches to it until onInputOk or
				// onInputCancel switches back.
				textBox = new InputBox("请输入内容", messageInput.getText(), 2000, TextField.ANY);
			} else {
				textBox.setTitle("请输入内容");
				textBox.setString(messageInput.getText());
				textBox.setMaxSize(2000);
				textBox.setConstraints(TextField.ANY);
			}
			// Tag 147 is the command id that onInputOk checks before copying the edited text
			// back.
			textBox.setTag(147);
			textBox.setListener(this);
			KXMidlet midlet = KXMidlet.getInstance();
			Display disp = Display.getDisplay(midlet);
			disp.setCurrent(textBox);
			break;
		}
		}
	}

	/**
	 * Once 30 or more recipients are selected, shows a popup instead of opening the friend list.
	 * With fewer, or with no picker yet, it pushes a FriendListScreen.
	 */
	private void showFriendPicker() {
		if (null != friendPicker) {
			Vector friends = friendPicker.getSelectedFriends();
			if (null != friends && friends.size() >= 30) {
				showMessagePopup(2, "最多只能选择30位好友", menuBar);
				BaseScreen.repaintScreen();
				return;
			}

			show(new FriendListScreen(0));
		} else {
			show(new FriendListScreen(0));
		}
	}

	@Override
	public final void onHide() {
	}

	@Override
	protected final void onRelease() {
	}

	@Override
	public final void onInputOk(int commandId) {
		switch (commandId) {
		case 147:
			if (null != textBox) {
				messageInput.setText(textBox.getString());
			}
			break;
		default:
			break;
		}
		// Whatever the command id, the main canvas is made current again and repainted.
		KXMidlet midlet = KXMidlet.getInstance();
		Display disp = Display.getDisplay(midlet);
		disp.setCurrent(MainCanvas.getInstance());
		BaseScreen.repaintScreen();
	}

	@Override
	public final void onInputCancel() {
		// Leaves the panel text unchanged and returns the display to the main canvas.
		KXMidlet midlet = KXMidlet.getInstance();
		Display disp = Display.getDisplay(midlet);
		disp.setCurrent(MainCanvas.getInstance());
		repaintScreen();
	}

	@Override
	public final void onNetError(NetRequest req) {
		// Error type 3 shows nothing, type 1 shows the timeout message, and any other type shows
		// the generic connection-error message.
		if (3 != req.errorType) {
			if (1 == req.errorType) {
				showMessage(4, "网络连接超时，请稍候重试！");
				return;
			}
			int errorCode = req.statusCode;
			showMessage(4, "网络连接出错，请稍候重试！");
		}
	}

	@Override
	public final int onNetResponse(NetRequest req) {
		// Returns 0 on every path. Replies with no client or no data are ignored, and a failed
		// session check stops any further handling.
		if (null == req || null == req.client) {
			return 0;
		}

		if (null == req.data) {
			return 0;
		}

		req.client.parse(req.data);
		if (!checkSessionError(req.client)) {
			return 0;
		}

		if (203 == req.requestCode) {
			ApiResponse client = req.client;
			int ret = client.getRet();

			// ret 1 drops the cached content and dismisses the screen; any other value shows a
			// failure popup and keeps both the screen and the cache entry.
			if (1 == ret) {
				AppSettings settings = AppSettings.getInstance();
				settings.removeCacheEntry(AppSettings.sendSmsType);

				repaintScreen();
				dismiss(16, 0, null);
			} else {
				showMessagePopup(2, "发送失败", menuBar);
				repaintScreen();
			}
		}

		return 0;
	}

	@Override
	public final void onResult(int requestCode, int resultCode, Event data) {
		super.onResult(requestCode, resultCode, data);

		if (21 == requestCode) {
			if (1 == resultCode) {
				TaggedResult res = (TaggedResult) data;
				int index = res.index;
				if (148 == index) {
					dismiss(1, 0, null);
				}
			}
		} else if (requestCode == 14) {
			FriendChoice selectedContact = (FriendChoice) data;
			if (null != selectedContact) {
				// Duplicates are found by comparing the contact's uid with each entry's text, so
				// a contact already present is not added again.
				String uid = selectedContact.uid;
				boolean exists = false;
				if (null != friendPicker) {
					Vector friends = friendPicker.getSelectedFriends();
					if (null != friends && friends.size() > 0) {
						int size = friends.size();
						for (int i = 0; i < size; ++i) {
							AddFriendItem item = (AddFriendItem) friends.elementAt(i);
							if (uid.equals(item.getText())) {
								exists = true;
								break;
							}
						}
					}
				}
				if (!exists) {
					addPickerEntry(selectedContact.name, selectedContact.uid);
					if (null != friendPicker) {
						Vector friends = friendPicker.getSelectedFriends();
						if (null != friends && friends.size() > 0) {
							friendCountLabel.setText("已添加" + friends.size() + "位好友");
						} else {
							friendCountLabel.setText("");
						}
					}

				}
			}
			// Focus returns to the picker icon even when the contact was null or already present.
			recipientPicker.requestFocus();
		} else if (requestCode == 13) {
			ItemWrapper emoticon = (ItemWrapper) data;

			// Emoticon text is appended only while the total stays within 1024 characters.
			if (null != emoticon && null != messageInput && messageInput.getText().length() + emoticon.item.text.length() > 1024) {
				showMessage(2, "最多输入1024个字");
			} else if (null != emoticon) {
				messageInput.setText(messageInput.getText() + emoticon.item.text);
			}
		}

		BaseScreen.repaintScreen();
	}

	/**
	 * On first use, creates the left and right arrows and the picker row, all placed 5px below the
	 * recipient label. Later calls only add another entry to the existing picker.
	 */
	private void addPickerEntry(String name, String uid) {

		int leftArrowY = recipientLabel.getBounds().getBottom() + 5;
		if (null == leftArrow) {
			Image leftArrowIcon = ImageLoader.loadImage("/OperatorBar/Name_Arrow_Left_Nor.png", 0, 0, true);
			leftArrow = new ImageItem(-1, this, 0, leftArrowY, leftArrowIcon.getWidth(), leftArrowIcon.getHeight(), false, false);
			leftArrow.setImage(leftArrowIcon);

			friendList.addItem(leftArrow);
		}
		if (null == rightArrow) {
			Image rightArrowIcon = ImageLoader.loadImage("/OperatorBar/Name_Arrow_Right_Sel.png", 0, 0, true);
			rightArrow = new ImageItem(-1, this, BaseScreen.getScreenWidth() - rightArrowIcon.getWidth(), leftArrowY, rightArrowIcon.getWidth(), rightArrowIcon.getHeight(), false, false);
			rightArrow.setImage(rightArrowIcon);

			friendList.addItem(rightArrow);
		}
		if (null == friendPicker) {
			// The picker row is inserted at index 1, between the recipient row and the message
			// panel, and spans the width between the arrows; a 240px screen with 10px arrows gives
			// 220.
			int row = friendList.insertRow(1);
			int pickerX = leftArrow.getBounds().getRight();
			int pickerWidth = BaseScreen.getScreenWidth() - leftArrow.getBounds().getWidth() - rightArrow.getBounds().getWidth();
			friendPicker = new FriendPicker(this, -1, this, pickerX, leftArrowY, pickerWidth, 0, -1, "/OperatorBar/Name_Back.png", false, true);
			friendList.addItemToRow(row, friendPicker);
			// move the message input below the picker row and shrink it accordingly
			messageInput.getBounds().setY(friendPicker.getBounds().getBottom());
			messageInput.getBounds().setHeight(friendList.getBounds().getHeight() - messageInput.getBounds().getY());
			// The panel's scroll area is kept 22px shorter than the panel's own new height.
			messageInput.getScroll().getBounds().setHeight(friendList.getBounds().getHeight() - messageInput.getBounds().getY() - 22);
		}
		friendPicker.addEntry(pickerSequence++, name, uid);
	}

	@Override
	public void onItemActivated(ScrollList list, AlbumCell item) {
		int id = item.getId();
		// Only the recipient-row cell opens the friend list; activation of any other cell is
		// ignored.
		if (addFriendButtonId == id) {
			showFriendPicker();
		}
	}

	@Override
	public void onSelected(AlbumCell item) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	// Accessors the recipient widgets (AddFriendItem, FriendPicker) use on their screen.
	static FriendPicker getFriendPicker(ComposeMessageScreen screen) {
		return screen.friendPicker;
	}

	static TextLabel getCountLabel(ComposeMessageScreen screen) {
		return screen.friendCountLabel;
	}

	static ItemList getFriendList(ComposeMessageScreen screen) {
		return screen.friendList;
	}

	static ImageItem getLeftArrow(ComposeMessageScreen screen) {
		return screen.leftArrow;
	}

	static ImageItem getRightArrow(ComposeMessageScreen screen) {
		return screen.rightArrow;
	}

	static ContentListPanel getMessageInput(ComposeMessageScreen screen) {
		return screen.messageInput;
	}

	static TextLabel getRecipientLabel(ComposeMessageScreen screen) {
		return screen.recipientLabel;
	}

	/**
	 * These setters return the value they stored. Passing null for the picker makes the next
	 * addPickerEntry call build a new picker row, and a null arrow is likewise recreated there.
	 */
	static ImageItem clearLeftArrow(ComposeMessageScreen screen, ImageItem arrow) {
		return screen.leftArrow = arrow;
	}

	static ImageItem clearRightArrow(ComposeMessageScreen screen, ImageItem arrow) {
		return screen.rightArrow = arrow;
	}

	static FriendPicker clearFriendPicker(ComposeMessageScreen screen, FriendPicker picker) {
		return screen.friendPicker = picker;
	}
}
