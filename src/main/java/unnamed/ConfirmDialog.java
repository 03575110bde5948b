/*
 * Modal confirmation dialog. It builds a bottom command bar with up to three buttons, a status
 * icon and a wrapped message. These sit inside a panel placed directly above the command bar. The
 * dialog reports the choice through dismiss with request code 21, passing the caller's
 * TaggedResult back unchanged: result code 1 from the left and center buttons, 0 from the right
 * one.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 基本的弹出框界面。
 * 
 * 
 */
public final class ConfirmDialog extends BaseForm {
  private TaggedResult popupData = null;

  public ConfirmDialog(WidgetList parent, TaggedResult data, int icon, String message,
          String okText, String cancelText) {
    super(parent);
    popupData = data;

    // 底部按钮
    menuBar = new CommandBar(121, this);
    menuBar.setEnabled(true);
    addItem(menuBar);

    // 按钮文本
    if(okText != null && okText.length() > 0) {
      CommandAreaItem button = new CommandAreaItem(122, this, okText);
      button.setCallback(this);
      menuBar.setLeftButton(button);

      // An empty-text center button reuses id 122, so the center key acts like OK; it exists only
      // when okText is given.
      button = new CommandAreaItem(122, this, "");
      button.setCallback(this);
      menuBar.setCenterButton(button);	      
    }
    if(cancelText != null && cancelText.length() > 0) {
      CommandAreaItem button = new CommandAreaItem(123, this, cancelText);
      button.setCallback(this);
      menuBar.setRightButton(button);
    }

    Image image;
    // Icon codes 1 to 4 pick success, warning, question and stop; any other value falls back to
    // the question icon.
    switch(icon)
    {
    case 1:
      image = ImageLoader.loadImage("/Popup/Popup_Icon_Success.png", 0, 0, true);
      break;
    case 2:
      image = ImageLoader.loadImage("/Popup/Popup_Icon_Warining.png",  0, 0, true);
      break;
    case 3:
      image = ImageLoader.loadImage("/Popup/Popup_Icon_Question.png",  0, 0, true);
      break;
    case 4:
      image = ImageLoader.loadImage("/Popup/Popup_Icon_Stop.png", 0, 0, true);
      break;
    default:
      image = ImageLoader.loadImage("/Popup/Popup_Icon_Question.png",  0, 0, true);
      break;
    }

    ImageItem iconItem = new ImageItem(-1, this, 7, 7, image.getWidth(),
            image.getHeight(), false, false);
    iconItem.setImage(image);
    // The icon sits 7 pixels in and the message starts 7 pixels past it: with a 32-pixel icon the
    // board starts at x 46 and takes the rest of the screen width.
    int offset = 7 + image.getWidth();
    offset += 7;
    int width = BaseScreen.getScreenWidth() - offset;
    int height = BaseScreen.getScreenHeight() / 2;
    MessageBoard board = new MessageBoard(-1, this, offset, 0, width, height);
    board.setGap(0);
    board.setPadding(0);
    board.addText(message, 0x333333, 1);
    offset = board.getBounds().getWidth();
    board.setWidth(offset);

    // 整体的区域
    offset = board.getContentHeight();
    image = ImageLoader.loadImage("/Popup/Popup_Back.png", 0, 0, true);
    height = image.getHeight();
    // The panel is never shorter than its background image and grows when the text needs more
    // room.
    if(offset > height) {
      height = offset;
    }
    ItemList rootPanel = new ItemList(142, this, 0, menuBar.getBounds().getY() - height,
            BaseScreen.getScreenWidth(), height, 0, "/Popup/Popup_Back.png", false, false);
    addItem(rootPanel);

    // Centers the text vertically: a 90-pixel panel holding 50 pixels of text puts the board at y
    // 20.
    offset = (rootPanel.getBounds().getHeight() - offset) / 2;
    board.getBounds().setY(offset);
    rootPanel.addItem(iconItem);
    rootPanel.addItem(board);
  }

  /**
   * 处理页面基件的消息回调信息。
   * 
   * @param view -
   *            页面基件。
   */
  public final void onEvent(Widget view) {
    super.onEvent(view);

    switch(view.getId()) {
    case 122:
      dismiss(21, 1, popupData);
      break;
    case 123:
      dismiss(21, 0, popupData);
      break;

    default:
      break;
    }
  }
}
