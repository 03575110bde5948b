package unnamed;

import javax.microedition.lcdui.Image;

public final class PopupDialog extends BaseForm {
    public PopupDialog(WidgetList widgetlist, int pattern, String text) {
        super(widgetlist);
        menuBar = new CommandBar(121, this);
        menuBar.setEnabled(true);
        addItem(menuBar);
        CommandAreaItem menubutton = new CommandAreaItem(122, this, "\u786E\u5B9A");
        menubutton.setCallback(this);
        menuBar.setLeftButton(menubutton);
        menubutton = new CommandAreaItem(122, this, "");
        menubutton.setCallback(this);
        menuBar.setCenterButton(menubutton);
        Image g;
        switch(pattern) {
        default:
            g = ImageLoader.loadImage("/Popup/Popup_Icon_Stop.png", 0, 0, true);
            break;

        case 1:
            g = ImageLoader.loadImage("/Popup/Popup_Icon_Success.png", 0, 0, true);
            break;

        case 2:
            g = ImageLoader.loadImage("/Popup/Popup_Icon_Warining.png", 0, 0, true);
            break;

        case 3:
            g = ImageLoader.loadImage("/Popup/Popup_Icon_Question.png", 0, 0, true);
            break;

        case 4:
            g = ImageLoader.loadImage("/Popup/Popup_Icon_Stop.png", 0, 0, true);
            break;
        }
        byte byte0 = 7;
        ImageItem imageitem;
        (imageitem = new ImageItem(-1, this, byte0, byte0, g.getWidth(), g.getHeight(), false, false)).setImage(g);
        int i = byte0 + g.getWidth() + byte0;
        int j = getScreenWidth() - i;
        MessageBoard richtextbox;
        (richtextbox = new MessageBoard(-1, this, i, 0, j, getScreenHeight() / 2)).setGap(0);
        richtextbox.setPadding(0);
        richtextbox.addText(text, 0x333333, 1);
        richtextbox.setWidth(richtextbox.getBounds().getWidth());
        Image image;
        int k = (image = ImageLoader.loadImage("/Popup/Popup_Back.png", 0, 0, true)).getHeight();
        int l = richtextbox.getContentHeight();
        int i1 = k <= l ? l : k;
        ItemList itemlist = new ItemList(142, this, 0, menuBar.getBounds().getY() - i1, getScreenWidth(), i1, 0, "/Popup/Popup_Back.png", false, false);
        addItem(itemlist);
        richtextbox.getBounds().setY((itemlist.getBounds().getHeight() - l) / 2);
        itemlist.addItem(imageitem);
        itemlist.addItem(richtextbox);
    }

    public final void onEvent(Widget widget) {
        super.onEvent(widget);
        switch(widget.getId()) {
        case 122: 
            dismiss(1, 0, null);
            break;
        }
    }
}
