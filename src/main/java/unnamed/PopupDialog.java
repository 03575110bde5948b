/*
 * Builds a message popup: an icon chosen by type and wrapped text on a background panel that sits
 * directly above the command bar. The left button and a blank centre button both use id 122, so
 * either one dismisses the popup through onEvent with result code 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PopupDialog extends BaseForm {
    public PopupDialog(WidgetList widgetlist, int type, String text) {
        super(widgetlist);
        menuBar = new CommandBar(121, this);
        menuBar.setEnabled(true);
        addItem(menuBar);
        CommandAreaItem button = new CommandAreaItem(122, this, "\u786E\u5B9A");
        button.setCallback(this);
        menuBar.setLeftButton(button);
        // The blank centre button reuses id 122, so the centre key also closes the popup.
        button = new CommandAreaItem(122, this, "");
        button.setCallback(this);
        menuBar.setCenterButton(button);
        Image icon;
        // Types 1 to 3 pick the success, warning and question icons; 4 and any other value use the
        // stop icon.
        switch(type) {
        default:
            icon = ImageLoader.loadImage("/Popup/Popup_Icon_Stop.png", 0, 0, true);
            break;

        case 1:
            icon = ImageLoader.loadImage("/Popup/Popup_Icon_Success.png", 0, 0, true);
            break;

        case 2:
            icon = ImageLoader.loadImage("/Popup/Popup_Icon_Warining.png", 0, 0, true);
            break;

        case 3:
            icon = ImageLoader.loadImage("/Popup/Popup_Icon_Question.png", 0, 0, true);
            break;

        case 4:
            icon = ImageLoader.loadImage("/Popup/Popup_Icon_Stop.png", 0, 0, true);
            break;
        }
        byte margin = 7;
        ImageItem iconItem;
        (iconItem = new ImageItem(-1, this, margin, margin, icon.getWidth(), icon.getHeight(), false, false)).setImage(icon);
        // The text starts after the icon with a 7-pixel margin on each side; a 32-pixel icon gives
        // 46.
        int left = margin + icon.getWidth() + margin;
        int width = getScreenWidth() - left;
        MessageBoard board;
        (board = new MessageBoard(-1, this, left, 0, width, getScreenHeight() / 2)).setGap(0);
        board.setPadding(0);
        board.addText(text, 0x333333, 1);
        board.setWidth(board.getBounds().getWidth());
        Image image;
        int backHeight = (image = ImageLoader.loadImage("/Popup/Popup_Back.png", 0, 0, true)).getHeight();
        int contentHeight = board.getContentHeight();
        // The panel takes the taller of the background image and the text, so long text grows it
        // upward from the command bar.
        int height = backHeight <= contentHeight ? contentHeight : backHeight;
        ItemList panel = new ItemList(142, this, 0, menuBar.getBounds().getY() - height, getScreenWidth(), height, 0, "/Popup/Popup_Back.png", false, false);
        addItem(panel);
        // Centres the text vertically inside the panel.
        board.getBounds().setY((panel.getBounds().getHeight() - contentHeight) / 2);
        panel.addItem(iconItem);
        panel.addItem(board);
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
