/*
 * Shows the user's messages in two tabs, an inbox and a sendbox, each backed by its own ScrollList
 * and filled from the network 20 conversations at a time. Choosing a tab, the refresh menu entry
 * or a "show more" row sets pageCursor and calls loadMessages, which cancels any earlier pending
 * request and shows a loading popup for the new one. onNetResponse parses the reply, clears the
 * list when pageCursor is 0, builds one PagedListPanel row per item through appendMessages and
 * appends a "show more" row after a full page. The soft keys switch between options/back and
 * select/cancel while the options menu is open, and every widget event is routed through onEvent
 * by widget id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import Kaixin.Midlet.AppSettings;

/**
 * Listens to its own widgets (onEvent), both lists (onItemActivated) and network replies
 * (onNetResponse, onNetError), so one object drives the whole screen.
 */
public final class MessageScreen extends BaseScreen implements ContentListener, NetListener, ActionListener {
    private CommandAreaItem optionsKey = null;
    private CommandAreaItem backKey = null;
    private CommandAreaItem selectKey = null;
    private CommandAreaItem cancelKey = null;
    private RowList mainMenu = null;
    private MenuItem menuEnter = null;
    private MenuItem menuRefresh = null;
    private MenuItem menuBackMain = null;
    private MenuItem menuLogout = null;
    private MenuItem menuExit = null;
    /**
     * The "show more" row at the end of the inbox list, or null when the list has none;
     * appendMessages removes it before new rows are added so it stays last.
     */
    private AlbumCell moreInboxLink = null;
    private AlbumCell moreSendboxLink = null;
    private PagedListPanel activeItem = null;
    private TextLabel emptyHint = null;
    /**
     * Index of the row last opened in the selected list; onResult uses it to find and redraw that
     * row after returning from its detail form.
     */
    private int selectedIndex = -1;
    /**
     * 0 asks for the first page; otherwise it holds the time of the last message row and is sent
     * as the "before" parameter. Both tabs share this one value, so it is reset to 0 before each
     * fresh load.
     */
    private int pageCursor = 0;
    /**
     * Height handed to every MessageBoard, computed in the constructor.
     */
    private int boardHeight = 0;
    private ScrollList inboxList = null;
    private ScrollList sendboxList = null;
    private Renderer inboxTab = null;
    private Renderer sendboxTab = null;
    private TabBar tabs = null;
    /**
     * Set once the first sendbox reply arrives; onTabSelected only issues a load for a tab whose
     * flag is still false.
     */
    private boolean sendboxLoaded = false;
    private boolean inboxLoaded = false;
    /**
     * The most recent load request; a new load or a tab switch cancels it so only one list request
     * is in flight at a time.
     */
    private NetRequest pendingRequest = null;
    /**
     * Becomes true once any sendbox page has loaded and then stays true; the back key then passes
     * 0 instead of 1 to dismiss.
     */
    private boolean sendPaging = false;

    public MessageScreen() {
        this.menuBar = new CommandBar(121, this);
        addItem(this.menuBar);
        this.menuBar.setEnabled(true);
        // Soft-key ids 122 to 125 are handled in onEvent; all four get this screen as callback.
        this.optionsKey = new CommandAreaItem(122, this, "选项");
        this.optionsKey.setCallback(this);
        this.backKey = new CommandAreaItem(123, this, "返回");
        this.backKey.setCallback(this);
        this.selectKey = new CommandAreaItem(124, this, "选择");
        this.selectKey.setCallback(this);
        this.cancelKey = new CommandAreaItem(125, this, "取消");
        this.cancelKey.setCallback(this);
        // Normal state: options on the left, back on the right. onEvent swaps in select and cancel
        // while the menu is open.
        this.menuBar.setLeftButton(this.optionsKey);
        this.optionsKey.setEnabled(true);
        this.menuBar.setRightButton(this.backKey);
        this.backKey.setEnabled(true);
        initLeftCommand();
        initRightCommand();
        // The tab bar covers the whole screen above the command bar.
        this.tabs = new TabBar(111, this, 0, 0, getScreenWidth(), getScreenHeight() - this.menuBar.getBounds().getHeight(), null);
        addItem(this.tabs);
        this.tabs.setListener(this);
        // Each list sits just below the tab strip and takes the rest of the tab bar's height.
        this.inboxList = new ScrollList(112, this, 0, this.tabs.getBarHeight(), this.tabs.getBounds().getWidth(), this.tabs.getBounds().getHeight() - this.tabs.getBarHeight());
        this.inboxList.setListener(this);
        this.inboxTab = new Renderer(null, this.inboxList, "收件箱");
        this.tabs.addItem(this.inboxTab);
        this.sendboxList = new ScrollList(113, this, 0, this.tabs.getBarHeight(), this.tabs.getBounds().getWidth(), this.tabs.getBounds().getHeight() - this.tabs.getBarHeight());
        this.sendboxList.setListener(this);
        this.sendboxTab = new Renderer(null, this.sendboxList, "发件箱");
        this.tabs.addItem(this.sendboxTab);
        this.tabs.selectItem(0);
        // A 30-pixel-high label centred vertically (its top is half the screen height minus 15);
        // it stays hidden until a list turns out to be empty.
        this.emptyHint = new TextLabel(120, this, 0, (BaseScreen.getScreenHeight() >> 1) - 15, BaseScreen.getScreenWidth(), 30, "你的收件箱没有任何消息", 10066329, 1);
        addItem(this.emptyHint);
        this.emptyHint.setEnabled(false);
        // Example: a 320-pixel screen with a 30-pixel tab strip and a 40-pixel command bar gives
        // 320 - 30 - 40 - 31 = 219.
        this.boardHeight = BaseScreen.getScreenHeight() - this.tabs.getBarHeight() - this.menuBar.getBounds().getHeight() - 31;
        repaintScreen();
    }

