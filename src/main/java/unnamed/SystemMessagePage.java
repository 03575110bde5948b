/*
 * Shows three tabs of system messages (types 1, 2 and 3), each tab backed by a PendingRequest that
 * holds its ScrollList, its empty-state label, its paging cursor and its firstPage flag. Selecting
 * a tab, pressing refresh or pressing the "more" button calls requestList, and the list reply
 * comes back in onNetResponse. There, parsed FeedItem offsets become rows: type 1 rows are built
 * from MessageRecord, and type 2 and 3 rows are built from DocumentContext through fillNews,
 * addTextSegments, addCounts and the thumbnail helpers. Selecting a row makes onSelected attach
 * operator buttons, whose ids onEvent dispatches to compose, comment, image, home-page or
 * friend-reply actions. A friend reply returns through onFriendResponse, which updates the row
 * saved in answeredRow. Only the latest list request is kept in pendingRequest, and tab titles are
 * refreshed from the midlet's counts.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SystemMessagePage extends BaseScreen implements ContentListener, NetListener, ActionListener, CountsListener {

    /**
     * Holds the three tabs; each tab's data object is the PendingRequest built in addTab, and
     * every handler finds the current tab's state through getSelectedItem().getData().
     */
    private TabBar tabBar = null;
    /**
     * Height of the tab strip, read from tabBar once it exists; addTab offsets each panel by it,
     * so it must be set before the first addTab call.
     */
    private int barHeight = 0;

    private int boardHeight;

    /**
     * Height of the command bar; it is subtracted from the screen height to size the tab bar and
     * panels, and the popup menu is placed just above it.
     */
    private final int bottomHeight;

    /**
     * Back and option form the normal command pair; setCommandSet(true) restores them.
     */
    private CommandAreaItem backButton = null;
    private CommandAreaItem optionButton = null;

    /**
     * Select and cancel form the pair shown while the popup menu or a row's operator buttons are
     * active; setCommandSet(false) swaps them in.
     */
    private CommandAreaItem selectButton = null;
    private CommandAreaItem cancelButton = null;

    /**
     * Created on the first option press and kept afterwards; later presses just enable it again.
     */
    private RowList popupMenu = null;
    
    /**
     * Row whose operator buttons are currently shown; onSelected sets it and onStart clears it.
     * Any onEvent case that ends in break collapses this row after the switch.
     */
    private PagedListPanel selectedRow = null;
    
    /**
     * Becomes true after the first successful list reply, and changes the second argument that the
     * back command passes to dismiss.
     */
    private boolean loaded = false;

    /**
     * The list request most recently issued; onTabSelected and requestList cancel it before
     * another one takes its place.
     */
    private NetRequest pendingRequest = null;

    /**
     * Builds the command bar first because its height decides the tab bar size. It then creates
     * the tabs, computes boardHeight and registers for count updates, which onRelease undoes.
     */
    public SystemMessagePage() {

        menuBar = new CommandBar(111, this);
        addItem(menuBar);

        backButton = new CommandAreaItem(112, this, "返回");
        // Each button reports to onEvent, which tells them apart by the id given here (112 to
        // 115).
        backButton.setCallback(this);

        optionButton = new CommandAreaItem(113, this, "选项");
        optionButton.setCallback(this);

        selectButton = new CommandAreaItem(114, this, "选择");
        selectButton.setCallback(this);

        cancelButton = new CommandAreaItem(115, this, "取消");
        cancelButton.setCallback(this);
        
        // Select and cancel stay disabled until a popup or an expanded row needs them.
        selectButton.setEnabled(false);
        cancelButton.setEnabled(false);

        // Same arrangement as setCommandSet(true), which is the normal state.
        menuBar.setLeftButton(optionButton);
        menuBar.setRightButton(backButton);

        bottomHeight = menuBar.getBounds().getHeight();

        // The tab bar fills the screen above the command bar; its bounds are reused below to
        // derive boardHeight.
        tabBar = new TabBar(-1, this, 0, 0, getScreenWidth(), getScreenHeight() - bottomHeight, "/Message/msg_notify.png");
        addItem(tabBar);
        tabBar.setListener(this);
        barHeight = tabBar.getBarHeight();
        
        // Tabs are added in type order, so tab index i holds type i + 1; updateTabTitles relies on
        // indexes 0 to 2 being notice, mention and repost.
        addTab(1);
        addTab(2);
		addTab(3);

		// Selecting the first tab is expected to raise onTabSelected, which loads its first page.
		tabBar.selectItem(0);

        // The back icon is loaded only for its height, which is subtracted from the board height.
        Image image = ImageLoader.loadImage("/OperatorBar/Back.png", 0, 0, true);
        // boardHeight is the tab bar height minus the strip and the back icon.
        // Message boards use it as their height, and a third of it caps the text of type 2 and 3
        // rows.
        int availableHeight =  tabBar.getBounds().getHeight() - barHeight - image.getHeight();
        boardHeight = availableHeight;

        initLeftCommand();
        initRightCommand();

        // Pairs with removeCountsListener in onRelease; while registered, setCounts refreshes the
        // tab titles.
        KXMidlet midlet = KXMidlet.getInstance();
        midlet.addCountsListener(this);
    }

    /**
     * Builds one tab: a ScrollList inside an ItemList panel placed under the strip, plus a
     * centered empty-message label. A PendingRequest bundles the type, list and label, and the
     * Renderer carries it as the tab's data.
     */
    private void addTab(int type) {
        // The panel fills the space between the tab strip and the command bar.
        int panelHeight = getScreenHeight() - barHeight - bottomHeight;
        ScrollList list = new ScrollList(-1, this, 0, 0, getScreenWidth(), panelHeight);

        // Row activation and selection events from this list come back to this page
        // (onItemActivated, onSelected).
        list.setListener(this);

        ItemList panel = new ItemList(-1, this, 0, barHeight, getScreenWidth(), panelHeight,
                                      15725043, null, false, false);

        int row = panel.addRow();
        panel.addItemToRow(row, list);

        String infoText = "目前没有系统消息";

        // Centers one text line vertically in the panel: with a 320 screen, a 30 strip, a 40 bar
        // and a 16 line, the remaining height is 234 and startY is 117.
        int lineHeight = TextUtil.getNormalFont().getHeight();
        int remainHeight = getScreenHeight() - barHeight - bottomHeight - lineHeight;
        int startY = remainHeight / 2;

        TextLabel infoLabel = new TextLabel(-1, this, 0, startY, getScreenWidth(), lineHeight, infoText,
                                            10066329, 1);

        panel.addItem(infoLabel);

        // The label stays hidden until a reply reports a total of zero or leaves the list with no
        // rows.
        infoLabel.setEnabled(false);

        String title = "";
        PendingRequest state = new PendingRequest(this);
        state.type = type;
        state.list = list;
        state.emptyLabel = infoLabel;

        // Types other than 1 to 3 keep an empty title.
        switch (type) {
        case 1:
            title = "通知";
            break;
        case 2:
            title = "@提到我";
            break;
        case 3:
            title = "转发";
            break;
        default:
            break;
        }

        // The state object becomes the tab's data, which is how onTabSelected, requestList and
        // onNetResponse reach it later.
        Renderer tab = new Renderer(state, panel, title);

        tabBar.addItem(tab);
    }

    /**
     * Cancels any outstanding list request, loads the new tab if it still needs its first page,
     * then refreshes the other tabs' titles.
     */
    public final void onTabSelected(TabBar tabBar, Renderer tab) {
        // The old request must be cancelled, because onNetResponse builds rows into whichever tab
        // is selected when a reply arrives, not the tab that asked for it.
        if (pendingRequest != null) {
            RequestQueue.getInstance().cancel(pendingRequest);
            pendingRequest = null;
            repaintScreen();
        }

        PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();

        // Loads only when the tab's firstPage flag says it still needs a first page. A successful
        // response clears the flag, so returning to the tab reuses its rows.
        if (state.firstPage) {
            loadPage(state.type, 0);
            state.firstPage = true;
        }
        // The tab just selected is left alone by updateTabTitles, so only the other tabs' titles
        // change here.
        updateTabTitles();
    }

    /**
     * Copies the feed record at offset from the parsed list into news. Image lists end where
     * getIntValue returns a negative offset.
     */
    private static void fillNews(DocumentContext news, FeedItem list, int offset) {

        // news.type is the record type code later passed into the comment screen.
        news.type = 1018;

        news.id = list.getId(offset);
        news.ctime = list.getCtime(offset);
        news.summary = list.getIntro(offset);
        news.location = list.getLocation(offset);
        news.tnum = list.getTnum(offset);
        news.commentCount = list.getCnum(offset);

        // images is an offset into the parsed data; a negative value means the record has no image
        // list.
        int images = list.getImages(offset);

        if (images >= 0) {
            // Walks the image list from index 0 and stops at the first negative entry: entries a,
            // b, -1 add two images.
            int image = list.getIntValue(images, 0);
            int index = 1;

            while (image >= 0) {
                KaixinApi picture = news.newImage();
                picture.thumbnail = list.getThumbnail(image);
                picture.large = list.getLarge(image);
                news.addImage(picture);

                image = list.getIntValue(images, index++);
            }
        }

        // Offset of a nested record, which is the forwarded original when one is present.
        int sub = list.getSubInfo(offset);

        // A positive sub-offset means a nested record is present; its text goes into
        // news.source.
        if (sub > 0) {
            // createSource must run first, because the lines below write into news.source.
            news.createSource();

            news.source.summary = list.getIntro(sub);
            news.source.location = list.getLocation(sub);
            list.getId(sub);

            // Same negative-terminated walk, this time filling the nested record's images.
            images = list.getImages(sub);

            if (images >= 0) {
                int image = list.getIntValue(images, 0);
                int index = 1;

                while (image >= 0) {
                    KaixinApi picture = news.source.newImage();
                    picture.thumbnail = list.getThumbnail(image);
                    picture.large = list.getLarge(image);
                    news.source.addImage(picture);

                    image = list.getIntValue(images, index++);
                }
            }
        }
    }

    /**
     * Places up to three 45x35 thumbnails under the board's current bottom, left to right.
     * Nested-record images go into the board's section 3 through addButton, while the record's own
     * images are added to the row's content instead.
     */
    private void addNewsContent(DocumentContext news, MessageBoard content, PagedListPanel row) {

        // Relayout first so that getBottom includes the text already added; the thumbnails start
        // at that bottom.
        content.relayout();

        int x = content.getBounds().getX();
        int y = content.getBounds().getBottom();

        if (news.source != null && news.source.images != null) {
            int size = news.source.images.size();

            // Null entries are skipped without counting, so three thumbnails may come from more
            // than three entries. The method returns as soon as three have been added.
            for (int i = 0, count = 0; i < size; i++) {
                if (count >= 3) {
                    return;
                }

                KaixinApi info = (KaixinApi) news.source.images.elementAt(i);

                if (info != null) {
                    ImageItem image = new ImageItem(-1, this, x, y, 45, 35, true, true);

                    // The last argument matches the request code handled in onNetResponse, where
                    // the fetched bytes are scaled into this ImageItem.
                    loadItemImage(this, image, info.thumbnail, (byte) 2, 22);

                    content.addButton(image, 3);

                    // Each thumbnail moves x by its width plus a 7-pixel gap: starting at 29, a
                    // 45-wide item puts the next one at 81 and the third at 133.
                    x += image.getBounds().getWidth() + 7;
                    count++;
                }
            }
        }

        else if (news.images != null) {
            int size = news.images.size();

            // The same three-item cap, kept here by the loop condition instead of an early return.
            for (int i = 0, count = 0; i < size && count < 3; i++) {
                KaixinApi info = (KaixinApi) news.images.elementAt(i);

                if (info != null) {
                    ImageItem image = new ImageItem(-1, this, x, y, 45, 35, true, true);

                    loadItemImage(this, image, info.thumbnail, (byte) 2, 22);

                    row.addContentItem(image);

                    x += image.getBounds().getWidth() + 7;
                    count++;
                }
            }
        }
    }

    /**
     * Decides between real thumbnails and a single placeholder icon, per the thumbnails option.
     */
    private void addNewsThumbnail(DocumentContext news, MessageBoard content, PagedListPanel row) {

        AppSettings settings = AppSettings.getInstance();
        boolean autoLoad = settings.isOptionThumbnails();

        // With the thumbnails option on, real thumbnails are added; otherwise a single placeholder
        // icon goes into section 3 for nested images or section 2 for own images.
        if (autoLoad) {
            addNewsContent(news, content, row);
        }

        else if (news.source != null && news.source.images != null) {
            // Relayout before adding so that the placeholder lands after the text already on the
            // board.
            content.relayout();
            content.addImage(ImageLoader.loadImage("/News/Thumbnail.png", 0, 0, true), 3);
        }

        else if (news.images != null) {
            content.relayout();
            content.addImage(ImageLoader.loadImage("/News/Thumbnail.png", 0, 0, true), 2);
        }
    }

    /**
     * Adds an author to news.users, keyed by user id, unless it is the logged-in user or is
     * already there. The order of users sets the command ids 141 and up in onSelected.
     */
    private static void addAuthor(DocumentContext news, long uid, String name) {
        AppSettings settings = AppSettings.getInstance();
        String userID = settings.getUid();

        // The stored uid is parsed as an integer, so a uid that is not numeric throws
        // NumberFormatException here.
        if (uid == Integer.parseInt(userID)) {
            return;
        }

        // Linear scan by uid; a repeated mention of the same user adds nothing.
        boolean dup = false;

        if (news.users != null) {
            int size = news.users.size();

            for (int i = 0; i < size; i++) {
                StampedText author = (StampedText) news.users.elementAt(i);

                if (uid == author.uid) {
                    dup = true;
                    break;
                }
            }
        }

        if (!dup) {
            // Appended at the end, so index 0 is the first non-self author added; the repost,
            // comment and view-comment actions all use that entry.
            StampedText author = news.newUser();

            author.name = name;
            author.uid = uid;

            news.addUser(author);
        }
    }

    /**
     * Parses the nested record's text into section 3 and the record's own text into section 1,
     * segment by segment. Kind -101 passes entry.value as addText's second argument, -102 shows a
     * location icon and hint, and 0 or -1 are user mentions recorded through addAuthor.
     */
    private void addTextSegments(MessageBoard content, DocumentContext news) {
        if (news.source != null) {
            // The location is appended to the summary, so a location segment comes out of the same
            // parse.
            String intro = news.source.summary + news.source.location;
            Vector split = FeedItem.parseEntries(intro);

            if (split != null) {
                for (int i = 0; i < split.size(); i++) {
                    TextSegment entry = (TextSegment) split.elementAt(i);

                    String text = entry.text;
                    // text joins the segment and its suffix; the mention branch below instead adds
                    // entry.text and entry.suffix separately.
                    text = text.concat(entry.suffix);

                    if (entry.kind == -101) {
                        content.addText(text, (int) entry.value, 3);
                    }

                    else if (entry.kind == -102) {
                        Image image = ImageLoader.loadImage("/location.png", 0, 0, true);
                        content.addBreak(3);
                        content.addScaledImage(image, 3);
                        content.addSeparator((byte) 5, 3);
                        content.addHint(text, 3);
                    }

                    else {
                        if (entry.kind == 0 || entry.kind == -1) {
                            // Recording each mention lets onSelected add a home-page button for
                            // that user.
                            addAuthor(news, entry.value, entry.text);
                        }

                        content.addText(entry.text, 5729173, 3);

                        // Kind -1 mentions also get a star icon and a small separator after the
                        // name.
                        if (-1 == entry.kind) {
                            content.addScaledImage(ImageLoader.loadImage("/News/Star.png", 0, 0, true), 3);
                            content.addSeparator((byte) 5, 3);
                        }

                        if (entry.suffix != null && entry.suffix.length() > 0) {
                            content.addText(entry.suffix, 5729173, 3);
                        }
                    }
                }
            }
        }

        String intro = news.summary + news.location;
        Vector split = FeedItem.parseEntries(intro);

        for (int i = 0; i < split.size(); i++) {
            TextSegment entry = (TextSegment) split.elementAt(i);

            String text = entry.text;
            text = text.concat(entry.suffix);

            if (entry.kind == -101) {
                content.addText(text, (int) entry.value, 1);
            }

            else {
                content.setFaceSet(2);

                // Mentions in the record's own text are shown and recorded as authors the same way
                // as mentions in the nested text.
                if (entry.kind == 0 || entry.kind == -1) {
                    addAuthor(news, entry.value, entry.text);
                    content.addText(entry.text, 5729173, 1);

                    if (-1 == entry.kind) {
                        content.addScaledImage(ImageLoader.loadImage("/News/Star.png", 0, 0, true), 1);
                        content.addSeparator((byte) 5, 1);
                    }

                    if (entry.suffix != null && entry.suffix.length() > 0) {
                        // The suffix after a mention gets 0 as its second argument, as plain text
                        // does in the final branch, while the name itself gets 5729173.
                        content.addText(entry.suffix, 0, 1);
                    }
                }

                else if (entry.kind == -102) {
                    Image image = ImageLoader.loadImage("/location.png", 0, 0, true);
                    content.addBreak(1);
                    content.addScaledImage(image, 1);
                    content.addSeparator((byte) 5, 1);
                    content.addHint(text, 1);
                }

                else {
                    content.addText(text, 0, 1);
                }
            }
        }
    }

    /**
     * Adds the repost and comment counts to section 2, each as an icon, a 3-wide separator and the
     * number, and ends with a break. Values above 99 show "99+": 150 gives "99+" and 42 gives
     * "42".
     */
    private static void addCounts(MessageBoard content, int repasteCount, int commentCount) {
        Image repaste = ImageLoader.loadImage("/News/Icon_Repaste.png", 0, 0, true);
        Image comment = ImageLoader.loadImage("/News/Icon_Comment.png", 0, 0, true);

        content.addScaledImage(repaste, 2);
        content.addSeparator((byte) 3, 2);
        content.addText(repasteCount > 99 ? "99+" : repasteCount + "", 5729173, 2);

        content.addSeparator((byte) 15, 2);

        content.addScaledImage(comment, 2);
        content.addSeparator((byte) 3, 2);
        content.addText(commentCount > 99 ? "99+" : commentCount + "", 5729173, 2);

        content.addBreak(2);
    }

    /**
     * Every page request asks for 20 items; only the automatic retry in onNetResponse asks for a
     * larger size.
     */
    private void loadPage(int type, int startID) {
        requestList(type, startID, 20);
    }

    /**
     * Builds the list URL from the stored uid and verify string, attaches the selected tab's state
     * and issues the request. n is sent only for a non-negative size and before only for a
     * positive cursor, so type 2 at start 0 with size 20 sends n=20 and type=2 with no before.
     */
    private void requestList(int type, int startID, int pageSize) {
        AppSettings settings = AppSettings.getInstance();

        NetRequest request = new NetRequest(this);

        request.requestMethod = 0;
        request.client = new FeedItem();
        // The tab state goes with the request so that the reply can be matched to the tab that
        // asked for it.
        request.attachment = tabBar.getSelectedItem().getData();
        request.requestCode = 405;

        String ssid = settings.getUid();
        String verify = settings.getVerify();

        // no URL without a logged-in user
        String url;
        if (ssid != null && verify != null && ssid.length() > 0 && verify.length() > 0) {
            StringBuffer buffer = new StringBuffer("http://api.example");
            buffer.append("/capi/rest.php?method=message.getSysList");
            buffer.append("&uid=").append(ssid);
            buffer.append("&verify=").append(verify);
            if (pageSize >= 0) {
                buffer.append("&n=").append(pageSize);
            }
            if (startID > 0) {
                buffer.append("&before=").append(startID);
            }
            buffer.append("&type=").append(type);
            buffer.append("&format=").append(1);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
        } else {
            url = null;
        }

        request.url = url;

        // Any earlier list request is cancelled before this one replaces it in pendingRequest, so
        // at most one list request is kept outstanding.
        if (pendingRequest != null) {
            RequestQueue.getInstance().cancel(pendingRequest);
            repaintScreen();
        }

        pendingRequest = request;
        showCancelPopup(request, menuBar, "正在载入");
    }

    /**
     * Routes replies by request code: 405 is a list page, 22 is a thumbnail, and 409 and 410 are
     * friend-request answers. Every path returns 0.
     */
    public final int onNetResponse(NetRequest request) {

        if (request.requestCode == 405) {
            FeedItem list = (FeedItem) request.client;
            // The reply must be parsed before checkSessionError and getRet can read it; a session
            // error ends handling here.
            list.parse(request.data);

            if (!checkSessionError(request.client)) {
                return 0;
            }

            // A ret of 1 marks success; any other value shows the failure message in the else
            // branch.
            if (1 == list.getRet()) {
                PendingRequest tabState = (PendingRequest) tabBar.getSelectedItem().getData();

                if (request.attachment != tabState) {
                    showMessage(4, "获取数据失败!");
                }

                // On a first page, the counter and the rows are reset, so a refresh replaces the
                // list instead of appending to it.
                if (tabState.firstPage) {
                    tabState.requestedCount = 0;
                    tabState.list.reset();
                }

                int type = tabState.type;

                PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();
                ScrollList target = state.list;

                // The old "more" row is taken out first, so that after new rows are appended a
                // fresh one can go at the bottom.
                if (state.moreRow != null) {
                    int index = target.indexOf(state.moreRow);
                    target.removeItem(index, true);
                    state.moreRow = null;
                }

                // Any expanded row is collapsed before the list changes under it.
                if (selectedRow != null) {
                    selectedRow.collapse();
                }

                BinaryResource records = list.getRecords();
                // total and n are read from record 0, with -1 when they are absent; headOffset is
                // the offset of the data array, negative when it is missing.
                int total = records.getIntByKey(0, "total", -1);
                int listSize = records.getIntByKey(0, "n", -1);

                int headOffset = records.findValueOffset(0, "data");

                boolean hasMore;

                // A total of zero or less clears any rows and shows the empty label.
                if (total <= 0) {
                    if (target.getItemCount() > 0) {
                        target.reset();
                    }

                    tabState.emptyLabel.setEnabled(true);
                    hasMore = false;
                }

                else if (headOffset < 0 || listSize < 0) {
                    hasMore = false;
                }

                else {
                    tabState.emptyLabel.setEnabled(false);

                    switch (type) {
                    case 1:
                        // Type 1 rows: walks the data array from index 0 until getIntValue returns
                        // a negative offset, building one row per entry.
                        int item = list.getIntValue(headOffset, 0);
                        int index = 1;

                        while (item >= 0) {
                            PagedListPanel row = new PagedListPanel(-1, this, target.getBounds().getWidth());
                            // The MessageRecord becomes the row's tag, which onSelected and
                            // onEvent read back for its type, result, name and ids.
                            MessageRecord message = new MessageRecord(this, list, item);

                            row.setTag(message);

                            Image image = ImageLoader.loadImage("/Message/default_system_msg.png", 0, 0, true);
                            ImageItem typeIcon = new ImageItem(-1, this, 7, 8, image.getWidth(), image.getHeight(), false, false);
                            typeIcon.setImage(image);
                            row.addItem(typeIcon);

                            // The type label and the time label share one box to the right of the
                            // icon; the body starts 16 pixels below the icon's height, so a
                            // 14-pixel icon puts it at y 30.
                            TextLabel typeLabel = new TextLabel(-1, this, 29, 0, 200, typeIcon.getBounds().getHeight() + 8 + 8, message.msgType, 0, 0);
                            row.addItem(typeLabel);

                            TextLabel timeLabel = new TextLabel(-1, this, 29, 0, 200, typeIcon.getBounds().getHeight() + 8 + 8, MessageCenter.formatTime(message.createTime), 10066329, 2);
                            row.addItem(timeLabel);

                            // Friend-request rows get an avatar header and have their text split
                            // into a name line, a detail and an optional quoted hint.
                            if (message.msgType.equals("好友请求")) {
                                ImageItem friendLogo = new ImageItem(-1, this, 7, typeIcon.getBounds().getHeight() + 8 + 8, 42, 42, true, false);
                                row.setHeader(friendLogo);

                                // The board starts 7 pixels right of the 42-wide avatar at x 7; on
                                // a 240-wide row that leaves 240 - 56 - 8 = 176 for the content.
                                int friendLogoEnd = friendLogo.getBounds().getRight() + 7;

                                if (message.friendLogo.length() > 0) {
                                    loadItemImage(this, friendLogo, message.friendLogo, (byte) 2, 22);
                                }

                                int contentWidth = row.getBounds().getWidth() - friendLogoEnd - 8;

                                MessageBoard content = new MessageBoard(-1, this, friendLogoEnd, typeIcon.getBounds().getHeight() + 8 + 8, contentWidth, boardHeight);
                                content.setFaceSet(1);

                                int offsetBegin = 0;
                                int offsetEnd = 0;

                                String textValue = message.content;

                                // This expects the content to begin with realName: the name is
                                // shown as its own line and that many characters are cut from the
                                // front.
                                if (message.realName.length() > 0) {
                                    content.addLine(TextUtil.abbreviate(message.realName), 1);
                                    textValue = textValue.substring(message.realName.length());
                                }

                                // Everything from "你已" onward is dropped; a match at index 0 or no
                                // match keeps the whole text.
                                offsetEnd = textValue.indexOf("你已");

                                if (offsetEnd > 0) {
                                    textValue = textValue.substring(0, offsetEnd);
                                }

                                // Text before the opening quote becomes the detail and the quoted
                                // part becomes a hint after a break; with no quote, or a quote at
                                // index 0, the whole text is the detail.
                                offsetBegin = textValue.indexOf("“");

                                if (offsetBegin > 0) {
                                    content.addDetail(textValue.substring(0, offsetBegin), 1);
                                    content.addBreak(1);
                                    content.addHint(textValue.substring(offsetBegin, textValue.length()), 1);
                                }

                                else {
                                    content.addDetail(textValue, 1);
                                }

                                content.relayout();
                                row.setSummary(content);

                                int summaryBottom = content.getBounds().getBottom();
                                int logoBottom = friendLogo.getBounds().getBottom();
                                // The status icon goes 3 pixels below the lower of the text and
                                // the avatar: a summary bottom of 90 and an avatar bottom of 72
                                // put it at y 93.
                                int bodyEnd = summaryBottom > logoBottom ? summaryBottom : logoBottom;

                                // Only answered requests (1 or 3) get an icon here; a result of 0
                                // instead gets accept and ignore buttons in onSelected.
                                if (message.result == 1 || message.result == 3) {
                                    Image resultImage = null;

                                    if (message.result == 1) {//已同意
                                        resultImage = ImageLoader.loadImage("/Message/agree.png", 0, 0, true);
                                    }

                                    else {//已忽略
                                        resultImage = ImageLoader.loadImage("/Message/reject.png", 0, 0, true);
                                    }

                                    ImageItem resultIcon = new ImageItem(-1, this, 7, bodyEnd + 3, resultImage.getWidth(), resultImage.getHeight(), false, false);

                                    resultIcon.setImage(resultImage);

                                    row.getContent().addItem(resultIcon);

                                    // The content and the row grow to 8 pixels below the icon, so
                                    // the list leaves room for it.
                                    row.getContent().getBounds().setHeight(8 + resultIcon.getBounds().getBottom());
                                    row.getBounds().setHeight(8 + resultIcon.getBounds().getBottom());
                                }
                            }

                            else {
                                // Other notices use a board aligned with the type label at x 29.
                                int contentWidth = row.getBounds().getWidth() - 29 - 8;

                                MessageBoard content = new MessageBoard(-1, this, 29, typeIcon.getBounds().getHeight() + 8 + 8, contentWidth, boardHeight);
                                content.setFaceSet(1);

                                int offset = 0;
                                String textValue = message.content;

                                if (message.realName.length() > 0) {
                                    // Text before the name becomes a detail in section 0, the name
                                    // a line, and the rest a detail: "Hi Bob, welcome" with
                                    // realName "Bob" gives "Hi ", "Bob" and ", welcome".
                                    offset = textValue.indexOf(message.realName);

                                    if (offset > 0) {
                                        content.addDetail(textValue.substring(0, offset), 0);
                                        textValue = textValue.substring(offset);
                                    }

                                    content.addLine(TextUtil.abbreviate(message.realName), 1);

                                    textValue = textValue.substring(message.realName.length());
                                }

                                content.addDetail(textValue, 1);

                                content.relayout();

                                row.setSummary(content);
                            }

                            target.appendItem(row);

                            item = list.getIntValue(headOffset, index++);
                        }

                        break;
                        
                    case 2:
                        // Type 2 rows, for mentions of the user: each entry becomes a
                        // DocumentContext filled by fillNews and is shown with a header, the
                        // sender, the text, counts and thumbnails.
                        int item1 = list.getIntValue(headOffset, 0);

                        int index1 = 1;

                        while (item1 >= 0) {
                            PagedListPanel row = new PagedListPanel(-1, this, target.getBounds().getWidth());

                            DocumentContext news = new DocumentContext();

                            fillNews(news, list, item1);

                            row.setTag(news);

                            Image image = ImageLoader.loadImage("/News/Newstype_Record.png", 0, 0, true);
                            ImageItem imageNews = new ImageItem(-1, this, 7, 8, image.getWidth(), image.getHeight(), false, false);
                            imageNews.setImage(image);
                            row.addItem(imageNews);


                            int contentWidth = row.getBounds().getWidth() - 29 - 8;
                            MessageBoard content = new MessageBoard(-1, this, 29, 5, contentWidth, boardHeight);

                            content.addDetail("记录", 0);
                            String date = MessageCenter.formatTime(news.ctime);
                            content.addColoredLink(date, 10066329, 0);

                            String name = list.getFname(item1);

                            // The sender is recorded first, so unless it is the logged-in user it
                            // becomes users[0], the target of repost, comment and view comments.
                            long id = list.getFuid(item1);
                            addAuthor(news, id, name);

                            content.addLine(TextUtil.abbreviate(name), 1);
                            content.addDetail("：", 1);

                            // A third of boardHeight limits the text height. For example, 240 gives
                            // 80.
                            int textHeight = boardHeight / 3;
                            content.setMaxHeight(textHeight);

                            addTextSegments(content, news);

                            // Type 2 adds counts before thumbnails; type 3 below adds thumbnails
                            // first.
                            addCounts(content, news.tnum, news.commentCount);

                            // Thumbnails are attempted only when the record itself has images;
                            // inside addNewsThumbnail, nested images still take priority.
                            if (news.images != null) {
                                addNewsThumbnail(news, content, row);
                            }

                            content.relayout();
                            row.setSummary(content);

                            target.appendItem(row);

                            item1 = list.getIntValue(headOffset, index1++);
                        }

                        break;
                        
                    case 3:
                        // Type 3 rows, for reposts of the user's records: like type 2, with the
                        // sender followed by "转发了你的记录：" and a "附言：" hint before the text.
                        int item2 = list.getIntValue(headOffset, 0);

                        int index2 = 1;

                        while (item2 >= 0) {
                            PagedListPanel row = new PagedListPanel(-1, this, target.getBounds().getWidth());

                            DocumentContext news = new DocumentContext();

                            fillNews(news, list, item2);

                            row.setTag(news);

                            Image image = ImageLoader.loadImage("/News/Newstype_Record.png", 0, 0, true);
                            ImageItem imageNews = new ImageItem(-1, this, 7, 8, image.getWidth(), image.getHeight(), false, false);
                            imageNews.setImage(image);
                            row.addItem(imageNews);

                            int contentWidth = row.getBounds().getWidth() - 29 - 8;
                            MessageBoard content = new MessageBoard(-1, this, 29, 5, contentWidth, boardHeight);

                            content.addDetail("记录", 0);

                            String date = MessageCenter.formatTime(news.ctime);
                            content.addColoredLink(date, 10066329, 0);

                            String name = list.getFname(item2);

                            long id = list.getFuid(item2);
                            addAuthor(news, id, name);

                            content.addLine(TextUtil.abbreviate(name), 0);

                            content.addSeparator((byte) 3, 0);
                            content.addDetail("转发了你的记录：", 0);

                            content.addHint("附言：", 1);

                            int textHeight = boardHeight / 3;
                            content.setMaxHeight(textHeight);

                            addTextSegments(content, news);

                            if (news.images != null) {
                                addNewsThumbnail(news, content, row);
                            }

                            addCounts(content, news.tnum, news.commentCount);

                            content.enableSideItems(true);

                            content.relayout();
                            row.setSummary(content);

                            target.appendItem(row);

                            item2 = list.getIntValue(headOffset, index2++);
                        }

                        break;

                    default:
                        break;
                    }

                    // requestedCount counts the items requested so far, in steps of 20, and is compared with
                    // the server total.
                    tabState.firstPage = false;
                    tabState.requestedCount += 20;

                    // With a total of 45, the first page raises requestedCount to 20 and the
                    // second to 40, so both show "more"; the third reaches 60 and ends paging.
                    if (tabState.requestedCount < total) {
                        // An empty page while items remain triggers an automatic re-request from the before cursor
                        // with a page 20 larger. A normal page resets the size to 20 and offers
                        // "more".
                        if (listSize != 0) {
                            tabState.pageSize = 20;
                            hasMore = true;
                        }

                        else {
							tabState.pageSize += 20;
                            // before is set only by the "more" button, so this continues from the last
                            // paged position (0 before any paging).
                            requestList(tabState.type, tabState.before, tabState.pageSize);
                            // firstPage stays false so the retried page appends to the rows
                            // already shown instead of clearing them.
                            tabState.firstPage = false;

                            hasMore = false;
                        }
                    }

                    else {
                        // Paging is done; if no rows were ever added, the empty label is shown.
                        if (target.getItemCount() <= 0) {
                            tabState.emptyLabel.setEnabled(true);
                        }

                        hasMore = false;
                    }
                }

                // The "more" row holds one button with id 139, which onEvent turns into the next
                // page request. The row is 18 pixels taller than the button, for example a
                // 24-pixel button gives a 42-pixel row.
                if (hasMore) {
                    PendingRequest current = (PendingRequest) tabBar.getSelectedItem().getData();

                    if (current.moreRow != null) {
                        int index = current.list.indexOf(current.moreRow);
                        current.list.removeItem(index, false);
                        current.moreRow = null;
                    }

                    current.moreRow = new AlbumCell(-1, this, current.list.getBounds().getWidth(), false);

                    Button moreButton = new Button(139, this, 9, 9, current.list.getBounds().getWidth() - 18, "查看更多", 0, 2);
                    moreButton.setEnabled(true);
                    moreButton.setListener(this);
                    current.moreRow.addItem(moreButton);

                    current.list.appendItem(current.moreRow);

                    int rowHeight = moreButton.getBounds().getHeight() + 18;
                    current.moreRow.getBounds().setHeight(rowHeight);
                }
                repaintScreen();
                // From now on the back command passes 0 instead of 1 to dismiss.
                loaded = true;
            }
            else {
                showMessage(4, "获取数据失败!");
            }
        }
        else if (request.requestCode == 22) {
            // Thumbnail reply: the attachment is the ImageItem that asked for it, and the image is
            // scaled to its size less 6 pixels, so a 45x35 item gets a 39x29 image.
            ImageItem imageItem = (ImageItem) request.attachment;

            int width = imageItem.getBounds().getWidth() - 6;
            int height = imageItem.getBounds().getHeight() - 6;

            ByteImage response = (ByteImage) request.client;
            response.parse(request.data);

            Image image = response.createImage(request.url, width, height, true);

            if (image != null && imageItem != null) {
                imageItem.setImage(image);

                repaintScreen();
            }
        }else if (409 == request.requestCode) {
            // Accept and ignore replies share one handler, which is told by the flag which one was
            // sent.
            onFriendResponse(request, true);
        }
        else if (410 == request.requestCode) {
            onFriendResponse(request, false);
        }
        return 0;

    }

    /**
     * Error type 3 shows nothing, type 1 shows the timeout message, and any other type shows the
     * general network error.
     */
    public final void onNetError(NetRequest request) {

        if (3 != request.errorType) {
            if (1 == request.errorType) {
                showMessage(4, "网络连接超时，请稍候重试！");
            }

            else {
                int errorCode = request.statusCode;

                showMessage(4, "网络连接出错，请稍候重试！");
            }
        }
    }

    /**
     * Builds the repost draft: a separator, "@" with the first author's id, then the intro with
     * mentions rewritten as "@" plus their id. It throws if users is empty or null.
     */
    private static String buildRepostText(DocumentContext news) {
        if (news == null || news.summary == null) {
            return null;
        }

        StringBuffer repaste = new StringBuffer();

        repaste.append("‖");

        repaste.append("@");
        repaste.append(((StampedText) news.users.elementAt(0)).uid);
        repaste.append("：");

        String intro = news.summary;
        Vector split = FeedItem.parseEntries(intro);

        for (int i = 0; i < split.size(); i++) {
            TextSegment entry = (TextSegment) split.elementAt(i);

            String text = entry.text;

            // Bare "@" segments are skipped because each mention below writes its own "@".
            if (text.equals("@")) {
                continue;
            }

            text = text.concat(entry.suffix);

            // Mentions become "@" plus the user id plus the suffix, dropping the display name:
            // user 12345 with suffix " hi" becomes "@12345 hi".
            if (entry.kind == 0 || entry.kind == -1) {
                repaste.append("@");
                repaste.append(entry.value);
                repaste.append(entry.suffix);
            }

            else {
                repaste.append(text);
            }
        }

        return repaste.toString();
    }

    /**
     * Handles commands from the command bar, the popup menu, row operator buttons and the "more"
     * button. Cases that end in break fall through to the collapse of selectedRow after the
     * switch; cases that return skip it.
     */
    public final void onEvent(Widget widget) {

        super.onEvent(widget);

        int commandId = widget.getId();

        switch (commandId) {
        case 21: {
            confirmExit();
            return;
        }

        case 22: {
            confirmLogout();
            return;
        }

        case 112: {
            // The second argument is 0 once a list has loaded and 1 before that.
            dismiss(1, loaded ? 0 : 1, null);
            return;
        }

        case 113: {
            // An existing menu is just shown again, and the command bar switches to select and
            // cancel.
            if (popupMenu != null) {
                popupMenu.setEnabled(true);
                setCommandSet(false);
                repaintScreen();
                return;
            }

            popupMenu = new RowList(-1, this, false);
            addItem(popupMenu);

            MenuItem menuItem = new MenuItem(121, this, "1.刷新", 1);
            menuItem.setListener(this);
            popupMenu.addRow(menuItem);

            menuItem = new MenuItem(122, this, "2.返回主菜单", 2);
            menuItem.setListener(this);
            popupMenu.addRow(menuItem);

            menuItem = new MenuItem(22, this, "3.注销", 3);
            menuItem.setListener(this);
            popupMenu.addRow(menuItem);

            menuItem = new MenuItem(21, this, "4.退出", 4);
            menuItem.setListener(this);
            popupMenu.addRow(menuItem);

            // The menu's top sits just above the command bar: with a 320 screen, a 40 bar and a
            // 100 menu, y is 180.
            popupMenu.placeAt(0, getScreenHeight() - bottomHeight - popupMenu.getBounds().getHeight());

            popupMenu.setEnabled(true);

            setCommandSet(false);

            repaintScreen();
            return;
        }

        case 114: {
            // Select is routed through handleKey with -5, the same path a key press would take.
            handleKey(-5);
            return;
        }

        // Cancel hides the popup and restores the normal commands; if a row is open, break reaches
        // the collapse after the switch.
        case 115: {
            if (popupMenu != null) {
                popupMenu.setEnabled(false);
                setCommandSet(true);
                repaintScreen();
            }

            if (selectedRow != null) {
                break;
            }

            return;
        }

        case 121: {
            PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();
            // Refresh restarts at the first page; firstPage is set true so the reply clears the
            // old rows.
            loadPage(state.type, 0);
            state.firstPage = true;

            return;
        }

        case 122: {
            close();
            return;
        }

        case 131: {
            selectedRow.collapse();
            return;
        }

        case 132: {
            if (selectedRow != null) {
                DocumentContext news = (DocumentContext) selectedRow.getTag();

                if (news != null) {
                    String caption = "转发记录";

                    // The draft text comes from buildRepostText, and any cached repost draft for
                    // this record id is passed along in extra.text.
                    String message = buildRepostText(news);

                    AppSettings settings = AppSettings.getInstance();

                    Request extra = new Request();
                    extra.type = 209;
                    extra.recordId = String.valueOf(news.id);
                    extra.text = settings.getCacheValue(AppSettings.repasteType, extra.recordId);

                    show(new ComposeScreen(rootList, extra, this, caption, message));
                }

                selectedRow.collapse();
                return;
            }
            return;
        }

        case 133: {
            if (selectedRow != null) {
                DocumentContext news = (DocumentContext) selectedRow.getTag();

                if (news != null && news.users != null && news.users.size() > 0) {
                    StampedText author = (StampedText) news.users.elementAt(0);

                    if (author != null) {
                        String caption = "对";
                        caption += TextUtil.abbreviate(author.name);
                        caption += "的记录";

                        String message = caption + "评论";

                        AppSettings settings = AppSettings.getInstance();

                        Request extra = new Request();
                        // The comment request carries the record type (1018 from fillNews), the
                        // first author's uid as parentId and the record id; any cached comment
                        // draft is passed along.
                        extra.type = 205;
                        extra.postType = news.type;
                        extra.parentId = String.valueOf(author.uid);
                        extra.recordId = String.valueOf(news.id);
                        extra.text = settings.getCacheValue(AppSettings.commentType, extra.recordId);

                        show(new ComposeScreen(rootList, extra, this, message));
                    }
                }

                selectedRow.collapse();
                return;
            }
            return;
        }

        case 134: {
            if (selectedRow != null) {
                DocumentContext news = (DocumentContext) selectedRow.getTag();

                if (news != null && news.users != null && news.users.size() > 0) {
                    StampedText author = (StampedText) news.users.elementAt(0);

                    if (author != null) {
                        int recordType = news.type;
                        long authorId = author.uid;

                        // Opens the comment list for this record using its type code and the first
                        // author's uid.
                        show(new NewsCommentPage(recordType, authorId, news));
                    }
                }
            }

            selectedRow.collapse();
            return;
        }

        case 135: {
            if (selectedRow != null) {
                DocumentContext news = (DocumentContext) selectedRow.getTag();

                if (news != null && news.images != null && news.images.size() > 0) {
                    // Opens the image viewer on the record's own images, starting at index 0.
                    show(new ImageViewScreen(1, news.images, 0, "", -1));
                }

                selectedRow.collapse();
                return;
            }
            return;
        }

        case 136: {

            MessageRecord message = (MessageRecord) selectedRow.getTag();
            // Opens the sender's home page; the uid is turned into a string through StringBuffer.
            show(new HomePage(new StringBuffer().append(message.friendUid).toString(), message.realName));

            return;
        }

        case 137: {
            PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();
            MessageRecord message = (MessageRecord) selectedRow.getTag();
            // answeredRow is saved before sending so onFriendResponse can update this row when the
            // reply arrives; break then collapses it.
            state.answeredRow = selectedRow;
            respondFriendRequest(message, true);
            break;
        }
        case 138: {
            PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();
            MessageRecord message = (MessageRecord) selectedRow.getTag();
            state.answeredRow = selectedRow;
            respondFriendRequest(message, false);
            break;

        }

        case 139: {
            PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();

            // The cursor comes from the last data row: index count - 2, because the last item is
            // the "more" row. Notices use createTime and records use ctime.
            if (state.type == 1) {
                MessageRecord message = (MessageRecord) state.list.getItem(state.list.getItemCount() - 2).getTag();
                state.before = message.createTime;
            }

            else {
                DocumentContext record = (DocumentContext) state.list.getItem(state.list.getItemCount() - 2).getTag();
                state.before = record.ctime;
            }

            loadPage(state.type, state.before);
            // firstPage stays false so the next page is appended below the existing rows.
            state.firstPage = false;
            return;
        }

        default: {
            // Ids from 141 up map to authors in news.users by index, matching the buttons added in
            // onSelected.
            if (commandId >= 141) {
                if (selectedRow != null) {
                    DocumentContext news = (DocumentContext) selectedRow.getTag();

                    if (news != null) {
                        int index = commandId - 141;

                        if (news.users != null && index < news.users.size()) {
                            StampedText author = (StampedText) news.users.elementAt(index);

                            if (author != null) {
                            	String uid = new StringBuffer().append(author.uid).toString();
                                show(new HomePage(uid, author.name));
                            }
                        }
                    }
                }
                // After opening the home page, break reaches the collapse of the row after the
                // switch.
                break;
            }
            else
                return;
        }
        }

        //close style of list
        selectedRow.collapse();

    }

    public final void onItemFocused(Widget widget) {
        ;
    }

    public final void onItemUnfocused(Widget widget) {
        ;
    }

    /**
     * For type 2 and 3 rows whose board reports images visible, calls hideImages(false) and adds
     * the thumbnails through addNewsContent, then expands the row.
     */
    public final void onItemActivated(ScrollList source, AlbumCell cell) {
        PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();
        PagedListPanel row = (PagedListPanel) cell;

        if (state.type != 1) {
            DocumentContext news = (DocumentContext) row.getTag();
            MessageBoard content = row.getSummary();

            if (news.images != null && content.isImagesVisible()) {
                content.hideImages(false);
                addNewsContent(news, content, row);
            }
        }

        row.expand();
    }

    /**
     * Adds a collapse button and type-specific operator buttons to the selected row, then switches
     * the command bar to select and cancel.
     */
    public final void onSelected(AlbumCell cell) {
        selectedRow = (PagedListPanel) cell;

        selectedRow.addOperatorButton(131, "收起", this);

        PendingRequest state = (PendingRequest) tabBar.getSelectedItem().getData();
        switch(state.type) {
        case 1: {
                MessageRecord message = (MessageRecord) selectedRow.getTag();
                // Accept and ignore appear only for friend requests that are still unanswered
                // (result 0).
                if (message.msgType.equals("好友请求") && message.result == 0) {
                    selectedRow.addOperatorButton(137, "同意", this);
                    selectedRow.addOperatorButton(138, "忽略", this);
                }

                if (message.realName != null && message.realName.length() > 0) {
                    selectedRow.addOperatorButton(136,  new StringBuffer(message.realName).append("的首页").toString(), this);
                }

                break;
            }
        case 2:
        case 3: {
                selectedRow.addOperatorButton(132, "转发", this);
                selectedRow.addOperatorButton(133, "评论", this);
                selectedRow.addOperatorButton(134, "查看评论", this);

                int type = ((PendingRequest) tabBar.getSelectedItem().getData()).type;
                DocumentContext news = (DocumentContext) selectedRow.getTag();

                if ((type == 2 || type == 3) && news.images != null && news.images.size() > 0) {
                    selectedRow.addOperatorButton(135, "查看大图", this);
                }

                // Home-page buttons use id 141 + i for users[i], so onEvent's default case maps
                // the id back to the same index. An author with an empty name gets no button, but
                // its index is still skipped.
                if (news.users != null) {
                    int size = news.users.size();

                    for (int i = 0; i < size; i++) {
                        StampedText author = (StampedText) news.users.elementAt(i);

                        if (author != null && author.name.length() > 0) {
                            String text = TextUtil.abbreviate(author.name) + "的首页";
                            selectedRow.addOperatorButton(i + 141, text, this);
                        }
                    }
                }

                break;
            }
        default:
            break;
        }

        setCommandSet(false);
    }

    /**
     * Each time the page starts, the selection is cleared and the normal commands are restored.
     */
    public final void onStart() {
        selectedRow = null;
        setCommandSet(true);
    }

    public final void onStop() {
        ;
    }

    /**
     * Returning from the screen with id 2 refreshes the tab titles; every return repaints.
     */
    public final void onResult(int returnScreenID, int resultCode, Event resultData) {
        super.onResult(returnScreenID, resultCode, resultData);
        if (2 == returnScreenID) {
            updateTabTitles();
        }
        repaintScreen();
    }

    public final void onHide() {
        ;
    }

    /**
     * Undoes the registration made in the constructor, so count updates stop reaching this page.
     */
    protected final void onRelease() {
        KXMidlet.getInstance().removeCountsListener(this);
    }

    /**
     * Needs all three tabs; sets titles from the midlet for every tab except the selected one. Tab
     * 0 is also set while selected, but only if its new count is zero.
     */
    private void updateTabTitles() {
        if (tabBar == null || tabBar.getItemCount() < 3) {
            return;
        }

        KXMidlet midlet = KXMidlet.getInstance();
        Renderer tab = tabBar.getItem(0);

        int selection = tabBar.getSelectedIndex();

        if (selection != 0 || tab.getNewCount() == 0) {
            tab.setEnabled(true);
            tab.setText(midlet.getNoticeTitle());
        }

        tab = tabBar.getItem(1);
        if (tabBar.getSelectedIndex() != 1) {
            tab.setEnabled(true);
            tab.setText(midlet.getMentionTitle());
        }

        tab = tabBar.getItem(2);
        if (tabBar.getSelectedIndex() != 2) {
            tab.setEnabled(true);
            tab.setText(midlet.getRepostTitle());
        }
        repaintScreen();
    }

    /**
     * Exactly one command pair is shown and enabled: option and back when normal is true, select
     * and cancel otherwise.
     */
    private void setCommandSet(boolean normal) {
        if (normal) {
            selectButton.setEnabled(false);
            cancelButton.setEnabled(false);

            menuBar.setLeftButton(optionButton);
            menuBar.setRightButton(backButton);

            optionButton.setEnabled(true);
            backButton.setEnabled(true);

            return;
        }

        optionButton.setEnabled(false);
        backButton.setEnabled(false);

        menuBar.setLeftButton(selectButton);
        menuBar.setRightButton(cancelButton);

        selectButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    private void respondFriendRequest(MessageRecord message, boolean accept) {
        AppSettings settings = AppSettings.getInstance();
        String ssid = settings.getUid();
        String verify = settings.getVerify();
        NetRequest request = new NetRequest(this);
        // Accept uses code 409 and ignore uses code 410; onNetResponse routes both to
        // onFriendResponse, and the ids are turned into strings through StringBuffer.
        if(accept) {
            request.requestCode = 409;
            request.url = KaixinApi.getAcceptFriendUrl(ssid, verify, new StringBuffer().append(message.friendUid).toString(), new StringBuffer().append(message.smId).toString());
        }
        else {
            request.requestCode = 410;
            request.url = KaixinApi.getRefuseFriendUrl(ssid, verify, new StringBuffer().append(message.friendUid).toString(), new StringBuffer().append(message.smId).toString());
        }
        request.requestMethod = 1;
        request.client = new ApiResponse();
        // The tab state goes with the request; its answeredRow field, set before this call, tells
        // onFriendResponse which row to update.
        request.attachment = tabBar.getSelectedItem().getData();
        sendRequest(request, "正在发送...", true);
    }

    /**
     * Once the server reports success, marks the message as accepted (1) or ignored (3) and adds
     * the status icon under the row, the same way the list build does. It then lays the list out
     * again so the taller row shifts the rows below it.
     */
    private void onFriendResponse(NetRequest request, boolean isAccept) {
        request.client.parse(request.data);
        if (!checkSessionError(request.client)) {
            return;
        }
        if (1 != request.client.getRet()) {
            showMessage(4, "发送失败");
            return;
        }
        PendingRequest state = (PendingRequest) request.attachment;
        // The row was saved by the accept or ignore command in onEvent before the request went
        // out.
        PagedListPanel row = state.answeredRow;
        MessageRecord message = (MessageRecord) row.getTag();
        if(isAccept) {
            message.result = 1;
        }
        else{
            message.result = 3;
        }
        Widget summary = row.getSummary();
        Widget header = row.getHeader();
        int summaryBottom = summary.getBounds().getBottom();
        int headerBottom = header.getBounds().getBottom();
        int bodyEnd = summaryBottom > headerBottom ? summaryBottom : headerBottom;
        Image resultImage = null;
        if(message.result == 1) {//已同意
            resultImage = ImageLoader.loadImage("/Message/agree.png", 0, 0, true);
        }
        else{//已忽略
            resultImage = ImageLoader.loadImage("/Message/reject.png", 0, 0, true);
        }
        ImageItem resultIcon = new ImageItem(-1, this, 7, bodyEnd + 3, resultImage.getWidth(), resultImage.getHeight(), false, false);
        resultIcon.setImage(resultImage);
        row.getContent().addItem(resultIcon);
        row.getContent().getBounds().setHeight(8 + resultIcon.getBounds().getBottom());
        row.getBounds().setHeight(8 + resultIcon.getBounds().getBottom());
        state.list.layoutItems();
        repaintScreen();
    }

    /**
     * The counts passed in are ignored; updateTabTitles reads the current titles from the midlet
     * instead.
     */
    public final void setCounts(int messageCount, int boardCount, int commentCount, int systemMessageCount, int boardReplyCount, int commentReplyCount) {
        updateTabTitles();
    }
}
