/*
 * Shows a cancellable progress popup while a network request runs. The constructor takes over the
 * toolbar: it keeps and disables its three buttons and shows only a cancel button. It places a
 * message and an animated bar just above the toolbar, then puts itself in as the request's
 * listener and enqueues the request. A response, an error or a successful cancel calls dismiss,
 * which puts the toolbar back; on a response or error the saved listener is restored and receives
 * the callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CancelPopup extends WidgetContainer implements NetListener, Listener
{
	private Image background;
	private CommandBar toolbar;
	private NetListener savedListener;
	private NetRequest request;
	private CommandAreaItem leftButton, rightButton, midButton, cancelButton;

	public CancelPopup(int id, BaseScreen screen, NetRequest request, CommandBar toolbar, String message)
	{
		super(-1, screen);

		background = null;
		this.toolbar = null;
		savedListener = null;
		this.request = null;
		leftButton = null;
		rightButton = null;
		midButton = null;
		cancelButton = null;

		// The current buttons are kept so dismiss can put them back; any of them may be null.
		this.toolbar = toolbar;
		leftButton = this.toolbar.getLeftButton();
		rightButton = this.toolbar.getRightButton();
		midButton = this.toolbar.getCenterButton();

		this.request = request;
		savedListener = this.request.listener;

		if (leftButton != null) leftButton.setEnabled(false);
		if (rightButton != null) rightButton.setEnabled(false);
		if (midButton != null) midButton.setEnabled(false);

		cancelButton = new CommandAreaItem(11, screen, "取消");
		cancelButton.setCallback(this);

		this.toolbar.setLeftButton(null);
		this.toolbar.setCenterButton(null);
		this.toolbar.setRightButton(cancelButton);

		int margin = 7;
		int width = BaseScreen.getScreenWidth() - margin;
		MessageBoard messageBoard = new MessageBoard(-1, screen, margin, 0, width, BaseScreen.getScreenHeight() / 2);
		messageBoard.setGap(0);
		messageBoard.setPadding(0);
		messageBoard.addText(message, 0x333333, 1);
		messageBoard.setWidth(messageBoard.getBounds().getWidth());

		Image backImage = ImageLoader.loadImage("/Popup/Popup_Back.png", 0, 0, true);
		int height = 0;
		// The popup is as tall as the larger of the text's content height and the background
		// image's height.
		if (messageBoard.getContentHeight() > backImage.getHeight())
			height = messageBoard.getContentHeight();
		else
			height = backImage.getHeight();
		// The popup sits directly on the toolbar: a toolbar at y 280 and a height of 40 give a top
		// of 240, and the message is centred vertically inside.
		int top = this.toolbar.getBounds().getY() - height;
		messageBoard.getBounds().setY((height - messageBoard.getBounds().getHeight()) / 2);

		bounds.setX(0);
		bounds.setWidth(BaseScreen.getScreenWidth());
		bounds.setY(top);
		bounds.setHeight(height);

		int barWidth = 96, barHeight = 14;
		// The bar is right-aligned with an 8 pixel margin and centred vertically; in a 240 wide,
		// 40 high popup it lands at x 136, y 13.
		AnimatedBar animatedBar = new AnimatedBar(-1, screen, bounds.getWidth() - 8 - barWidth, (bounds.getHeight() - barHeight) / 2, barWidth, barHeight);

		addChild(messageBoard);
		addChild(animatedBar);

		background = ImageLoader.loadImage("/Popup/Popup_Back.png", bounds.getWidth(), bounds.getHeight(), true);

		// Replaced before enqueueing so every callback for this request reaches the popup first.
		this.request.listener = this;
		RequestQueue queue = RequestQueue.getInstance();
		queue.enqueue(request);
	}

	public final void onEvent(Widget widget)
	{
		switch (widget.getId())
		{
			case 11:
				RequestQueue queue = RequestQueue.getInstance();
				// The popup is dismissed only when the queue reports the request removed;
				// otherwise it stays up, and a later response or error still dismisses it.
				if (queue.cancel(request))
				{
					dismiss();
					Config.collectGarbage();
				}
				break;
			default:
				break;
		}
	}

	public final void onNetError(NetRequest request)
	{
		dismiss();

		// The popup comes down first, then the caller's listener is put back on the request before
		// it is handed the error.
		request.listener = savedListener;
		request.listener.onNetError(request);

		this.request = null;
		this.savedListener = null;
	}

	public final int onNetResponse(NetRequest request)
	{
		dismiss();

		request.listener = savedListener;
		int cmd = request.listener.onNetResponse(request);

		this.request = null;
		this.savedListener = null;

		return cmd;
	}

	public final void dismiss()
	{
		// A null cancelButton marks the popup as already dismissed, so repeated calls do nothing.
		if (cancelButton != null)
		{
			cancelButton.setEnabled(false);

			if (leftButton != null)
			{
				toolbar.setLeftButton(leftButton);
				leftButton.setEnabled(true);
			}
			// The right slot is restored even when it held null, since the cancel button was
			// occupying it.
			toolbar.setRightButton(rightButton);
			if (rightButton != null)
			{
				rightButton.setEnabled(true);
			}
			if (midButton != null)
			{
				toolbar.setCenterButton(midButton);
				midButton.setEnabled(true);
			}
			setEnabled(false);
			removeAllChildren();

			BaseScreen.repaintScreen();

			cancelButton = null;
		}
	}

	protected final void clear()
	{
		background = null;
		toolbar = null;
		leftButton = null;
		rightButton = null;
		midButton = null;
		cancelButton = null;
	}

	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused)
	{
		if (background != null)
			g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
