/*
 * Shows a scrolling list of one user's reposts, each row a truncated title with an arrow whose
 * image changes with focus. Entries passed to the constructor are listed first, followed by a row
 * naming the user's other reposts. onResult with id 2 then fetches a page (request code 1000), and
 * onNetResponse hands each parsed page to appendReposts. A page of 20 or more entries adds a
 * "more" row whose button fetches the following page (code 10001) after the last loaded id, and
 * that row is replaced when the page arrives. Activating a repost row opens its detail page
 * through the platform browser.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class RepostListScreen extends BaseScreen implements ContentListener, NetListener {
    /**
     * After the base handler: 123, the back button, dismisses the screen; 122, the select button,
     * passes -5 to handleKey; 132 is the button in the "more" row.
     */
    public final void onEvent(Widget sender) {
        super.onEvent(sender);
        switch (sender.getId()) {
            case 123: {
                this.dismiss(1, 0, null);
                break;
            }
            case 122: {
                this.handleKey(-5);
                break;
            }
            case 132: {
                // A press while the loading popup is enabled is ignored, so a second page load is
                // not started during the first.
                if (this.popupItem != null && this.popupItem.isEnabled()) break;
                // load the reposts that follow the last one already shown
                String lastId = ((ProfileData)this.repostData.getItems().elementAt(this.repostData.getItemCount() - 1)).id;
                AppSettings appSettings = AppSettings.getInstance();
                if (this.userId == "") {
                    this.userId = appSettings.getUid();
                }
                // Code 10001 makes onNetResponse append the page without clearing the rows already
                // shown.
                NetRequest netRequest = new NetRequest(this);
                netRequest.requestMethod = 0;
                netRequest.client = new DiaryListModel();
                netRequest.requestCode = 10001;
                netRequest.url = KaixinApi.getRepasteUrl(appSettings.getUid(), appSettings.getVerify(), this.userId, lastId, -1, -1, -1);
                this.showCancelPopup(netRequest, this.menuBar, "正在载入...");
                break;
            }
        }
    }
    private TitleBar titleBar = null;
    private CommandAreaItem selectButton = null;
    private CommandAreaItem backButton = null;
    /**
     * Whose reposts are listed; when it equals "" the logged-in uid is used instead.
     */
    private String userId = "";
    private String displayName = "";
    private ScrollList repostList = null;
    /**
     * Every page loaded from the network, merged in order; its last item gives the id the next
     * page starts after.
     */
    private DiaryListModel repostData = null;
    /**
     * Line height of the normal font, read once when the class loads; addMoreEntry adds 16 to it
     * for its row height.
     */
    private static int fontHeight = TextUtil.getNormalFont().getHeight();
    /**
     * TimedText entries from the constructor, shown before any network page; itemCount is their
     * count and stays 0 when items is null.
     */
    private Vector items = null;
    private int itemCount = 0;

    /**
     * Rows without a tag, such as the other-reposts row, do nothing. An exception from building
     * the URL or from platformRequest becomes a link error message.
     */
    public final void onItemActivated(ScrollList scrollList, AlbumCell albumCell) {
        if (albumCell == null) {
            return;
        }
        if (albumCell.getTag() == null) {
            return;
        }
        AppSettings appSettings = AppSettings.getInstance();
        ProfileData repost = (ProfileData)albumCell.getTag();
        String repostId = repost.id;
        try {
            String url = KaixinApi.getRepasteDetailWapUrl(this.userId, appSettings.getWapVerify(), repostId);
            KXMidlet.getInstance().platformRequest(url);
            return;
        }
        catch (Exception exception) {
            this.showMessage(4, "链接打开失败");
            return;
        }
    }

    @Override
    public final void onSelected(AlbumCell albumCell) {
    }

    @Override
    public final void onItemFocus(Widget widget) {
        // Repost rows get ids from 142 to 1101, so the range and tag checks select them; item 1 of
        // such a cell is the arrow because the message board is added first. If the highlighted
        // image fails to load, the old arrow stays.
        if (widget != null && widget.getId() >= 142 && widget.getId() < 1102) {
            AlbumCell albumCell = (AlbumCell)widget;
            if (albumCell.getTag() == null) {
                return;
            }
            ImageItem imageItem = (ImageItem)albumCell.getItem(1);
            Image image = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
            if (image != null) {
                imageItem.setImage(image);
            }
        }
    }

    @Override
    public final void onItemBlur(Widget widget) {
        // Mirrors onItemFocus, putting back the plain arrow when a repost row loses focus.
        if (widget != null && widget.getId() >= 142 && widget.getId() < 1102) {
            AlbumCell albumCell = (AlbumCell)widget;
            if (albumCell.getTag() == null) {
                return;
            }
            ImageItem imageItem = (ImageItem)albumCell.getItem(1);
            Image image = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
            if (image != null) {
                imageItem.setImage(image);
            }
        }
    }

    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    public final void onHide() {
    }

    /**
     * When items is null, itemCount stays 0 and addMoreEntry adds no rows.
     */
    public RepostListScreen(String userId, String displayName, Vector items) {
        this.userId = userId;
        this.displayName = displayName;
        this.items = items;
        if (this.items != null) {
            this.itemCount = this.items.size();
        }
        this.initUi();
    }

    public RepostListScreen() {
        this.userId = "20521126";
        this.displayName = "20521126";
        this.initUi();
    }

    /**
     * Builds the title, command bar and list, then adds the initial rows. The list fills the
     * height between title and bar: a 320-pixel screen with a 40-pixel title and a 30-pixel bar
     * gives 250 pixels.
     */
    private void initUi() {
        this.titleBar = new TitleBar(111, this, "/TitleBar.png");
        this.addItem(this.titleBar);
        this.titleBar.setEnabled(true);
        // With no user given, the list shows the logged-in user's own reposts, titled with a fixed
        // name for the current user.
        if (this.userId == "") {
            this.userId = AppSettings.getInstance().getUid();
            this.displayName = "我";
        }
        int titleHeight = this.titleBar.getBounds().getHeight();
        int labelWidth = this.titleBar.getBounds().getWidth() - 2;
        TextLabel textLabel = new TextLabel(-1, this, 0, 0, labelWidth, titleHeight, new StringBuffer(String.valueOf(this.displayName)).append("的转帖列表").toString(), 16777215, 1);
        textLabel.setEnabled(true);
        this.titleBar.addChild(textLabel);
        this.menuBar = new CommandBar(121, this);
        this.menuBar.setEnabled(true);
        this.addItem(this.menuBar);
        this.selectButton = new CommandAreaItem(122, this, "选择");
        this.selectButton.setCallback(this);
        this.backButton = new CommandAreaItem(123, this, "返回");
        this.backButton.setCallback(this);
        this.menuBar.setLeftButton(this.selectButton);
        this.selectButton.setEnabled(true);
        this.menuBar.setRightButton(this.backButton);
        this.backButton.setEnabled(true);
        this.initLeftCommand();
        this.initRightCommand();
        titleHeight = this.titleBar.getBounds().getHeight();
        int menuHeight = this.menuBar.getBounds().getHeight();
        int listWidth = BaseScreen.getScreenWidth();
        int listHeight = BaseScreen.getScreenHeight() - titleHeight - menuHeight;
        this.repostList = new ScrollList(141, this, 0, titleHeight, listWidth, listHeight);
        if (this.repostList != null) {
            this.addItem(this.repostList);
            this.repostList.setListener(this);
        }
        this.addMoreEntry();
        BaseScreen.repaintScreen();
    }

    /**
     * Merges the page into repostData, then adds one row per item. The selected index from before
     * the append is kept, or 0 when nothing was selected or the list was empty, and that row gets
     * focus and is scrolled into view afterwards.
     */
    private void appendReposts(DiaryListModel diaryListModel) {
        if (diaryListModel != null) {
            diaryListModel.loadItems();
            if (this.repostData == null) {
                this.repostData = new DiaryListModel();
            }
            this.repostData.append(diaryListModel);
            Vector vector = diaryListModel.getItems();
            if (!vector.isEmpty()) {
                int focusIndex = 0;
                if (this.repostList.getItemCount() > 0) {
                    focusIndex = this.repostList.getSelectedIndex();
                    if (focusIndex == -1) {
                        focusIndex = 0;
                    }
                    // drop the trailing "more" entry before appending
                    ScrollList scrollList = this.repostList;
                    Widget lastItem;
                    // Only a last row with id 131, the "more" row, is removed, so the
                    // other-reposts row stays and the new rows follow it.
                    if (scrollList != null && (lastItem = scrollList.getItem(scrollList.getItemCount() - 1)) != null && 131 == lastItem.getId()) {
                        scrollList.removeItem(scrollList.getItemCount() - 1, true);
                    }
                }
                Image arrow = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
                Image selectedArrow = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
                for (int i = 0; i < vector.size(); ++i) {
                    ProfileData profileData = (ProfileData)vector.elementAt(i);
                    AlbumCell albumCell = new AlbumCell(i + 142, this, this.repostList.getBounds().getWidth(), true);
                    albumCell.setTag(profileData);
                    // Each row reserves four ids from 1102 upward and the arrow takes the fourth:
                    // for i = 2 the arrow id is 1102 + 8 + 3 = 1113.
                    int rowIdBase = 1102 + (i << 2);
                    // Leaves room for the left inset and the arrow: a 240-pixel cell gives a
                    // 219-pixel board.
                    int boardWidth = albumCell.getBounds().getWidth() - 5 - 3 - 7 - 6;
                    MessageBoard messageBoard = new MessageBoard(-1, this, 5, 6, boardWidth, 1000);
                    messageBoard.setPadding(8);
                    messageBoard.setGap(0);
                    messageBoard.addTruncatedText(profileData.title, 1);
                    messageBoard.relayout();
                    albumCell.addItem(messageBoard);
                    // The arrow sits 13 pixels in from the right screen edge and takes its size
                    // from the plain image, so that image must have loaded.
                    ImageItem imageItem = new ImageItem(rowIdBase + 3, this, BaseScreen.getScreenWidth() - 6 - 7, 10, arrow.getWidth(), arrow.getHeight(), false, false);
                    // The first row of each page starts with the highlighted arrow.
                    imageItem.setImage(i == 0 ? selectedArrow : arrow);
                    albumCell.addItem(imageItem);
                    this.repostList.appendItem(albumCell);
                }
                // A page of 20 or more is treated as having more to load; a shorter page ends the
                // list with no button.
                if (vector.size() >= 20) {
                    AlbumCell moreCell = new AlbumCell(131, this, this.repostList.getBounds().getWidth(), false);
                    Button button = new Button(132, this, 9, 9, this.repostList.getBounds().getWidth() - 18, "查看更多", 0, 2);
                    button.setListener(this);
                    moreCell.addChild(button);
                    this.repostList.appendItem(moreCell);
                    // The row is 18 pixels taller than the button, which matches the 9-pixel inset
                    // on each side.
                    moreCell.getBounds().setHeight(button.getBounds().getHeight() + 18);
                }
                this.repostList.getItem(focusIndex).requestFocus();
                this.repostList.getItem(focusIndex).scrollIntoView();
            }
        }
        BaseScreen.repaintScreen();
    }

    /**
     * Runs only when the list is still empty and there is at least one constructor entry. Each
     * TimedText becomes a tagged row built like the rows in appendReposts, and an untagged row
     * with the display name and the "other reposts" suffix follows.
     */
    private void addMoreEntry() {
        Image arrow = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
        Image selectedArrow = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
        // With a 14-pixel font the row is 30 pixels high.
        int rowHeight = RepostListScreen.fontHeight + 16;
        if (this.repostList.getItemCount() == 0 && this.items != null && this.itemCount > 0) {
            for (int i = 0; i < this.itemCount; ++i) {
                TimedText timedText = (TimedText)this.items.elementAt(i);
                ProfileData profileData = new ProfileData();
                // Appending to an empty StringBuffer turns the id into a String.
                profileData.id = new StringBuffer().append(timedText.id).toString();
                profileData.title = timedText.title;
                AlbumCell albumCell = new AlbumCell(i + 142, this, this.repostList.getBounds().getWidth(), true);
                albumCell.setTag(profileData);
                int rowIdBase = 1102 + (i << 2);
                int boardWidth = albumCell.getBounds().getWidth() - 5 - 3 - 7 - 6;
                MessageBoard messageBoard = new MessageBoard(-1, this, 5, 6, boardWidth, 1000);
                messageBoard.setPadding(8);
                messageBoard.setGap(0);
                messageBoard.addTruncatedText(profileData.title, 1);
                messageBoard.relayout();
                albumCell.addItem(messageBoard);
                ImageItem imageItem = new ImageItem(rowIdBase + 3, this, BaseScreen.getScreenWidth() - 6 - 7, 10, arrow.getWidth(), arrow.getHeight(), false, false);
                imageItem.setImage(i == 0 ? selectedArrow : arrow);
                albumCell.addItem(imageItem);
                this.repostList.appendItem(albumCell);
            }
            // Id 142 + itemCount comes right after the last entry row, so it is inside the focus
            // range, but with no tag the handlers skip it.
            AlbumCell albumCell = new AlbumCell(142 + this.itemCount, this, this.repostList.getBounds().getWidth(), true);
            Font font = TextUtil.getNormalFont();
            String suffix = "的其他转帖";
            // The name is cut to the width left after 10 pixels and the suffix, so the suffix
            // always shows in full: a 240-pixel cell and a 60-pixel suffix leave 170 pixels for
            // the name.
            int nameWidth = albumCell.getBounds().getWidth() - 10 - TextUtil.getNormalFont().stringWidth(suffix);
            String label = TextUtil.truncateWithEllipsis(this.displayName, TextUtil.getNormalFont(), nameWidth);
            label = new StringBuffer(String.valueOf(label)).append(suffix).toString();
            int labelWidth = font.stringWidth(label);
            TextLabel textLabel = new TextLabel(-1, this, 5, 0, labelWidth, rowHeight, "", 0, 0);
            textLabel.setFont(font);
            textLabel.setText(label);
            albumCell.addItem(textLabel);
            this.repostList.appendItem(albumCell);
        }
    }

    /**
     * Network errors leave the list as it is.
     */
    public final void onNetError(NetRequest netRequest) {
    }

    /**
     * Always returns 0. Both codes parse the page into the attached DiaryListModel and stop when
     * checkSessionError returns false.
     */
    public final int onNetResponse(NetRequest netRequest) {
        if (null == netRequest || null == netRequest.client || null == netRequest.data) {
            return 0;
        }
        if (netRequest.requestCode == 1000) {
            DiaryListModel diaryListModel = (DiaryListModel)netRequest.client;
            diaryListModel.parse(netRequest.data);
            if (!this.checkSessionError(netRequest.client)) {
                return 0;
            }
            // A first page restarts the merged data. The list is reset only when it has more rows
            // than the constructor entries plus the other-reposts row: with itemCount 3, a list of
            // 4 rows is kept and one of 5 or more is reset.
            this.repostData = new DiaryListModel();
            if (this.repostList.getItemCount() > 0 && this.repostList.getItemCount() > this.itemCount + 1) {
                this.repostList.reset();
            }
            if (1 == diaryListModel.getRet()) {
                this.appendReposts(diaryListModel);
            }
        }
        if (netRequest.requestCode == 10001) {
            DiaryListModel diaryListModel = (DiaryListModel)netRequest.client;
            diaryListModel.parse(netRequest.data);
            if (!this.checkSessionError(netRequest.client)) {
                return 0;
            }
            if (1 == diaryListModel.getRet()) {
                this.appendReposts(diaryListModel);
            }
        }
        return 0;
    }

    /**
     * Result id 2 starts the first network load. It continues after the last constructor entry, or
     * starts from "" when there are none.
     */
    public final void onResult(int id, int resultCode, Event event) {
        super.onResult(id, resultCode, event);
        if (2 == id) {
            String lastId = "";
            if (this.itemCount > 0) {
                TimedText timedText = (TimedText)this.items.lastElement();
                lastId = new StringBuffer().append(timedText.id).toString();
            }
            AppSettings appSettings = AppSettings.getInstance();
            if (this.userId == "") {
                this.userId = appSettings.getUid();
            }
            NetRequest netRequest = new NetRequest(this);
            netRequest.requestMethod = 0;
            netRequest.client = new DiaryListModel();
            netRequest.requestCode = 1000;
            netRequest.url = KaixinApi.getRepasteUrl(appSettings.getUid(), appSettings.getVerify(), this.userId, lastId, -1, -1, -1);
            this.showCancelPopup(netRequest, this.menuBar, "正在载入...");
        }
    }
}
