/*
 * Builds a title bar, a command bar with 选项 and 返回, and a scroll list of seven cells, each holding
 * a label and an arrow. The labels are filled from KXMidlet's counts at construction and again on
 * every setCounts, because the screen registers itself as a counts listener in the constructor and
 * removes itself in onRelease. 选项 builds a menu once, shows it and swaps the soft keys to 选择 and
 * 取消; 取消 hides the menu and restores 选项 and 返回. Activating a row, or 进入 in the menu, opens a
 * screen chosen by the selected row's index.
 */
package unnamed;

import Kaixin.Midlet.KXMidlet;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * 消息中心: one row per kind of Config.messageTypes and one for the notice tabs, each with its
 * unread count from KXMidlet, opening the list of that kind.
 */
public final class MessageCenter extends BaseScreen implements ContentListener, CountsListener {

	private CommandAreaItem optionsButton = null;
	private CommandAreaItem backButton = null;
	private CommandAreaItem selectButton = null;
	private CommandAreaItem cancelButton = null;

	private RowList actionMenu = null;

	private ScrollList itemList = null;

	/**
	 * Row i < 6 is Config.messageTypes[i]; the last row opens SystemMessagePage.
	 */
	private TextLabel[] rowLabels = new TextLabel[7];

	public MessageCenter()
	{
		TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
		addItem(titleBar);

		TextLabel label = new TextLabel(112, this, 7, 0, titleBar.getBounds().getWidth(), titleBar.getBounds().getHeight(), "消息中心", 0xFFFFFF, 0);
		label.setEnabled(true);
		titleBar.addItem(label);

		menuBar = new CommandBar(121, this);
		addItem(menuBar);
		menuBar.setEnabled(true);
		optionsButton = new CommandAreaItem(122, this, "选项");
		optionsButton.setCallback(this);
		backButton = new CommandAreaItem(123, this, "返回");
		backButton.setCallback(this);
		selectButton = new CommandAreaItem(124, this, "选择");
		selectButton.setCallback(this);
		cancelButton = new CommandAreaItem(125, this, "取消");
		cancelButton.setCallback(this);

		menuBar.setLeftButton(optionsButton);
		menuBar.setRightButton(backButton);
		initLeftCommand();
		initRightCommand();

		int listTop = titleBar.getBounds().getBottom();
		// The list fills the space between the title bar and the command bar, e.g. 320 − 40 − 30 =
		// 250 pixels.
		int listHeight = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
		itemList = new ScrollList(201, this, 0, listTop, BaseScreen.getScreenWidth(), listHeight);
		itemList.setEnabled(true);
		itemList.setListener(this);
		addItem(itemList);

		int itemHeight = Config.doubleFontHeight;
		Image arrowImage = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
		// The cells get ids 202 to 208, which fall inside the 202 to 1102 range that onItemFocus
		// and onItemBlur accept.
		for (int i = 0; i < rowLabels.length; ++i) {
			AlbumCell cell = new AlbumCell(202 + i, this, itemList.getBounds().getWidth(), true);

			// The label must be the cell's first item and the arrow its second, because
			// onItemFocus and onItemBlur cast getItem(0) to TextLabel and getItem(1) to ImageItem.
			rowLabels[i] = new TextLabel(-1, this, 9, 0, cell.getBounds().getWidth() - 40, itemHeight, "", 0x576B95, 0);
			rowLabels[i].setEnabled(true);
			cell.addItem(rowLabels[i]);

			cell.setEnabled(true);
			// The arrow's left edge is 17 pixels from the right screen edge, and it is centred in
			// the row; e.g. a row height of 40 and a 16-pixel image give y = 12.
			ImageItem arrowItem = new ImageItem(-1, this, BaseScreen.getScreenWidth() - 11 - 6, (itemHeight - arrowImage.getHeight()) / 2, arrowImage.getWidth(), arrowImage.getHeight(), false, false);
			arrowItem.setImage(arrowImage);
			cell.addItem(arrowItem);

			itemList.appendItem(cell);
		}
		// The labels are filled before the listener is registered, so the first paint already
		// shows the current counts.
		updateLabels();

		KXMidlet midlet = KXMidlet.getInstance();
		// From here on, setCounts runs each time counts arrive; onRelease must remove the listener
		// again.
		midlet.addCountsListener(this);
	}

	/**
	 * The kind's name with its unread count, as the system message tabs show theirs.
	 */
	private void updateLabels()
	{
		KXMidlet midlet = KXMidlet.getInstance();
		// The order of this array must match Config.messageTypes indexes 0 to 5, or a row would
		// show another kind's count.
		int[] counts = { midlet.getMessageCount(), midlet.getSystemMessageCount(), midlet.getCommentCount(),
				midlet.getCommentReplyCount(), midlet.getBoardCount(), midlet.getBoardReplyCount() };
		for (int i = 0; i < counts.length; ++i) {
			String text = Config.messageTypes[i];
			if (counts[i] > 0) {
				// A count of 3 gives "name(3)"; a count of zero or below leaves the bare name.
				text = text + "(" + counts[i] + ")";
			}
			rowLabels[i].setText(text);
		}
		// The last row carries no count, only the three tab titles joined by spaces.
		rowLabels[6].setText(midlet.getNoticeTitle() + " " + midlet.getMentionTitle() + " " + midlet.getRepostTitle());
	}

	/**
	 * The arguments are ignored; updateLabels reads every count again from KXMidlet.
	 */
	public final void setCounts(int messageCount, int boardCount, int commentCount, int systemMessageCount, int boardReplyCount, int commentReplyCount)
	{
		updateLabels();
		repaintScreen();
	}