    /**
     * Builds a request for one page of either list: inbox uses request code 406 and binder type 6,
     * sendbox uses 407 and type 7. onNetResponse picks the list to fill from that request code.
     */
    private void loadMessages(boolean isInbox) {
        AppSettings settings = AppSettings.getInstance();
        String uid = settings.getUid();
        String verify = settings.getVerify();
        NetRequest request = new NetRequest(this);
        if (isInbox) {
            request.requestCode = 406;
            request.client = new ConversationBinder(6);
            String url;
            // Without a non-empty uid and verify value from the settings, the URL stays null, but
            // the request is still created and handed on.
            if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0) {
                StringBuffer buffer = new StringBuffer("http://api.example");
                buffer.append("/msg/inbox2.php?");
                buffer.append("&uid=").append(uid);
                buffer.append("&verify=").append(verify);
                // Page size 20; onNetResponse treats a reply of 20 or more items as a sign that
                // another page exists.
                buffer.append("&n=").append(20);
                // The "before" parameter is sent only when paging, so a cursor of 0 always asks
                // for the newest messages.
                if (this.pageCursor > 0) {
                    buffer.append("&before=").append(this.pageCursor);
                }
                buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                url = buffer.toString();
            } else {
                url = null;
            }
            request.url = url;
        } else {
            request.requestCode = 407;
            request.client = new ConversationBinder(7);
            String url;
            if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0) {
                StringBuffer buffer = new StringBuffer("http://api.example");
                buffer.append("/msg/sendbox.php?");
                buffer.append("&uid=").append(uid);
                buffer.append("&verify=").append(verify);
                buffer.append("&n=").append(20);
                if (this.pageCursor > 0) {
                    buffer.append("&before=").append(this.pageCursor);
                }
                buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                url = buffer.toString();
            } else {
                url = null;
            }
            request.url = url;
        }
        request.requestMethod = 0;
        // The earlier request is cancelled before being replaced, so its reply cannot later be
        // appended to the list being filled now.
        if (this.pendingRequest != null) {
            RequestQueue.getInstance().cancel(this.pendingRequest);
            repaintScreen();
        }
        this.pendingRequest = request;
        showCancelPopup(request, this.menuBar, "正在载入...");
    }

    /**
     * Turns a parsed reply into rows at the end of the given list and returns the number of items,
     * which onNetResponse compares with the page size. The old "show more" row is dropped first so
     * the new rows follow the last message.
     */
    private int appendMessages(ScrollList list, ConversationBinder client) {
        if (list == this.inboxList) {
            if (this.moreInboxLink != null) {
                list.removeItem(list.indexOf(this.moreInboxLink), true);
                this.moreInboxLink = null;
            }
        } else if (this.moreSendboxLink != null) {
            list.removeItem(list.indexOf(this.moreSendboxLink), true);
            this.moreSendboxLink = null;
        }
        int count = client.loadCount();
        // The hint appears only when the reply is empty and the list has no rows; an empty second
        // page under existing rows keeps it hidden.
        if (count == 0 && list.getItemCount() <= 0) {
            if (list == this.inboxList) {
                this.emptyHint.setText("你的收件箱没有任何消息");
            } else {
                this.emptyHint.setText("你的发件箱没有任何消息");
            }
            this.emptyHint.setEnabled(true);
        } else {
            this.emptyHint.setEnabled(false);
        }
        for (int i = 0; i < count; i++) {
            PagedListPanel cell = null;
            PageData data = new PageData();
            client.bindItem(i, data);
            // message rows use ids from 162 upward
            int id = i + 162;
            if (null != data) {
                // Row width is taken from the inbox list for both lists; both lists were built
                // with the same width.
                PagedListPanel row = new PagedListPanel(id, this, this.inboxList.getBounds().getWidth());
                int msgLeft = 7;
                // The avatar column is added only when the settings' isOptionSound flag is on;
                // otherwise the text starts 7 pixels from the left edge.
                if (AppSettings.getInstance().isOptionSound()) {
                    ImageItem headImage = new ImageItem(-1, this, 7, 8, 42, 42, true, false);
                    row.setHeader(headImage);
                    // Example: the avatar sits at x 7 and is 42 wide, so if its right edge is 49
                    // the text starts at 56.
                    msgLeft = headImage.getBounds().getRight() + 7;
                    // A non-empty image path is fetched through loadItemImage; otherwise the
                    // bundled default avatar is set at once when it can be loaded.
                    if (data.image.length() > 0) {
                        BaseScreen.loadItemImage(this, headImage, data.image, (byte) 2, 22);
                    } else {
                        Image image = ImageLoader.loadImage("/Avatar.png", 42, 42, true);
                        if (image != null) {
                            headImage.setImage(image);
                        }
                    }
                }
                // Leaves an 8-pixel margin on the right of the text.
                int msgMaxWidth = row.getBounds().getWidth() - msgLeft - 8;
                MessageBoard messageItem = new MessageBoard(1004, this, msgLeft, 5, msgMaxWidth, this.boardHeight);
                messageItem.setFaceSet(1);
                String selfName = AppSettings.getInstance().getNickname();
                // A title of "我" ("me") is shown as the user's nickname when one is stored.
                if (data.title.equals("我") && selfName != null && selfName.length() > 0) {
                    messageItem.addLine(TextUtil.abbreviate(selfName), 0);
                } else {
                    messageItem.addLine(TextUtil.abbreviate(data.title), 0);
                }
                // Code 2 marks a group message, shown with a separator and a "群发" hint on the
                // first line.
                if (data.code == 2) {
                    messageItem.addSeparator((byte) 5, 0);
                    messageItem.addHint("群发", 0);
                }
                messageItem.addLink(MessageCenter.formatTime(data.time), 0);
                messageItem.addDetail(data.content, 1);
                if (this.tabs.getSelectedItem() == this.inboxTab) {
                    messageItem.addHint(new StringBuffer("共").append(data.messageCount).append("条").toString(), 2);
                    if (data.unreadCount > 0) {
                        messageItem.addLine("，", 2);
                        messageItem.addWarning(new StringBuffer(String.valueOf(data.unreadCount)).append("条未阅").toString(), 2);
                    }
                }
                messageItem.setWidth(messageItem.getBounds().getWidth());
                messageItem.setEnabled(true);
                row.setSummary(messageItem);
                cell = row;
            }
            // The tag stores the page data, whose time later becomes the paging cursor.
            data.resetForType(0);
            cell.setTag(data);
            list.appendItem(cell);
        }
        return count;
    }

    /**
     * Dispatches on the source widget's id. Every case returns except 133 (refresh), which breaks
     * out to the code after the switch that reloads the selected tab from its first page.
     */
    public final void onEvent(Widget source) {
        super.onEvent(source);
        // events 153 and 155 are accepted but need no handling here
        switch (source.getId()) {
            case 122:
                // The options menu is built once, on first use, and placed directly above the
                // command bar; later presses only enable it again.
                if (this.mainMenu == null) {
                    this.mainMenu = new RowList(131, this, false);
                    addItem(this.mainMenu);
                    this.menuEnter = new MenuItem(132, this, "1.进入", 1);
                    this.mainMenu.addRow(this.menuEnter);
                    this.menuEnter.setListener(this);
                    this.menuRefresh = new MenuItem(133, this, "2.刷新", 2);
                    this.mainMenu.addRow(this.menuRefresh);
                    this.menuRefresh.setListener(this);
                    this.menuBackMain = new MenuItem(134, this, "3.返回主菜单", 3);
                    this.mainMenu.addRow(this.menuBackMain);
                    this.menuBackMain.setListener(this);
                    this.menuLogout = new MenuItem(135, this, "4.注销登录", 4);
                    this.mainMenu.addRow(this.menuLogout);
                    this.menuLogout.setListener(this);
                    this.menuExit = new MenuItem(136, this, "5.退出", 5);
                    this.mainMenu.addRow(this.menuExit);
                    this.menuExit.setListener(this);
                    this.mainMenu.placeAt(0, (BaseScreen.getScreenHeight() - this.menuBar.getBounds().getHeight()) - this.mainMenu.getBounds().getHeight());
                }
                if (!this.mainMenu.isEnabled()) {
                    this.mainMenu.setEnabled(true);
                }
                // While the menu is open the soft keys become select and cancel; case 125 restores
                // options and back.
                this.optionsKey.setEnabled(false);
                this.backKey.setEnabled(false);
                this.menuBar.setLeftButton(this.selectKey);
                this.selectKey.setEnabled(true);
                this.menuBar.setRightButton(this.cancelKey);
                this.cancelKey.setEnabled(true);
                repaintScreen();
                return;
            case 123:
                dismiss(1, this.sendPaging ? 0 : 1, null);
                return;
            case 125:
                if (this.mainMenu != null && this.mainMenu.isEnabled()) {
                    this.mainMenu.setEnabled(false);
                }
                this.selectKey.setEnabled(false);
                this.cancelKey.setEnabled(false);
                this.menuBar.setLeftButton(this.optionsKey);
                this.optionsKey.setEnabled(true);
                this.menuBar.setRightButton(this.backKey);
                this.backKey.setEnabled(true);
                repaintScreen();
                return;
            // "Enter" opens the selected row. If that row is a "show more" row, the event goes to
            // handleKey(-5), the same call the select key makes.
            case 132:
                Renderer renderer = this.tabs.getSelectedItem();
                ScrollList list = (ScrollList) renderer.getContent();
                this.selectedIndex = list.getSelectedIndex();
                AlbumCell item = list.getItem(this.selectedIndex);
                if (item == this.moreInboxLink || item == this.moreSendboxLink) {
                    handleKey(-5);
                    return;
                }
                PageData data = (PageData) item.getTag();
                // Inbox rows open a detail form of type 6 and sendbox rows one of type 7, each
                // given the row's own PageData.
                if (list == this.inboxList) {
                    show(new MessageDetailForm(6, data.messageId, false, data));
                    if (data.unreadCount > 0) {
                        MessageBoard msgBoard = ((PagedListPanel) item).getSummary();
                        msgBoard.setItemText(2, 1, " ");
                        msgBoard.setItemText(2, 2, " ");
                        data.unreadCount = 0;
                        return;
                    }
                    return;
                }
                show(new MessageDetailForm(7, data.messageId, false, data));
                return;
            case 133:
                break;
            case 141:
                if (this.popupItem == null || !this.popupItem.isEnabled()) {
                    // Index count-2 is the last message row, since the "show more" row is always
                    // last; its time becomes the cursor for the next page. Nothing loads while a
                    // popup is open.
                    AlbumCell cell = this.inboxList.getItem(this.inboxList.getItemCount() - 2);
                    this.pageCursor = ((PageData) cell.getTag()).time;
                    loadMessages(true);
                    return;
                }
                return;
            case 134:
                close();
                return;
            case 135:
                repaintScreen();
                confirmLogout();
                return;
            case 142:
                if (this.popupItem == null || !this.popupItem.isEnabled()) {
                    AlbumCell cell2 = this.sendboxList.getItem(this.sendboxList.getItemCount() - 2);
                    this.pageCursor = ((PageData) cell2.getTag()).time;
                    loadMessages(false);
                    return;
                }
                return;
            case 136:
                repaintScreen();
                confirmExit();
                return;
            case 124:
                handleKey(-5);
                return;
            default:
                return;
        }
        // Only refresh reaches here: the cursor goes back to 0 so the reply replaces the list
        // instead of extending it.
        this.pageCursor = 0;
        if (this.tabs.getSelectedItem() == this.inboxTab) {
            loadMessages(true);
        } else {
            loadMessages(false);
        }
    }

    public final void onItemFocus(Widget source) {
    }

    public final void onItemBlur(Widget source) {
    }

    /**
     * Mirrors the "enter" menu entry for a row picked in the list, but ignores "show more" rows
     * and does nothing while a popup is showing.
     */
    public final void onItemActivated(ScrollList source, AlbumCell item) {
        if (item != null && this.moreInboxLink != item && this.moreSendboxLink != item) {
            if (this.popupItem == null || !this.popupItem.isEnabled()) {
                this.selectedIndex = source.getSelectedIndex();
                PageData data = (PageData) item.getTag();
                if (source == this.inboxList) {
                    show(new MessageDetailForm(6, data.messageId, false, data));
                    if (data.unreadCount > 0) {
                        MessageBoard msgBoard = ((PagedListPanel) item).getSummary();
                        msgBoard.setItemText(2, 1, " ");
                        msgBoard.setItemText(2, 2, " ");
                        data.unreadCount = 0;
                    }
                } else {
                    show(new MessageDetailForm(7, data.messageId, false, data));
                }
            }
        }
    }

    public final void onSelected(AlbumCell item) {
    }

    public final void onStart() {
    }

    public final void onStop() {
    }

    public final void onHide() {
    }

    protected final void onRelease() {
    }

    public final void onResult(int target, int resultCode, Event event) {
        super.onResult(target, resultCode, event);
        // Target 2 reloads the inbox; target 1 redraws the total count of the message returned to.
        if (2 == target) {
            loadMessages(true);
        } else if (1 == target) {
            Renderer renderer = this.tabs.getSelectedItem();
            ScrollList list = (ScrollList) renderer.getContent();
            if (list == this.inboxList) {
                AlbumCell item = list.getItem(this.selectedIndex);
                if (item != null) {
                    PageData data = (PageData) item.getTag();
                    ((PagedListPanel) item).getSummary().setItemText(2, 0, new StringBuffer("共").append(data.messageCount).append("条").toString());
                }
            }
        }
        repaintScreen();
    }

    /**
     * Error type 3 shows nothing; type 1 reports a timeout and every other type a general
     * connection error.
     */
    public final void onNetError(NetRequest request) {
        if (3 != request.errorType) {
            if (1 == request.errorType) {
                showMessage(4, "网络连接超时，请稍候重试！");
            } else {
                showMessage(4, "网络连接出错，请稍候重试！");
            }
        }
    }

    // appends a "show more" row to the inbox or sendbox list
    private void addMoreLink(boolean isInbox) {
        // Builds a full-width cell holding one button inset 9 pixels on each side; button 141
        // pages the inbox and 142 the sendbox through onEvent. Any older row is removed first, so
        // each list holds at most one. The cell height is set to the button height plus 18, giving
        // 9 pixels above and below.
        Button btn;
        if (!isInbox) {
            if (this.moreSendboxLink != null) {
                this.sendboxList.removeItem(this.sendboxList.indexOf(this.moreSendboxLink), false);
                this.moreSendboxLink = null;
            }
            this.moreSendboxLink = new AlbumCell(144, this, this.sendboxList.getBounds().getWidth(), false);
            this.moreSendboxLink.setShowBackground(true);
            btn = new Button(142, this, 9, 9, this.sendboxList.getBounds().getWidth() - 18, "查看更多", 0, 2);
            btn.setEnabled(true);
            btn.setListener(this);
            this.moreSendboxLink.addItem(btn);
            this.sendboxList.appendItem(this.moreSendboxLink);
            this.moreSendboxLink.getBounds().setHeight(btn.getBounds().getHeight() + 18);
            return;
        }
        if (this.moreInboxLink != null) {
            this.inboxList.removeItem(this.inboxList.indexOf(this.moreInboxLink), false);
            this.moreInboxLink = null;
        }
        this.moreInboxLink = new AlbumCell(143, this, this.inboxList.getBounds().getWidth(), false);
        this.moreInboxLink.setShowBackground(true);
        btn = new Button(141, this, 9, 9, this.inboxList.getBounds().getWidth() - 18, "查看更多", 0, 2);
        btn.setEnabled(true);
        btn.setListener(this);
        this.moreInboxLink.addItem(btn);
        this.inboxList.appendItem(this.moreInboxLink);
        this.moreInboxLink.getBounds().setHeight(btn.getBounds().getHeight() + 18);
    }

    /**
     * Parses the reply into the request's client and returns 0 on every path. A session error
     * stops here, a ret other than 1 shows a failure text chosen by request code, and a successful
     * reply is routed by request code to the inbox, the sendbox or an image.
     */
    public final int onNetResponse(NetRequest request) {
        request.client.parse(request.data);
        if (!checkSessionError(request.client)) {
            return 0;
        }
        if (1 != request.client.getRet()) {
            switch (request.requestCode) {
                case 203:
                case 409:
                case 410:
                    showMessage(4, "发送失败");
                    break;
                case 204:
                case 206:
                    showMessage(4, "回复失败");
                    break;
                case 205:
                case 207:
                    showMessage(4, "发布失败");
                    break;
                default:
                    showMessage(4, "获取数据失败!");
                    break;
            }
            return 0;
        }
        ScrollList list = null;
        if (406 == request.requestCode) {
            ConversationBinder client = (ConversationBinder) request.client;
            this.inboxLoaded = true;
            list = this.inboxList;
            // A cursor of 0 means a first page or a refresh, so old rows are cleared; otherwise
            // the page is appended.
            if (this.pageCursor == 0) {
                list.reset();
            }
            int cnt = appendMessages(list, client);
            // Example: 20 items returned adds a "show more" row; 7 items adds none, so paging ends
            // there.
            if (cnt >= 20) {
                addMoreLink(true);
            }
            repaintScreen();
        } else if (407 == request.requestCode) {
            ConversationBinder client2 = (ConversationBinder) request.client;
            this.sendboxLoaded = true;
            list = this.sendboxList;
            if (this.pageCursor == 0) {
                list.reset();
            }
            int cnt2 = appendMessages(list, client2);
            if (cnt2 >= 20) {
                addMoreLink(false);
            }
            repaintScreen();
            this.sendPaging = true;
        } else if (22 == request.requestCode) {
            // Image replies carry their target ImageItem as the attachment; the picture is scaled
            // to 6 pixels less than the item in each direction.
            ImageItem imageItem = (ImageItem) request.attachment;
            int width = imageItem.getBounds().getWidth() - 6;
            int height = imageItem.getBounds().getHeight() - 6;
            ByteImage clientImg = (ByteImage) request.client;
            Image image = clientImg.createImage(request.url, width, height, true);
            if (image != null && imageItem != null) {
                imageItem.setImage(image);
                repaintScreen();
            }
        }
        return 0;
    }

    /**
     * Switching tabs hides the hint and cancels any load still pending for the other tab. A tab
     * never loaded starts from page one; a loaded tab is only checked for emptiness, so its rows
     * are kept without a new request.
     */
    public final void onTabSelected(TabBar tabBar, Renderer item) {
        if (item == this.inboxTab) {
            if (this.emptyHint != null) {
                this.emptyHint.setEnabled(false);
                repaintScreen();
            }
            if (this.pendingRequest != null) {
                RequestQueue.getInstance().cancel(this.pendingRequest);
                this.pendingRequest = null;
                repaintScreen();
            }
            if (!this.inboxLoaded) {
                this.pageCursor = 0;
                loadMessages(true);
            } else if (this.inboxList == null || this.inboxList.getItemCount() <= 0) {
                if (this.emptyHint != null) {
                    this.emptyHint.setText("你的收件箱没有任何消息");
                    this.emptyHint.setEnabled(true);
                }
            } else if (this.emptyHint != null) {
                this.emptyHint.setEnabled(false);
            }
        } else if (item == this.sendboxTab) {
            if (this.emptyHint != null) {
                this.emptyHint.setEnabled(false);
                repaintScreen();
            }
            if (this.pendingRequest != null) {
                RequestQueue.getInstance().cancel(this.pendingRequest);
                this.pendingRequest = null;
                repaintScreen();
            }
            if (!this.sendboxLoaded) {
                this.pageCursor = 0;
                loadMessages(false);
            } else if (this.sendboxList == null || this.sendboxList.getItemCount() <= 0) {
                if (this.emptyHint != null) {
                    this.emptyHint.setText("你的发件箱没有任何消息");
                    this.emptyHint.setEnabled(true);
                }
            } else if (this.emptyHint != null) {
                this.emptyHint.setEnabled(false);
            }
        }
    }
}
