/*
 * Shows a modal waiting popup while a network request runs. The constructor takes over the
 * request's listener and queues the request. It then builds a command bar and, above it, a
 * bordered message board with an animated bar. When the request answers or fails, the popup
 * dismisses itself, hands the listener back and forwards the same call to it, so the original
 * listener still gets the result. With persist set, a right-hand cancel command lets the user drop
 * the request, and the popup closes only when the queue reports that the cancel succeeded.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 网络请求等待弹窗
 */
public final class ConfirmPopup extends BaseForm implements NetListener {
	/**
	 * 旧的网络监听器
	 */
	private NetListener previousListener = null;

	/**
	 * 网络请求
	 */
	private NetRequest request = null;

	/**
	 * 构造函数
	 */
	public ConfirmPopup(WidgetList aParent, String text, NetRequest aRequest,
			boolean persist) {
		super(aParent);
		// 设置参数
		request = aRequest;
		// The old listener must be saved before the swap so that onNetError and onNetResponse can
		// restore it and pass the result on.
		previousListener = request.listener;
		request.listener = this;
		// 放置网络请求
		RequestQueue queue = RequestQueue.getInstance();
		// The request is queued only after the listener swap, so every callback reaches this popup
		// first.
		queue.enqueue(aRequest);
		// 添加菜单栏
		menuBar = new CommandBar(121, this);
		menuBar.setEnabled(true);
		// 挂载到界面
		addItem(menuBar);
		// Without persist there is no right button, so the popup can only close through a network
		// callback.
		if (persist) {
			// 中断命令
			CommandAreaItem cmd = new CommandAreaItem(122, this,
					"取消");
			// 设置可用
			cmd.setEnabled(true);
			// 设置回调
			cmd.setCallback(this);
			// 放到右键
			menuBar.setRightButton(cmd);
		}

		// 添加消息框
		int width = BaseScreen.getScreenWidth() - 7;
		MessageBoard contentBoard = new MessageBoard(-1, this,
				7, 0, width,
				BaseScreen.getScreenHeight() / 2);
		contentBoard.setGap(0);
		contentBoard.setPadding(0);
		contentBoard.addText(text, 3355443,
				1);
		contentBoard.setWidth(contentBoard.getBounds().getWidth());

		// 取弹出图
		Image popupBorder = ImageLoader.loadImage(
				"/Popup/Popup_Back.png", 0, 0, true);
		// 取内容大小
		int boardSize = contentBoard.getContentHeight();
		// 计算框高度
		int frameSize = boardSize > popupBorder.getHeight() ? boardSize
				: popupBorder.getHeight();
		// 添加背景
		ItemList warningBorderList = new ItemList(
				142,
				this,
				0,
				menuBar.getBounds().getY() - frameSize,
				BaseScreen.getScreenWidth(),
				frameSize,
				0,
				"/Popup/Popup_Back.png",
				false, false);
		addItem(warningBorderList);
		// 内容
		contentBoard.getBounds().setY(
				(warningBorderList.getBounds().getHeight() - boardSize) / 2);
		// The board was centred vertically in the frame just above. With a content height of 30
		// and a frame of 40, its y becomes (40 - 30) / 2 = 5. The frame is at least as tall as the
		// popup image, and its bottom meets the top of the menu bar.
		warningBorderList.addItem(contentBoard);

		// 添加动画条
		warningBorderList.addItem(new AnimatedBar(
				-1,
				this,
				BaseScreen.getScreenWidth() - 8 - 96, (warningBorderList
						.getBounds().getHeight() - 14) / 2,
				96, 14));
	}

	/**
	 * 对话框结束
	 */
	public final void onResult(int type, int code, Event returnValue) {
		super.onResult(type, code, returnValue);
		BaseScreen.repaintScreen();
	}

	/**
	 * 内容出现
	 */
	public final void onStart() {
	}

	/**
	 * 内容结束出现
	 */
	protected final void onRelease() {
	}

	/**
	 * 消息按钮事件处理
	 */
	@Override
	public final void onEvent(Widget widget) {
		super.onEvent(widget);
		switch (widget.getId()) {
		case 122: {
			RequestQueue queue = RequestQueue.getInstance();
			// When the queue refuses the cancel, the popup stays open and waits for the network
			// callback.
			boolean cancelled = queue.cancel(request);
			if (cancelled) {
				dismiss(1, 0, null);
			}
			break;
		}

		default:
			break;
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
	 * 网络请求出错
	 */
	public final void onNetError(NetRequest request) {
		// The popup is dismissed first, then the previous listener is restored and gets the same
		// call, so it handles the error with the popup already gone.
		dismiss(1, 0, null);
		request.listener = previousListener;
		request.listener.onNetError(request);
	}

	/**
	 * 接收到回复包
	 */
	public final int onNetResponse(NetRequest request) {
		dismiss(1, 0, null);
		request.listener = previousListener;
		// Whatever the restored listener returns is passed straight back to the caller.
		return request.listener.onNetResponse(request);
	}

}
