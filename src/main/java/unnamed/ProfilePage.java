/*
 * Shows a user's profile as a scroll list of "label：value" lines. The list stays empty until the
 * first onResult with target 2, which sends a request with a FriendInfo parser behind a cancelable
 * waiting popup. onNetResponse parses the reply, checks the session, and adds one line for each
 * non-empty field, the state with its time and every education entry. Network errors show a
 * message, except for error type 3.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;

/**
 * A user's profile (个人资料): a title bar, a back command and a list of "label：value" lines read by FriendInfo.
 */
public final class ProfilePage extends BaseScreen implements NetListener
{
	private String userId = null;
	private ScrollList itemList = null;

	/**
	 * userName only goes into the title; userId is sent as fuid to select the profile.
	 */
	public ProfilePage(String userName, String userId)
	{
		this.userId = userId;

		TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
		addItem(titleBar);

		TextLabel title = new TextLabel(112, this, 9, 0, titleBar.getBounds().getWidth(), titleBar.getBounds().getHeight(), userName + "的资料", 16777215, 0);
		title.setEnabled(true);
		titleBar.addItem(title);

		menuBar = new CommandBar(121, this);
		menuBar.setEnabled(true);
		addItem(menuBar);

		CommandAreaItem backItem = new CommandAreaItem(122, this, "返回");
		backItem.setCallback(this);
		menuBar.setRightButton(backItem);

		initLeftCommand();
		initRightCommand();

		int listY = titleBar.getBounds().getBottom();
		int listHeight = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
		this.itemList = new ScrollList(201, this, 0, listY, BaseScreen.getScreenWidth(), listHeight);
		// Each scroll step moves the list by one line of the normal font.
		this.itemList.setFixedStep(TextUtil.getNormalFont().getHeight());
		addItem(this.itemList);
	}

	/**
	 * One "label：value" line; an empty value adds nothing.
	 */
	private void addLine(String label, String value)
	{
		// A null or empty field adds no row, so fields the reply lacks simply do not show.
		if (value == null || value.length() <= 0) {
			return;
		}
		AlbumCell cell = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
		// The board is inset 6 pixels on each side, so its width is the cell width minus 12.
		MessageBoard board = new MessageBoard(-1, this, 6, 0, cell.getBounds().getWidth() - 12, this.itemList.getBounds().getHeight());
		board.addStyledText(label + "：", 0x333333, TextUtil.getBoldFont(), 0);
		board.addStyledText(value, 0, TextUtil.getNormalFont(), 0);
		board.setWidth(board.getBounds().getWidth());
		cell.addItem(board);
		this.itemList.appendItem(cell);
	}

	public final void onEvent(Widget widget)
	{
		super.onEvent(widget);
		if (widget.getId() == 122) {
			// 返回 hands result 1 with no event back to the opener.
			dismiss(1, 0, null);
		}
	}

	public final void onResult(int i, int j, Event event)
	{
		super.onResult(i, j, event);
		// Shown for the first time: ask for the profile.
		if (2 == i && this.itemList.getItemCount() <= 0)
		{
			AppSettings settings = AppSettings.getInstance();
			String uid = settings.getUid();
			String verify = settings.getVerify();
			String url = null;
			// Both uid and verify must be non-empty for a request URL to be built.
			if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0)
			{
				StringBuffer buffer = new StringBuffer("http://api.example").append("/friend/info.php?");
				buffer.append("&uid=").append(uid);
				buffer.append("&verify=").append(verify);
				// The signed-in user's session goes in uid and verify, and the profile's user in
				// fuid.
				buffer.append("&fuid=").append(this.userId);
				buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
				url = buffer.toString();
			}
			NetRequest request = new NetRequest(this);
			request.requestMethod = 0;
			request.requestCode = 1200;
			request.url = url;
			request.client = new FriendInfo();
			showCancelPopup(request, this.menuBar, "正在载入...");
		}
		BaseScreen.repaintScreen();
	}

	public final void onNetError(NetRequest request)
	{
		// Error type 3 shows nothing; type 1 shows the timeout message and any other type the
		// general error.
		if (3 != request.errorType)
		{
			if (1 == request.errorType) {
				showMessage(4, "网络连接超时，请稍候重试！");
				return;
			}
			showMessage(4, "网络连接出错，请稍候重试！");
		}
	}

	public final int onNetResponse(NetRequest request)
	{
		// A missing request, parser or reply body ends quietly with 0.
		if (request == null || request.client == null || request.data == null) {
			return 0;
		}
		FriendInfo info = (FriendInfo) request.client;
		info.parse(request.data);
		// When checkSessionError returns false, nothing from this reply is shown.
		if (!checkSessionError(info)) {
			return 0;
		}
		// Lines are added only when ret is 1 and load succeeds; otherwise the failure message is
		// shown.
		if (1 == info.getRet() && info.load())
		{
			addLine("姓名", info.getName());
			addLine("性别", info.getGender());
			addLine("生日", info.getBirthday());
			addLine("家乡", info.getHometown());
			addLine("所在城市", info.getCity());
			addLine("地址", info.getAddress());
			addLine("邮编", info.getZip());
			addLine("兴趣", info.getInterest());
			// The state line appears only when the state is non-empty, with its time formatted by
			// formatTime, e.g. "忙 今天".
			if (info.getState().length() > 0) {
				addLine("状态", info.getState() + " " + MessageCenter.formatTime(info.getStateTime()));
			}
			String[] educations = info.getEducations();
			// A null array adds nothing; each education entry gets its own 教育 line.
			for (int i = 0; educations != null && i < educations.length; ++i) {
				addLine("教育", educations[i]);
			}
		}
		else
		{
			showMessage(4, "获取数据失败!");
		}
		BaseScreen.repaintScreen();
		return 0;
	}
}
