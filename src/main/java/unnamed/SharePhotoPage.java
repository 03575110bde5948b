/*
 * Builds a screen offering two photo upload sources, "本地上传" and "拍照上传", as rows of a scrolling
 * list between a title bar and a two-button command bar. The constructor lays out every widget
 * once. Widget events come back through onEvent and the focus callbacks, matched by the numeric
 * IDs declared below. Pressing the option button creates a four-entry popup menu the first time
 * and swaps the command buttons to select and cancel. Cancel swaps them back. Activating a row, or
 * choosing the first menu entry, opens a file picker or a camera screen according to the list's
 * selected index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SharePhotoPage extends BaseScreen implements ContentListener {
    private static final int ID_TITLEBAR = 111;
    private static final int ID_TITLEBAR_ICON = 112;
    private static final int ID_TITLEBAR_TEXT = 113;
    private static final int ID_COMMANDAREA = 121;
    private static final int ID_OPTION = 122;
    private static final int ID_BACK = 123;
    private static final int ID_SELECT = 124;
    private static final int ID_CANCEL = 125;
    private static final int ID_MENU_ROWLIST = 131;
    private static final int ID_MENU_ITEM0 = 132;
    private static final int ID_MENU_ITEM1 = 135;
    private static final int ID_MENU_ITEM2 = 136;
    private static final int ID_MENU_ITEM3 = 137;
    private static final int ID_SCROLLLIST = 201;
    /**
     * The first album cell ID; the cells take ID_ALBUMCELL + index, so the two rows get 202 and
     * 203.
     */
    private static final int ID_ALBUMCELL = 202;
    /**
     * An exclusive upper bound: the focus checks accept IDs 202 and 203 only, so it must stay
     * above the last cell ID if rows are added.
     */
    private static final int ID_ALBUMCELL_END = 204;

    static {
        // Touches the normal font when the class is initialized.
        TextUtil.getNormalFont().getHeight();
    }

    private CommandAreaItem optionButton = null;
    private CommandAreaItem backButton = null;
    private CommandAreaItem selectButton = null;
    private CommandAreaItem cancelButton = null;
    /**
     * Stays null until the option button is first pressed, and is then reused and only shown or
     * hidden.
     */
    private RowList menuPopup = null;
    private MenuItem enterItem = null;
    private MenuItem returnToMenuItem = null;
    private MenuItem logoutItem = null;
    private MenuItem exitItem = null;
    private ScrollList sourceList = null;
    private final String[] uploadSourceLabels = {"本地上传", "拍照上传"};

    public SharePhotoPage() {
        TitleBar titleBar = new TitleBar(
                ID_TITLEBAR, this, "/TitleBar.png");
        addItem(titleBar);
        // The title text's left edge; it stays 8 when the icon fails to load, so the text then
        // starts near the left edge.
        int titleX;
        titleX = 8;
        {
            boolean stretch = false;
            Image iconImage;
            iconImage = ImageLoader.loadImage(
                    "/MyHome/TitleBar.png",
                    0, 0, true);
            if (iconImage != null) {
                int titleIconY = (titleBar.getBounds().getHeight() - iconImage.getHeight()) / 2;
                ImageItem imageItem = new ImageItem(ID_TITLEBAR_ICON,
                        this, titleX, titleIconY, iconImage.getWidth(), iconImage.getHeight(),
                        stretch, false);
                imageItem.setImage(iconImage);
                titleBar.addItem(imageItem);

                // After the icon, titleX becomes 8 + icon width + 8. The title text starts
                // there and takes the remaining width.
                titleX += iconImage.getWidth();
                titleX += 8;
            }
        }
        {
            int textW = titleBar.getBounds().getWidth() - titleX;
            int textH = titleBar.getBounds().getHeight();
            TextLabel textLabel = new TextLabel(ID_TITLEBAR_TEXT,
                    this, titleX, 0, textW, textH, "分享照片",
                    16777215, 0);
            titleBar.addItem(textLabel);
        }
        menuBar = new CommandBar(
                ID_COMMANDAREA, this);
        if (menuBar != null) {
            addItem(menuBar);

            optionButton = new CommandAreaItem(ID_OPTION, this, "选项");
            optionButton.setCallback(this);
            backButton = new CommandAreaItem(ID_BACK, this, "返回");
            backButton.setCallback(this);
            selectButton = new CommandAreaItem(ID_SELECT, this, "选择");
            selectButton.setCallback(this);
            cancelButton = new CommandAreaItem(ID_CANCEL, this, "取消");
            cancelButton.setCallback(this);

            menuBar.setLeftButton(optionButton);
            menuBar.setRightButton(backButton);
            initLeftCommand();
            initRightCommand();
        }
        int scrollListX = 0;
        int scrollTitleH = titleBar.getBounds().getHeight();
        int scrollListY = scrollTitleH;
        int scrollListW = BaseScreen.getScreenWidth();
        int commandY = 0;
        if (menuBar != null)
            commandY = menuBar.getBounds().getHeight();
        // The list fills the space between the bars; for example, a 320-pixel screen with a
        // 30-pixel title bar and a 30-pixel command bar gives 260.
        int scrollListH = BaseScreen.getScreenHeight() - scrollTitleH - commandY;
        {
            sourceList = new ScrollList(ID_SCROLLLIST, this,
                    scrollListX, scrollListY, scrollListW, scrollListH);
            if (sourceList != null) {
                addItem(sourceList);

                sourceList.setListener(this);
            }
        }
        Image folderIcon =
                ImageLoader.loadImage("/SharePhoto/File_Icon_Folder.png",
                        0, 0, true);
        Image cameraIcon =
                ImageLoader.loadImage("/SharePhoto/Icon_Camera.png",
                        0, 0, true);
        Image rArrowNormal =
                ImageLoader.loadImage("/Message/right_arrow.png",
                        0, 0, true);
        Image rArrowSelected =
                ImageLoader.loadImage("/Message/right_arrow_selected.png",
                        0, 0, true);
        int rowHeight = Config.doubleFontHeight;
        // Builds one cell per entry of uploadSourceLabels; row 0 is the local-file source and row
        // 1 the camera source, matching the cases in openSelectedEntry.
        for (int index = 0; index < 2; index++) {
            AlbumCell albumCell = new AlbumCell(
                    ID_ALBUMCELL + index,
                    this, sourceList.getBounds().getWidth(), true);
            {
                boolean stretch = false;
                int imageX = 16;
                int imageY = (rowHeight - folderIcon.getHeight()) >> 1;
                // Both rows are sized and centred by the folder icon's dimensions, even in the row
                // that shows the camera icon.
                ImageItem imageItem = new ImageItem(-1,
                        this, imageX, imageY, folderIcon.getWidth(), folderIcon.getHeight(),
                        stretch, false);
                imageItem.setImage((index == 0) ?
                        folderIcon : cameraIcon);
                albumCell.addItem(imageItem);
            }
            {
                // The text starts 16 pixels after the icon column, measured with the folder icon
                // for both rows so the two labels line up; a 24-pixel icon puts it at x = 56.
                int textX = 16 + (folderIcon.getWidth() + 16);
                int textY = 0;
                int textW = BaseScreen.getScreenWidth() - textX;
                TextLabel textLabel = new TextLabel(-1,
                        this, textX, textY, textW, rowHeight, uploadSourceLabels[index],
                        5729173, 0);
                // Row 0 starts in the focused look, bold with the selected arrow, the same look
                // onItemFocus applies.
                if (index == 0) {
                    textLabel.setFont(TextUtil.getBoldFont());
                }
                albumCell.addItem(textLabel);
            }
            {
                boolean stretch = false;
                // Right-aligns the arrow with an 8-pixel margin: on a 240-pixel screen a 10-pixel
                // arrow sits at x = 222.
                int imageX = BaseScreen.getScreenWidth()
                        - 8 - rArrowNormal.getWidth();
                int imageY = (rowHeight - rArrowNormal.getHeight()) >> 1;
                ImageItem imageItem = new ImageItem(-1,
                        this, imageX, imageY, rArrowNormal.getWidth(), rArrowNormal.getHeight(),
                        stretch, false);
                imageItem.setImage(((index == 0) ?
                        rArrowSelected : rArrowNormal));
                albumCell.addItem(imageItem);
            }

            sourceList.appendItem(albumCell);
        }
        BaseScreen.repaintScreen();

        BaseScreen.repaintScreen();
    }

    public final void onEvent(Widget w) {
        // The base class sees each event before this page's own switch on the widget ID.
        super.onEvent(w);

        switch (w.getId()) {
            case ID_OPTION: {
                // The popup and its menu items are built only on the first press. It is added
                // hidden and then enabled below, so later presses just show it again.
                if (menuPopup == null) {
                    menuPopup = new RowList(ID_MENU_ROWLIST,
                            this, false);
                    addItem(menuPopup);
                    menuPopup.setEnabled(false);

                    enterItem = new MenuItem(ID_MENU_ITEM0,
                            this, "1.进入", 1);
                    menuPopup.addRow(enterItem);
                    enterItem.setListener(this);

                    returnToMenuItem = new MenuItem(ID_MENU_ITEM1,
                            this, "2.返回主菜单", 2);
                    menuPopup.addRow(returnToMenuItem);
                    returnToMenuItem.setListener(this);

                    logoutItem = new MenuItem(ID_MENU_ITEM2,
                            this, "3.注销登录", 3);
                    menuPopup.addRow(logoutItem);
                    logoutItem.setListener(this);

                    exitItem = new MenuItem(ID_MENU_ITEM3,
                            this, "4.退出", 4);
                    menuPopup.addRow(exitItem);
                    exitItem.setListener(this);

                    // Places the popup so its bottom edge meets the top of the command bar: y =
                    // screen height − bar height − popup height.
                    menuPopup.placeAt(0,
                            BaseScreen.getScreenHeight() -
                                    menuBar.getBounds().getHeight() - menuPopup.getBounds().getHeight());
                }
                if (!menuPopup.isEnabled())
                    menuPopup.setEnabled(true);
                // While the popup is open, the command bar shows select and cancel instead of
                // option and back. ID_CANCEL restores the pair.
                optionButton.setEnabled(false);
                backButton.setEnabled(false);
                menuBar.setLeftButton(selectButton);
                selectButton.setEnabled(true);
                menuBar.setRightButton(cancelButton);
                cancelButton.setEnabled(true);

                BaseScreen.repaintScreen();
            }
            break;
            case ID_BACK: {
                close();
            }
            break;
            case ID_SELECT: {
                // Select is forwarded as a key press to handleKey, so the popup's key handling
                // decides which entry is chosen.
                handleKey(-5);
            }
            break;
            case ID_CANCEL: {
                // Cancel only reaches the command bar after ID_OPTION has created the popup, so
                // menuPopup is non-null here.
                if (menuPopup.isEnabled())
                    menuPopup.setEnabled(false);
                selectButton.setEnabled(false);
                cancelButton.setEnabled(false);
                menuBar.setLeftButton(optionButton);
                optionButton.setEnabled(true);
                menuBar.setRightButton(backButton);
                backButton.setEnabled(true);

                BaseScreen.repaintScreen();
            }
            break;
            case ID_MENU_ITEM0: {
                // The first menu entry does what activating a row does: it opens the source of the
                // row selected in the list.
                openSelectedEntry();
            }
            break;
            case ID_MENU_ITEM1: {
                close();
            }
            break;
            case ID_MENU_ITEM2: {
                confirmLogout();
            }
            break;
            case ID_MENU_ITEM3: {
                confirmExit();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Does nothing; all setup happens in the constructor.
     */
    public final void onStart() {

    }

    public final void onStop() {

    }

    /**
     * Ignores which cell was activated and reads the list's selected index instead.
     */
    public final void onItemActivated(ScrollList list, AlbumCell item) {
        openSelectedEntry();
    }

    private void openSelectedEntry() {
        // An index other than 0 or 1 matches neither case, and nothing opens.
        switch (this.sourceList.getSelectedIndex()) {
            case 0: {
                // Index 0 opens a file picker, index 1 a camera screen; show() is given a new
                // screen each time.
                show(new FilePickerScreen(0, null));
                break;
            }
            case 1: {
                show(new CameraScreen(0));
                break;
            }
        }
    }

    /**
     * Does nothing when a cell is selected; the focus callbacks handle highlighting.
     */
    public final void onSelected(AlbumCell cell) {

    }

    public final void onItemFocus(Widget w) {
        // Only album cells are handled, by ID range 202–203, since only those have a text label
        // and an arrow at positions 1 and 2; other widgets are ignored.
        if ((w != null) && (w.getId() >= ID_ALBUMCELL) &&
                (w.getId() < ID_ALBUMCELL_END)) {
            AlbumCell cell = (AlbumCell) w;
            TextLabel textLabel = (TextLabel) cell.getItem(1);
            textLabel.setFont(TextUtil.getBoldFont());
            ImageItem arrow = (ImageItem) cell.getItem(2);
            // Reloads the selected arrow on every focus change. If loading returns null, the cell
            // keeps its current arrow while the font still turns bold.
            Image arrowImage = ImageLoader.loadImage(
                    "/Message/right_arrow_selected.png",
                    0, 0, true);
            if (arrowImage != null) {
                arrow.setImage(arrowImage);
            }
        }
    }

    /**
     * Mirrors onItemFocus, restoring the normal font and the plain arrow for cells in the same ID
     * range.
     */
    public final void onItemBlur(Widget w) {
        if ((w != null) && (w.getId() >= ID_ALBUMCELL) &&
                (w.getId() < ID_ALBUMCELL_END)) {
            AlbumCell cell = (AlbumCell) w;
            TextLabel textLabel = (TextLabel) cell.getItem(1);
            textLabel.setFont(TextUtil.getNormalFont());
            ImageItem arrow = (ImageItem) cell.getItem(2);
            Image arrowImage = ImageLoader.loadImage("/Message/right_arrow.png",
                    0, 0, true);
            if (arrowImage != null) {
                arrow.setImage(arrowImage);
            }
        }
    }

    public final void onResult(int requestCode, int resultCode, Event data) {
        // Repaints after the base class handles a result from a screen this page opened, such as
        // the file picker or the camera.
        super.onResult(requestCode, resultCode, data);
        BaseScreen.repaintScreen();
    }

    /**
     * Does nothing when the page is hidden.
     */
    public final void onHide() {

    }

    /**
     * Does nothing on release; the page frees nothing of its own here.
     */
    protected final void onRelease() {

    }
}