	public void onEvent(Widget widget) {
		super.onEvent(widget);
		switch(widget.getId()) {
		// Acts on whichever list row is selected, exactly as activating that row does.
		case 133:	// 进入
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
			// The menu is built on the first 选项 only and then reused; every later press just
			// enables it again.
			if (actionMenu == null) {
				actionMenu = new RowList(132, this, false);
				addItem(actionMenu);
				actionMenu.setEnabled(false);
				MenuItem item = new MenuItem(133, this, "1.进入", 1);
				actionMenu.addRow(item);
				item.setListener(this);
				item = new MenuItem(134, this, "2.返回主菜单", 2);
				actionMenu.addRow(item);
				item.setListener(this);
				item = new MenuItem(135, this, "3.注销登录", 3);
				actionMenu.addRow(item);
				item.setListener(this);
				item = new MenuItem(136, this, "4.退出", 4);
				actionMenu.addRow(item);
				item.setListener(this);
				// y = screen height − menu height − command bar height puts the menu's bottom on
				// the bar; e.g. 320 − 100 − 30 = 190.
				actionMenu.placeAt(0, BaseScreen.getScreenHeight() - actionMenu.getBounds().getHeight() - menuBar.getBounds().getHeight());
			}
			actionMenu.setEnabled(true);
			optionsButton.setEnabled(false);
			backButton.setEnabled(false);
			menuBar.setLeftButton(selectButton);
			menuBar.setRightButton(cancelButton);
			selectButton.setEnabled(true);
			cancelButton.setEnabled(true);
			repaintScreen();
			break;
		case 123:	// 返回
			// 返回 hands result 1 with no event back to the opener.
			dismiss(1, 0, null);
			repaintScreen();
			break;
		case 124:	// 选择
			// Replays key code -5 through handleKey, so the open menu treats 选择 as that key press.
			handleKey(-5);
			break;
		case 125:	// 取消
			// The menu exists only after the first 选项.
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

	public void onItemFocus(Widget widget) {
		// Only the row cells, which have ids from 202, are restyled; the title label and the menu
		// items are skipped.
		if(widget == null || widget.getId() < 202 || widget.getId() > 1102) {
			return;
		}
		AlbumCell cell = (AlbumCell)widget;
		((TextLabel)cell.getItem(0)).setFont(TextUtil.getBoldFont());
		// The image is loaded again on every focus change; when it fails to load, the cell keeps
		// its current arrow.
		Image arrowImage = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
		if(arrowImage != null) {
			((ImageItem)cell.getItem(1)).setImage(arrowImage);
		}
	}

	public void onItemBlur(Widget widget) {
		if(widget == null || widget.getId() < 202 || widget.getId() > 1102) {
			return;
		}
		AlbumCell cell = (AlbumCell)widget;
		((TextLabel)cell.getItem(0)).setFont(TextUtil.getNormalFont());
		Image arrowImage = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
		if(arrowImage != null) {
			((ImageItem)cell.getItem(1)).setImage(arrowImage);
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onItemActivated(ScrollList list, AlbumCell item) {
		runMenuAction(list.getSelectedIndex());
	}

	public void onSelected(AlbumCell item) {
	}

	/**
	 * Row 0 短消息, rows 1 to 5 the lists of their kind, row 6 the notice tabs.
	 */
	private void runMenuAction(int index) {
		// Any index outside 0 to 6 opens nothing.
		if (index == 0) {
			show(new MessageScreen());
		} else if (index >= 1 && index <= 5) {
			// The row index 1 to 5 is handed on as the kind of list to show.
			show(new MessageListScreen(index));
		} else if (index == 6) {
			show(new SystemMessagePage());
		}
	}

	public void onResult(int target, int resultCode, Event data)
	{
		// Repaints on return so that labels updated while another screen was shown are drawn.
		super.onResult(target, resultCode, data);
		repaintScreen();
	}

	protected void onRelease() {
		KXMidlet midlet = KXMidlet.getInstance();
		// Pairs with addCountsListener in the constructor, so a released screen is no longer told
		// the counts.
		midlet.removeCountsListener(this);
	}

	/**
	 * A time in seconds as year-month-day, or "今天" for the current local date.
	 */
	public static String formatTime(int second) {
		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		// The seconds are widened to long before multiplying, so large values do not overflow int;
		// e.g. 1,000,000,000 s becomes 1,000,000,000,000 ms.
		long ltime = (long) second * 1000;
		Date nowDate = new Date(now);
		Date timeDate = new Date(ltime);
		calendar.setTime(nowDate);
		// 年
		int year1 = calendar.get(Calendar.YEAR);
		// 月
		int month1 = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so it is moved up to 1 to 12.
		++month1;
		// 日
		int date1 = calendar.get(Calendar.DATE);
		calendar.setTime(timeDate);
		// 年
		int year2 = calendar.get(Calendar.YEAR);
		// 月
		int month2 = calendar.get(Calendar.MONTH);
		++month2;
		// 日
		int date2 = calendar.get(Calendar.DATE);
		// Month and day are printed without zero padding, so month 3, day 5 print as "-3-5".
		String displayString = new StringBuffer().append(year2).append("-")
				.append(month2).append("-").append(date2).toString();
		// Both dates are read with the same default Calendar, so "今天" means the same day in the
		// device's time zone.
		if (year1 == year2 && month1 == month2 && date1 == date2) {
			displayString = "今天";
		}
		//
		return displayString;
	}
}
