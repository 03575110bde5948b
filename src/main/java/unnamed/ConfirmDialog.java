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
          String buttonText, String buttonImage1) {
    super(parent);
    popupData = data;

    // 底部按钮
    menuBar = new CommandBar(121, this);
    menuBar.setEnabled(true);
    addItem(menuBar);

    // 按钮文本
    if(buttonText != null && buttonText.length() > 0) {
      CommandAreaItem cai = new CommandAreaItem(122, this, buttonText);
      cai.setCallback(this);
      menuBar.setLeftButton(cai);

      cai = new CommandAreaItem(122, this, "");
      cai.setCallback(this);
      menuBar.setCenterButton(cai);	      
    }
    if(buttonImage1 != null && buttonImage1.length() > 0) {
      CommandAreaItem cai = new CommandAreaItem(123, this, buttonImage1);
      cai.setCallback(this);
      menuBar.setRightButton(cai);
    }

    Image image;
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

    ImageItem ii = new ImageItem(-1, this, 7, 7, image.getWidth(),
            image.getHeight(), false, false);
    ii.setImage(image);
    int offset = 7 + image.getWidth();
    offset += 7;
    int width = BaseScreen.getScreenWidth() - offset;
    int height = BaseScreen.getScreenHeight() / 2;
    MessageBoard mb = new MessageBoard(-1, this, offset, 0, width, height);
    mb.setGap(0);
    mb.setPadding(0);
    mb.addText(message, 0x333333, 1);
    offset = mb.getBounds().getWidth();
    mb.setWidth(offset);

    // 整体的区域
    offset = mb.getContentHeight();
    image = ImageLoader.loadImage("/Popup/Popup_Back.png", 0, 0, true);
    height = image.getHeight();
    if(offset > height) {
      height = offset;
    }
    ItemList rootPanel = new ItemList(142, this, 0, menuBar.getBounds().getY() - height,
            BaseScreen.getScreenWidth(), height, 0, "/Popup/Popup_Back.png", false, false);
    addItem(rootPanel);

    offset = (rootPanel.getBounds().getHeight() - offset) / 2;
    mb.getBounds().setY(offset);
    rootPanel.addItem(ii);
    rootPanel.addItem(mb);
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
