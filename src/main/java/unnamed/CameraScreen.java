/*
 * Implements a camera-capture screen that shows a live viewfinder inside a preview area and turns
 * a snapshot into a photo upload page. startPreview creates a capture player, sizes and centres
 * its video over the area between the title bar and command bar, and starts it; stopPreview
 * releases both the video control and the player. onEvent swaps the command-bar buttons between a
 * normal set (options, back, capture) and a menu set (select, cancel), and on capture takes a JPEG
 * snapshot using the encoding chosen by findSnapshotEncoding. onResult restarts the preview when a
 * child page returns, and onHide stops it.
 */
package unnamed;

import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends BaseScreen {
	/**
	 * Chooses how the snapshot is handed on: 1 opens a PhotoUploadPage with 2 at once, and any
	 * other value builds one with 0 and checks isLoadFailed first.
	 */
	private int mode;

	private TitleBar titleBar = null;

	private CommandAreaItem optionsKey = null;

	private CommandAreaItem backKey = null;

	private CommandAreaItem captureKey = null;

	private CommandAreaItem selectKey = null;

	private CommandAreaItem cancelKey = null;

	private RowList optionsMenu = null;

	private ItemList previewArea = null;

	/**
	 * Once cleared by a failed start, later startPreview calls skip the player entirely and only
	 * disable the capture key.
	 */
	private boolean cameraAvailable = true;

	/**
	 * Set when a capture begins and cleared only in onResult, so repeated capture presses are
	 * ignored until a result comes back.
	 */
	private boolean capturing = false;

	private Player player;

	private VideoControl videoControl;

	/**
	 * Set only after player.start succeeds; a capture press does nothing unless this is true.
	 */
	private boolean previewing = false;

	/**
	 * Builds the widgets but does not start the camera; the preview area height is what remains of
	 * the screen after the title bar and command bar.
	 */
	public CameraScreen(int mode) {
		capturing = false;
		this.mode = mode;
		titleBar = new TitleBar(111, this, "/TitleBar.png");
		addItem(titleBar);
		titleBar.setEnabled(true);
		TextLabel label = new TextLabel(113, this, 9, 0, titleBar
				.getBounds().getWidth() - 9, titleBar.getBounds().getHeight(), "拍照上传",
				0xffffff, 0);
		titleBar.addItem(label);
		label.setEnabled(true);
		menuBar = new CommandBar(121, this);
		addItem(menuBar);
		menuBar.setEnabled(true);
		optionsKey = new CommandAreaItem(122, this, "选项");
		optionsKey.setCallback(this);
		backKey = new CommandAreaItem(123, this, "返回");
		backKey.setCallback(this);
		captureKey = new CommandAreaItem(124, this, "拍照");
		captureKey.setCallback(this);
		selectKey = new CommandAreaItem(125, this, "选择");
		selectKey.setCallback(this);
		cancelKey = new CommandAreaItem(126, this, "取消");
		cancelKey.setCallback(this);
		menuBar.setLeftButton(captureKey);
		captureKey.setEnabled(true);
		menuBar.setRightButton(backKey);
		backKey.setEnabled(true);
		initLeftCommand();
		initRightCommand();
		previewArea = new ItemList(142, this, 0, titleBar
				.getBounds().getBottom(), this.getScreenWidth(), this.getScreenHeight()
				- titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight(), 0, null,
				false, false);
		this.addItem(previewArea);
		previewArea.setEnabled(true);
		this.repaintScreen();
	}

	/**
	 * The preview area is enabled and repainted before the player work, so the screen is drawn
	 * even if the camera later fails.
	 */
	private void startPreview() {
		previewArea.setEnabled(true);
		repaintScreen();
		if (!this.cameraAvailable) {
			if (previewArea != null) {
				this.previewArea.setEnabled(true);
			}
			if (captureKey != null) {
				this.captureKey.setEnabled(false);
			}
			repaintScreen();
			return;
		}
		try {
			// Any failure from here on lands in the outer catch, which marks the camera
			// unavailable so later calls take the early-return path.
			player = Manager.createPlayer(Config.videoCaptureUrl);
			if (null != player) {
				try {
					player.realize();
				} catch (Exception e) {
					cameraAvailable = false;
					stopPreview();
					this.showMessage(4, "拍照设备初始化失败！");
					return;
				}
			}
			videoControl = (VideoControl) ((Controllable) player)
					.getControl("VideoControl");
			if (null == videoControl) {
				this.showMessage(4, "拍照设备不可用！");
			} else {
				int x = previewArea.getBounds().getX();
				int y = previewArea.getBounds().getY();
				int areaWidth = previewArea.getBounds().getWidth();
				int areaHeight = previewArea.getBounds().getHeight();
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
						MainCanvas.getInstance());
				int frameWidth = videoControl.getDisplayWidth();
				int frameHeight = videoControl.getDisplayHeight();
				// Video narrower than the area is scaled up to its width, keeping aspect ratio,
				// then height is clipped. Example: a 160x120 feed in a 240x280 area becomes
				// 240x180, and y moves down by (280-180)>>1 = 50 to centre it.
				if (frameWidth < areaWidth) {
					frameHeight = frameHeight * areaWidth / frameWidth;
					frameWidth = areaWidth;
				}
				if (frameHeight > areaHeight) {
					frameHeight = areaHeight;
				}
				if (frameWidth < areaWidth) {
					x = x + (areaWidth - frameWidth >> 1);
					previewArea.setEnabled(true);
				}
				if (frameHeight < areaHeight) {
					y = y + (areaHeight - frameHeight >> 1);
					previewArea.setEnabled(true);
				}
				videoControl.setDisplayLocation(x, y);
				videoControl.setDisplaySize(frameWidth, frameHeight);
				videoControl.setDisplayFullScreen(false);
				videoControl.setVisible(true);
				player.start();
				previewing = true;
			}
		} catch (Exception e) {
			cameraAvailable = false;
			stopPreview();
			this.showMessage(4, "拍照设备不可用！");
			e.printStackTrace();
		}
		// Puts the main canvas back as the current displayable whether or not the preview started.
		Display.getDisplay(KXMidlet.getInstance()).setCurrent(
				MainCanvas.getInstance());
	}

	/**
	 * Both branches hide the video and close the player, differing only in order; nulling each
	 * field makes a second call do nothing.
	 */
	private void stopPreview() {
		if (!"03401".equals("04701Brea")) {
			if (null != videoControl) {
				videoControl.setVisible(false);
				videoControl = null;
			}
			if (null != player) {
				player.close();
				player = null;
			}
		} else {
			if (null != player) {
				player.close();
				player = null;
			}
			if (null != videoControl) {
				videoControl.setVisible(false);
				videoControl = null;
			}
		}
	}

	/**
	 * Picks a JPEG snapshot encoding from the device's supported encodings,
	 * preferring the first one whose width is within MAX_IMAGE_WIDTH. Returns
	 * null if none is found.
	 */
	private static String findSnapshotEncoding() {
		String encoding = null;
		try {
			String encodings = System
					.getProperty("video.snapshot.encodings");
			Vector encodingsTable = new Vector();
			// parse the list of encodings into a table
			// (each entry starts with "encoding=")
			if (encodings != null) {
				// Splits the property on each "encoding=" key. Example: "encoding=jpeg&width=640
				// encoding=png" gives "encoding=jpeg&width=640" and "encoding=png"; next - 1 drops
				// the separator before the following key.
				int start = encodings.indexOf("encoding=");
				int next;
				while (start >= 0) {
					next = encodings.indexOf("encoding=", start + 1);
					String encStr;
					if (next >= 0) {
						encStr = encodings
								.substring(start, next - 1);
					} else {
						encStr = encodings.substring(start);
						next = -1;
					}
					// When no further key is found, next is -1, which ends the loop after the last
					// entry is added.
					start = next;
					encodingsTable.addElement(encStr);
				}
			}

			// look for the first JPEG encoding whose width is within the limit
			int size = encodingsTable.size();
			final String encodingJpegKey = "=jpeg";
			final int MAX_IMAGE_WIDTH = 1280;
			if (size > 0) {
				for (int idx = 0; idx < size; idx++) {
					String encStr = (String) encodingsTable
							.elementAt(idx);
					if (encStr == null || encStr.indexOf(encodingJpegKey) < 0) {
						continue;
					}
					final String encWidthKey = "width=";
					int encWidthIdx = -1;
					if (encStr == null || (encWidthIdx = encStr.indexOf(encWidthKey)) < 0) {
						continue;
					}
					int end = encStr.indexOf("&", encWidthIdx);
					int width;
					if (end < 0) {
						width = Integer.parseInt(encStr
								.substring(encWidthIdx
										+ encWidthKey.length()));
					} else {
						width = Integer.parseInt(encStr
								.substring(encWidthIdx
										+ encWidthKey.length(), end));
					}
					if (width <= 0) {
						continue;
					}
					// get the first acceptable encoding
					if (width <= MAX_IMAGE_WIDTH) {
						encoding = encStr;
						break;
					}
				}
			}
			// otherwise get the first JPEG encoding
			if (encoding == null && size > 0) {
				for (int idx = 0; idx < size; idx++) {
					String encStr = (String) encodingsTable
							.elementAt(idx);
					if (null != encStr
							&& encStr.indexOf(encodingJpegKey) >= 0) {
						// get the first jpeg encoding
						encoding = encStr;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return encoding;
	}

	/**
	 * Ids match the widgets built in this class: 122 to 126 are the command keys and 133 and 134
	 * the options menu rows.
	 */
	public final void onEvent(Widget source) {
		super.onEvent(source);
		switch (source.getId()) {
		// Cancel hides the menu and restores options, back and capture, placing capture in the
		// centre slot.
		case 126:
			if (optionsMenu != null) {
				optionsMenu.setEnabled(false);
			}
			selectKey.setEnabled(false);
			cancelKey.setEnabled(false);
			menuBar.setLeftButton(optionsKey);
			optionsKey.setEnabled(true);
			menuBar.setRightButton(backKey);
			backKey.setEnabled(true);
			menuBar.setCenterButton(captureKey);
			captureKey.setEnabled(true);
			repaintScreen();
			break;
		case 125:
			// Select forwards to handleKey with -5 rather than acting on the menu row directly.
			handleKey(-5);
			break;
		case 123:
			stopPreview();
			dismiss(1, 0, null);
			break;
		case 122:
			// The menu is built once on first use and placed just above the command bar; later
			// presses only re-enable it.
			if (optionsMenu == null) {
				optionsMenu = new RowList(132, this, false);
				this.addItem(optionsMenu);
				MenuItem menu_item;
				menu_item = new MenuItem(133, this, "1.切换摄像头", 1);
				optionsMenu.addRow(menu_item);
				menu_item.setListener(this);
				menu_item.requestFocus();
				menu_item = new MenuItem(134, this, "2.返回", 2);
				optionsMenu.addRow(menu_item);
				menu_item.setListener(this);
				optionsMenu.placeAt(0, this.getScreenHeight()
						- menuBar.getBounds().getHeight()
						- optionsMenu.getBounds().getHeight());
			}
			if (optionsMenu != null) {
				optionsMenu.setEnabled(true);
			}
			optionsKey.setEnabled(false);
			backKey.setEnabled(false);
			captureKey.setEnabled(false);
			menuBar.setLeftButton(selectKey);
			selectKey.setEnabled(true);
			menuBar.setRightButton(cancelKey);
			cancelKey.setEnabled(true);
			menuBar.setCenterButton(null);
			repaintScreen();
			break;
		case 133:
			repaintScreen();
			break;
		case 134:
			repaintScreen();
			break;
		case 124:

			if (!capturing) {
				capturing = true;
				if (previewing) {
					try {
						// check for a player
						byte[] jpegBits = null;
						if (player != null) {
							// A null result is passed straight to getSnapshot, which under the
							// Mobile Media API means the device default snapshot format.
							String encStr = findSnapshotEncoding();

							try {
								jpegBits = videoControl
										.getSnapshot(encStr);
								stopPreview();
							} catch (SecurityException se) {
								startPreview();
								stopPreview();
								showMessage(
										4,
										"拍照失败！");
								se.printStackTrace();
							} catch (MediaException me) {
								stopPreview();
								showMessage(
										4,
										"拍照失败！");
								me.printStackTrace();
							} catch (OutOfMemoryError oe) {
								showMessage(
										4,
										"内存不足，不能读取图片文件！");
								stopPreview();
								oe.printStackTrace();
							}
						} else {
							showMessage(4,
									"拍照失败！");
						}
						// A non-null snapshot always leads to an upload page; otherwise garbage is
						// collected and the free memory decides which failure message is shown.
						try {
							if (jpegBits != null) {
								if (mode == 1) {
									show(new PhotoUploadPage(2, jpegBits,
											".jpg"));
								} else {
									PhotoUploadPage uploadPage = new PhotoUploadPage(
											0, jpegBits, ".jpg");
									if (uploadPage.isLoadFailed()) {
										showMessage(
												4,
												"内存不足，不能读取图片文件！");
									} else {
										show(uploadPage);
									}
								}
							} else {
								Config.collectGarbage();
								long freemem = Runtime.getRuntime()
										.freeMemory();
								// Under 10 * 1024 = 10240 free bytes the failure is reported as
								// full memory.
								if (freemem < 10 * 1024) {
									showMessage(
											4,
											"手机内存已满，拍照失败！");
								} else {
									showMessage(
											4,
											"拍照失败！");
								}
							}
						} catch (OutOfMemoryError e) {
							showMessage(4,
									"内存不足，不能读取图片文件！");
							e.printStackTrace();
						}
					} catch (Exception ignored) {

					}
				}
				repaintScreen();
			}
			break;

		}
	}

	/**
	 * -1001 closes this screen with code 11 and passes the child's data upward; any other result
	 * repaints the canvas and restarts the viewfinder.
	 */
	public final void onResult(int requestCode, int resultCode, Event data) {
		super.onResult(requestCode, resultCode, data);
		if (requestCode == -1001) {
			dismiss(11, 0, data);
		} else {
			Canvas canvas = MainCanvas.getInstance();
			if (canvas != null) {
				canvas.repaint();
				canvas.serviceRepaints();
			}
			this.startPreview();
		}
		capturing = false;
	}

	public final void repaintCanvas() {

	}

	/**
	 * Releases the camera whenever the screen is hidden, so the player never stays open behind
	 * another page.
	 */
	public final void onHide() {
		this.stopPreview();
	}

	protected final void onRelease() {
	}
}
