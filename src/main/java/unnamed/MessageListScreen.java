/*
 * Shows one kind of message list, picked by a type number from 1 to 5 given to the constructor,
 * and loads it from the server one page of PAGE_SIZE rows at a time. loadList builds the request;
 * onNetResponse parses the reply into PageData objects and turns each one into a PagedListPanel
 * row. When a page comes back full it adds a 查看更多 footer, whose button sets beforeId from the last
 * row and asks for the next page. Type 1 rows can expand in place to show operator buttons, such
 * as accepting or ignoring a friend request, and the reply updates the row through
 * setFriendRequestResult. Rows of the other types open a MessageDetailForm instead. currentIndex
 * carries the row an action applies to, from the moment it is selected until the later network
 * reply arrives.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MessageListScreen extends BaseScreen implements ContentListener, NetListener
{
    /**
     * Soft key and menu ids, all sent through onEvent. The ids above 151 belong to buttons inside
     * an expanded row, and onEvent uses that range to collapse the row before it handles the
     * button.
     */
    private static final int ID_MENU = 122;
    private static final int ID_BACK = 123;
    private static final int ID_SELECT = 124;
    private static final int ID_CANCEL = 125;
    private static final int ID_REFRESH = 133;
    private static final int ID_LOGOUT = 135;
    private static final int ID_EXIT = 136;
    private static final int ID_ENTER = 132;
    private static final int ID_HOME = 134;
    private static final int ID_HOME_PAGE = 154;
    private static final int ID_ACCEPT_REQUEST = 156;
    private static final int ID_DISMISS_REQUEST = 157;
    private static final int ID_REPASTE_DETAIL = 158;
    private static final int ID_MORE_ITEM = 141;
    /**
     * Id given to every avatar ImageItem in a row, so that avatars are not told apart by id.
     */
    private static final int ID_CUSTOM_AVATAR = -1;
    /**
     * Ids of the widgets inside type 1 rows: the type icon, the 好友请求 label, and the agree or
     * reject badge. They sit far above the command ids, so none of them falls into a command case
     * of onEvent.
     */
    private static final int ID_SYS_MESSAGE_AVATAR = 50000;
    private static final int ID_SYS_MESSAGE_AGREE = 50001;
    private static final int ID_FIXED_ITEM = 80000;
    private CommandAreaItem optionsButton = null;
    private CommandAreaItem backButton = null;
    private CommandAreaItem selectButton = null;
    private CommandAreaItem cancelButton = null;
    private RowList menu = null;
    private MenuItem enterItem = null;
    private MenuItem refreshItem = null;
    private MenuItem homeItem = null;
    private MenuItem logoutItem = null;
    private MenuItem exitItem = null;
    /**
     * Row that holds the 查看更多 button. It is set only while the last page came back full, and it is
     * removed before each new page is appended.
     */
    private AlbumCell footer = null;
    /**
     * Row last passed to onSelected, kept so it can be collapsed on cancel, on a row-button press,
     * or when a new page arrives.
     */
    private PagedListPanel selectedItem = null;
    private ScrollList list = null;
    /**
     * Type number 1 to 5. It picks the title icon, the title and empty-hint text from Config, the
     * request url, and how rows are built and activated.
     */
    private int messageType;
    private static final int PAGE_SIZE = 20;
    private TextLabel emptyLabel = null;
    /**
     * Request code of the last list request. onNetResponse compares each reply against it to tell
     * a page of rows apart from avatar downloads and friend-request replies.
     */
    private int listRequestCode = -1;
    /**
     * Index of the row that the pending action or the open detail form belongs to. ID_HOME_PAGE,
     * ID_REPASTE_DETAIL, onResult and setFriendRequestResult all read it back later, so it must be
     * set before any of them runs.
     */
    private int currentIndex = -1;
    /**
     * Paging cursor. 0 asks for the first page and makes onNetResponse clear the list. Any other
     * value is the time of the oldest row already shown, and it is sent as the before bound.
     */
    private int beforeId = 0;
    /**
     * Height available for a row summary: the list area between the title bar and the command bar,
     * less 31 pixels.
     */
    private int contentHeight = 0;
    /**
     * Set once a list reply has been handled. The back key then passes 0 instead of 1 as the
     * second dismiss argument.
     */
    private boolean loaded = false;

    public MessageListScreen()
    {
    }

    /**
     * Builds the fixed widgets in order: the title bar with an optional icon and the title, the
     * command bar with its four soft keys, the scrolling list that fills the space between the two
     * bars, and the hidden empty hint. No request is sent here.
     */
    public MessageListScreen(int type)
    {
        this.messageType = type;
        TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
        addItem(titleBar);
        Image iconImage = null;
        // Types 1 to 5 each have an icon. Any other type gets none, and the title then starts at x
        // = 9.
        switch (this.messageType)
        {
            case 1:
                iconImage = ImageLoader.loadImage("/Message/msg_notify.png", 0, 0, true);
                break;
            case 2:
                iconImage = ImageLoader.loadImage("/Message/comment.png", 0, 0, true);
                break;
            case 3:
                iconImage = ImageLoader.loadImage("/Message/comment_reply.png", 0, 0, true);
                break;
            case 4:
                iconImage = ImageLoader.loadImage("/Message/user_comment.png", 0, 0, true);
                break;
            case 5:
                iconImage = ImageLoader.loadImage("/Message/user_comment_reply.png", 0, 0, true);
                break;
        }
        int x = 9;
        if (iconImage != null)
        {
            // The title moves right past the icon, with a gap of 9 on each side. For a 20 pixel
            // wide icon, x becomes 9 + 20 + 9 = 38.
            x += (iconImage.getWidth() + 9);
            // Centers the icon vertically. A 30 pixel bar and an 18 pixel icon give y = (30 - 18)
            // / 2 = 6.
            int y = (titleBar.getBounds().getHeight() - iconImage.getHeight()) / 2;
            ImageItem iconItem = new ImageItem(112, this, 9, y, iconImage.getWidth(), iconImage.getHeight(), false, false);
            iconItem.setImage(iconImage);
            titleBar.addItem(iconItem);
        }
        TextLabel title = new TextLabel(
            113,
            this,
            x,
            0,
            titleBar.getBounds().getWidth() - x,
            titleBar.getBounds().getHeight(),
            Config.messageTypes[this.messageType],
            0xffffff,
            0);
        titleBar.addItem(title);
        
        menuBar = new CommandBar(121, this);
        addItem(menuBar);
        menuBar.setEnabled(true);
        optionsButton = new CommandAreaItem(ID_MENU, this, "选项");
        optionsButton.setCallback(this);
        backButton = new CommandAreaItem(ID_BACK, this, "返回");
        backButton.setCallback(this);
        selectButton = new CommandAreaItem(ID_SELECT, this, "选择");
        selectButton.setCallback(this);
        cancelButton = new CommandAreaItem(ID_CANCEL, this, "取消");
        cancelButton.setCallback(this);

        // Options and back are the resting soft keys. The ID_MENU case and onSelected swap them
        // for select and cancel, and ID_CANCEL and onStart swap them back.
        menuBar.setLeftButton(optionsButton);
        optionsButton.setEnabled(true);
        menuBar.setRightButton(backButton);
        backButton.setEnabled(true);

        initLeftCommand();
        initRightCommand();
        
        list = new ScrollList(
            161,
            this,
            0,
            titleBar.getBounds().getHeight(),
            getScreenWidth(),
            getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight());
        addItem(list);
        list.setListener(this);
        // Hint centered on the screen in a 30 pixel band. It stays hidden until a list reply comes
        // back with no rows.
        emptyLabel = new TextLabel(
            120,
            this,
            0,
            (getScreenHeight() >> 1) - 15,
            getScreenWidth(),
            30,
            Config.emptyHints[this.messageType],
            0x999999,
            1);
        addItem(emptyLabel);
        emptyLabel.setEnabled(false);
        // The 31 pixels taken off the list area leave room around each summary, so a summary is
        // built no taller than the visible list.
        contentHeight = (getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight() -31);
        repaintScreen();
    }

    /**
     * Builds and starts the request for one page of the current message type. PAGE_SIZE sets the
     * page size and beforeId, when above 0, the "before" bound; without a uid and verify
     * value the url stays null.
     */
    private void loadList()
    {
        AppSettings settings = AppSettings.getInstance();
        String uid = settings.getUid();
        String verify = settings.getVerify();
        // The screen is passed in as the request listener, so onNetResponse and onNetError receive
        // the result.
        NetRequest request = new NetRequest(this);
        // each message type has its own list url; without a login the url stays null
        switch (messageType)
        {
            case 1:
                request.requestCode = 405;
                if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0)
                {
                    StringBuffer url = new StringBuffer("http://api.example");
                    url.append("/capi/rest.php?method=message.getSysList");
                    url.append("&uid=").append(uid);
                    url.append("&verify=").append(verify);
                    url.append("&n=").append(PAGE_SIZE);
                    if (beforeId > 0)
                    {
                        url.append("&before=").append(beforeId);
                    }
                    // Only the system message list (type 1) sends the format parameter. The four
                    // comment lists share the rest of the query string.
                    url.append("&format=").append(1);
                    url.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                    request.url = url.toString();
                }
                else
                {
                    request.url = null;
                }
                break;
            case 2:
                request.requestCode = 403;
                if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0)
                {
                    StringBuffer url = new StringBuffer("http://api.example");
                    url.append("/comment/index.php?");
                    url.append("&uid=").append(uid);
                    url.append("&verify=").append(verify);
                    url.append("&n=").append(PAGE_SIZE);
                    if (beforeId > 0)
                    {
                        url.append("&before=").append(beforeId);
                    }
                    url.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                    request.url = url.toString();
                }
                else
                {
                    request.url = null;
                }
                break;
            case 3:
                request.requestCode = 404;
                if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0)
                {
                    StringBuffer url = new StringBuffer("http://api.example");
                    url.append("/comment/send.php?");
                    url.append("&uid=").append(uid);
                    url.append("&verify=").append(verify);
                    url.append("&n=").append(PAGE_SIZE);
                    if (beforeId > 0)
                    {
                        url.append("&before=").append(beforeId);
                    }
                    url.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                    request.url = url.toString();
                }
                else
                {
                    request.url = null;
                }
                break;
            case 4:
                request.requestCode = 401;
                if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0)
                {
                    StringBuffer url = new StringBuffer("http://api.example");
                    url.append("/comment/uindex.php?");
                    url.append("&uid=").append(uid);
                    url.append("&verify=").append(verify);
                    url.append("&n=").append(PAGE_SIZE);
                    if (beforeId > 0)
                    {
                        url.append("&before=").append(beforeId);
                    }
                    url.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                    request.url = url.toString();
                }
                else
                {
                    request.url = null;
                }
                break;
            case 5:
                request.requestCode = 402;
                if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0)
                {
                    StringBuffer url = new StringBuffer("http://api.example");
                    url.append("/comment/usend.php?");
                    url.append("&uid=").append(uid);
                    url.append("&verify=").append(verify);
                    url.append("&n=").append(PAGE_SIZE);
                    if (beforeId > 0)
                    {
                        url.append("&before=").append(beforeId);
                    }
                    url.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                    request.url = url.toString();
                }
                else
                {
                    request.url = null;
                }
                break;
        }
        // List requests use method 0, while friend-request replies in sendReply use 1.
        request.requestMethod = 0;
        // Each list reply is parsed by a ConversationBinder for the same type, and onNetResponse
        // later reads rows out of it by index.
        request.client = new ConversationBinder(messageType);
        // Recorded so that onNetResponse routes only this reply to the list-building branch.
        listRequestCode = request.requestCode;
        showCancelPopup(
            request,
            menuBar,
            "正在载入...");
    }

    /**
     * Builds the content of one type 1 row. Friend requests get a type icon and label, an avatar,
     * a summary with the name and request text, and, once handled, an agree or reject badge. Every
     * other system message gets the icon, then a summary with the message type, the time, and text
     * built from the parsed content.
     */
    private void addMessageItem(PagedListPanel row, PageData pageData)
    {
        if (pageData.msgType.equals("好友请求"))
        {
            Image typeImage = ImageLoader.loadImage("/Message/default_system_msg.png", 0, 0, true);
            ImageItem typeIcon = new ImageItem(
                        ID_SYS_MESSAGE_AVATAR,
                        this,
                        7,
                        8,
                        typeImage.getWidth(),
                        typeImage.getHeight(),
                        false,
                        false);
            typeIcon.setImage(typeImage);
            row.addItem(typeIcon);

            TextLabel typeLabel = new TextLabel(
                ID_SYS_MESSAGE_AGREE,
                this,
                29,
                0,
                200,
                typeIcon.getBounds().getHeight() + 8 + 8,
                "好友请求",
                0x000000,
                0);
            row.addItem(typeLabel);

            // The avatar sits under the icon row. With a 16 pixel icon it starts at y = 16 + 8 + 8
            // = 32, and the summary beside it starts at x = 7 + 42 + 7 = 56.
            ImageItem avatar = new ImageItem(
                -1,
                this,
                7,
                typeIcon.getBounds().getHeight() + 8 + 8,
                42,
                42,
                true,
                false);
            row.setHeader(avatar);
            int x = avatar.getBounds().getRight() + 7;
            // The avatar loads in the background under request code 22, and onNetResponse sets its
            // image when the download arrives. An empty image path leaves the avatar blank.
            if (pageData.image.length() > 0)
            {
                loadItemImage(this, avatar, pageData.image, (byte) 2, 22);
            }
            int summaryWidth = row.getBounds().getWidth() - x - 8;
            MessageBoard summary = new MessageBoard(
                1004,
                this,
                x,
                typeIcon.getBounds().getHeight() + 8 + 8,
                summaryWidth,
                contentHeight);
            summary.setFaceSet(1);
            String userMessage = pageData.content.trim();
            if (pageData.title.length() > 0)
            {
                summary.addLine(TextUtil.abbreviate(pageData.title), 0);
                // The content starts with the sender's name, which is already shown as the title
                // line, so the name is cut off. For example "Alice请求加你为好友" with title "Alice"
                // leaves "请求加你为好友", which the check below then recognizes. The content must be at
                // least as long as the title.
                userMessage = userMessage.substring(pageData.title.length());
            }
            summary.addDetail(userMessage, 0);
            summary.setWidth(summary.getBounds().getWidth());
            row.setSummary(summary);
            int summaryBottom = summary.getBounds().getBottom();
            int avatarBottom = avatar.getBounds().getBottom();
            // The badge goes below whichever is lower, the summary or the avatar, the same rule
            // setFriendRequestResult uses.
            int y = summaryBottom > avatarBottom ? summaryBottom : avatarBottom;
            if (userMessage.startsWith("请求加你为好友"))
            {
                // code 1 is accepted and 3 rejected, both shown with a badge; 0 is pending
                // and marks the row pending so onItemActivated expands it and onSelected offers agree
                // and ignore.
                if (pageData.code == 1
                    || pageData.code == 3)
                {
                    Image resultImage;
                    if (pageData.code == 1)
                    {
                        resultImage = ImageLoader.loadImage("/Message/agree.png", 0, 0, true);
                    }
                    else
                    {
                        resultImage = ImageLoader.loadImage("/Message/reject.png", 0, 0, true);
                    }
                    ImageItem resultIcon = new ImageItem(ID_FIXED_ITEM, this, 7, y + 3, resultImage.getWidth(), resultImage.getHeight(), false, false);
                    resultIcon.setImage(resultImage);
                    row.addItem(resultIcon);
                    // The row grows to 8 pixels below the badge. For a badge placed at y = 93 with
                    // a height of 16, the row becomes 8 + 109 = 117 tall.
                    row.getBounds().setHeight(8 + resultIcon.getBounds().getBottom());
                }
                else if (pageData.code == 0)
                {
                    pageData.pending = true;
                }
            }
        }
        else
        {
            Image typeImage = ImageLoader.loadImage("/Message/default_system_msg.png", 0, 0, true);
            ImageItem typeIcon = new ImageItem(
                ID_SYS_MESSAGE_AVATAR,
                this,
                7,
                8,
                typeImage.getWidth(),
                typeImage.getHeight(),
                false,
                false);
            typeIcon.setImage(typeImage);
            row.addItem(typeIcon);

            // Without an avatar the summary starts right after the type icon, at x = 29, with an 8
            // pixel right margin.
            int summaryWidth = row.getBounds().getWidth() - 29 - 8;
            MessageBoard summary = new MessageBoard(1004, this, 29, 5, summaryWidth, contentHeight);
            summary.setFaceSet(1);
            summary.addDetail(pageData.msgType, 0);
            summary.addLink(MessageCenter.formatTime(pageData.time), 0);
            String message = "";

            // Builds the plain text of the message from the parsed entries, taking each segment's
            // text or, when the text is empty, its suffix. If parsing returns null the message
            // stays empty.
            Vector entries;
            if ((entries = FeedItem.parseEntries(pageData.content)) != null)
            {
                StringBuffer entryText = new StringBuffer();
                for (int j = 0; j < entries.size(); ++j)
                {
                    String text = ((TextSegment)entries.elementAt(j)).text;
                    String suffix = ((TextSegment)entries.elementAt(j)).suffix;
                    entryText.append(((text != null) && (text.length() > 0) ? text : suffix));
                }
                message = entryText.toString();

            }
            if (pageData.msgType.equals("生日提醒"))
            {
                // A birthday text is split at the first "的": the part from there on (the whole
                // text if it has none) is shown after the name; a leading "距离" is shown before
                // the name.
                int nameEnd = message.indexOf("的");
                String afterName = nameEnd < 0 ? message : message.substring(nameEnd);
                if (message.startsWith("距离"))
                {
                    summary.addDetail("距离", 1);
                    summary.addLine(TextUtil.abbreviate(pageData.title), 1);
                    summary.addDetail(afterName, 1);
                }
                else
                {
                    summary.addLine(TextUtil.abbreviate(pageData.title), 1);
                    summary.addDetail(afterName, 1);
                }
            }
            else
            {
                if (pageData.title.length() > 0)
                {
                    summary.addLine(TextUtil.abbreviate(pageData.title), 1);
                    // The same title stripping as the friend request branch. The title line is
                    // shown on its own and removed from the front of the text.
                    message = message.substring(pageData.title.length());
                }

                summary.addDetail(message, 1);
            }
            summary.setWidth(summaryWidth);
            summary.setEnabled(true);
            row.setSummary(summary);
        }
    }

    /**
     * Answers the friend request in the selected row with accept or refuse. currentIndex is stored
     * here so that setFriendRequestResult marks the same row when the reply with code 409 or 410
     * arrives.
     */
    private void sendReply(boolean isAccept)
    {
        AlbumCell cell;
        PageData pageData;

        currentIndex = list.getSelectedIndex();
        cell = list.getItem(currentIndex);
        pageData = (PageData)cell.getTag();

        AppSettings settings = AppSettings.getInstance();
        String uid = settings.getUid();
        String verify = settings.getVerify();
        NetRequest request = new NetRequest(this);
        if (isAccept)
        {
            request.requestCode = 409;
            request.url = KaixinApi.getAcceptFriendUrl(uid, verify, pageData.uid, pageData.messageId);
        }
        else
        {
            request.requestCode = 410;
            request.url = KaixinApi.getRefuseFriendUrl(uid, verify, pageData.uid, pageData.messageId);
        }
        request.requestMethod = 1;
        // A plain ApiResponse is enough here, because onNetResponse reads only its success value
        // and the request code.
        request.client = new ApiResponse();
        showCancelPopup(request, menuBar, "正在发送...");
    }

    public final void onEvent(Widget widget)
    {
        super.onEvent(widget);
        int id = widget.getId();
        // every button of an expanded row closes the row first
        if (id > 151)
        {
            if (selectedItem != null)
            {
                selectedItem.collapse();
            }
        }
        switch (id)
        {
            // Menu rows and soft keys are handled here. Each command case either changes the soft
            // keys or starts a request or another screen.
            case ID_LOGOUT:
                confirmLogout();
                break;
            case ID_HOME:
                close();
                break;

            case ID_REFRESH:
                // Resetting the cursor fetches the first page again, and onNetResponse then clears
                // the list before adding rows.
                beforeId = 0;
                loadList();
                repaintScreen();
                break;
            case ID_EXIT:
                confirmExit();
                break;
            case ID_CANCEL:
                // Cancel both closes the open menu and collapses an expanded row, then puts
                // options and back back on the soft keys.
                if (menu != null)
                {
                    if (menu.isEnabled()) 
                    {
                        menu.setEnabled(false);
                    }
                }
                if (selectedItem != null)
                {
                    selectedItem.collapse();
                }
                selectButton.setEnabled(false);
                cancelButton.setEnabled(false);
                menuBar.setLeftButton(optionsButton);
                optionsButton.setEnabled(true);
                menuBar.setRightButton(backButton);
                backButton.setEnabled(true);
                repaintScreen();
                break;
            case ID_SELECT:
                // The select soft key acts as key code -5 through handleKey. ID_ENTER takes the
                // same path when the footer is focused, so the footer button works from the menu
                // too.
                handleKey(-5);
                break;
            case ID_BACK:
                if (loaded)
                {
                    dismiss(1, 0, null);
                }
                else
                {
                    dismiss(1, 1, null);
                }
                break;
            case ID_MORE_ITEM:
                {
                    // While a popup is showing a request is already in progress, so a second page
                    // request is not started.
                    if ((popupItem != null) && (popupItem.isEnabled()))
                    {
                        break;
                    }
                    // The footer is the last entry, so the entry before it is the oldest message
                    // row shown.
                    AlbumCell tail = list.getItem(list.getItemCount() - 2);
                    PageData pageData = (PageData)tail.getTag();
                    // The last message's time field is the paging cursor; formatTime reads the
                    // same field, so the oldest shown message's time becomes the "before" bound of
                    // the next page.
                    beforeId = pageData.time;
                    loadList();
                    break;
                }
            case ID_ENTER:
                {
                    AlbumCell cell;
                    currentIndex = list.getSelectedIndex();
                    if ((cell = list.getItem(currentIndex)) == footer)
                    {
                        handleKey(-5);
                    }
                    else
                    {
                        PageData pageData = (PageData)cell.getTag();
                        // The third argument tells the detail form whether code is 1, the same
                        // code that adds the [悄悄话] mark in onNetResponse. Comment-reply lists
                        // (type 3) also pass the owner uid.
                        MessageDetailForm detail = new MessageDetailForm(messageType, pageData.messageId, (pageData.code == 1), pageData);
                        if (messageType == 3)
                        {
                            detail.setFuid(pageData.ownerUid);
                        }
                        show(detail);
                        // Items 1 and 2 of group 2 are the "，" and the unread count that
                        // onNetResponse added after the total. Blanking them hides the unread note
                        // at once, and zeroing unreadCount keeps it from running again.
                        if (pageData.unreadCount > 0)
                        {
                            MessageBoard summary = ((PagedListPanel)cell).getSummary();
                            summary.setItemText(2, 1, " ");
                            summary.setItemText(2, 2, " ");
                            pageData.unreadCount = 0;
                        }
                    }
                    break;
                }
            case ID_HOME_PAGE:
                {
                    AlbumCell item;
                    PageData data;
                    // currentIndex was set when the row was activated in onItemActivated, so this
                    // is the row whose operator button was pressed.
                    item = list.getItem(currentIndex);
                    data = (PageData)item.getTag();
                    show(new HomePage(data.uid, data.title));
                    break;
                }
            case ID_REPASTE_DETAIL:
                try
                {
                    AlbumCell item = list.getItem(currentIndex);
                    PageData data = (PageData)item.getTag();
                    // Builds a web url from the row's uid and record id and hands it to the
                    // platform to open. Any exception, including one from the url builder, ends in
                    // a single failure message.
                    String repasteurl = KaixinApi.getRepasteDetailWapUrl(data.uid,
                            AppSettings.getInstance().getWapVerify(),
                            data.recordId + "");
                    KXMidlet.getInstance().platformRequest(repasteurl);
                }
                catch (Exception e)
                {
                    showMessage(4, "链接打开失败");
                }
                break;
            case ID_ACCEPT_REQUEST:
                sendReply(true);
                break;
            case ID_DISMISS_REQUEST:
                sendReply(false);
                break;
            case ID_MENU:
            {
                // The menu is built only once and reused; later presses just show it again. Type 1
                // has no 进入 row, so its four rows are numbered 1 to 4, while the other types have
                // five.
                if (menu == null)
                {
                    menu = new RowList(131, this, false);
                    addItem(menu);
                    if (messageType == 1)
                    {
                        refreshItem = new MenuItem(ID_REFRESH, this, "1.刷新", 1);
                        menu.addRow(refreshItem);
                        refreshItem.setListener(this);

                        homeItem = new MenuItem(ID_HOME, this, "2.返回主菜单", 2);
                        menu.addRow(homeItem);
                        homeItem.setListener(this);

                        logoutItem = new MenuItem(ID_LOGOUT, this, "3.注销登录", 3);
                        menu.addRow(logoutItem);
                        logoutItem.setListener(this);

                        exitItem = new MenuItem(ID_EXIT, this, "4.退出", 4);
                        menu.addRow(exitItem);
                        exitItem.setListener(this);
                    }
                    else
                    {
                        enterItem = new MenuItem(ID_ENTER, this, "1.进入", 1);
                        menu.addRow(enterItem);
                        enterItem.setListener(this);
                        
                        refreshItem = new MenuItem(ID_REFRESH, this, "2.刷新", 2);
                        menu.addRow(refreshItem);
                        refreshItem.setListener(this);

                        homeItem = new MenuItem(ID_HOME, this, "3.返回主菜单", 3);
                        menu.addRow(homeItem);
                        homeItem.setListener(this);

                        logoutItem = new MenuItem(ID_LOGOUT, this, "4.注销登录", 4);
                        menu.addRow(logoutItem);
                        logoutItem.setListener(this);
                        
                        exitItem = new MenuItem(ID_EXIT, this, "5.退出", 5);
                        menu.addRow(exitItem);
                        exitItem.setListener(this);
                    }
                    // Placed directly above the command bar. The menu's height is only known after
                    // all rows are added, so this runs last.
                    menu.placeAt(
                        0, 
                        getScreenHeight() - menuBar.getBounds().getHeight() - menu.getBounds().getHeight());
                }
                if (!menu.isEnabled())
                {
                    menu.setEnabled(true);
                }
                // While the menu is open, select and cancel replace options and back.
                optionsButton.setEnabled(false);
                backButton.setEnabled(false);
                menuBar.setLeftButton(selectButton);
                selectButton.setEnabled(true);
                menuBar.setRightButton(cancelButton);
                cancelButton.setEnabled(true);
                repaintScreen();
            }
            break;
        }
    }

    public final void onItemBlur(Widget widget)
    {
    }

    public final void onItemFocus(Widget widget)
    {
    }

    /**
     * Reacts when a row is activated. The footer and activation while a popup is shown are
     * ignored. Type 1 only expands pending friend requests and 转帖 rows, while the other types open
     * a detail form right away.
     */
    public final void onItemActivated(ScrollList widget, AlbumCell item)
    {
        if ((item != null) && (footer != item))
        {
            if ((popupItem != null) && (popupItem.isEnabled()))
            {
                return;
            }
            if (messageType == 1)
            {
                // Stored so that the operator buttons of the expanded row, handled later in
                // onEvent, act on this row.
                currentIndex = list.getSelectedIndex();
                PageData pageData = (PageData)item.getTag();
                if (pageData.pending)
                {
                    ((PagedListPanel)item).expand();
                }
                else
                {
                    if (pageData.msgType.equals("转帖"))
                    {
                        ((PagedListPanel)item).expand();
                    }
                }
            }
            else
            {
                currentIndex = list.getSelectedIndex();
                PageData pageData = (PageData)item.getTag();
                MessageDetailForm detail = new MessageDetailForm(messageType, pageData.messageId, (pageData.code == 1), pageData);
                if (messageType == 3)
                {
                    detail.setFuid(pageData.ownerUid);
                }
                show(detail);
                if (pageData.unreadCount > 0)
                {
                    MessageBoard summary = ((PagedListPanel)item).getSummary();
                    summary.setItemText(2, 1, " ");
                    summary.setItemText(2, 2, " ");
                    pageData.unreadCount = 0;
                }
            }
        }
    }

    /**
     * Called when a row becomes selected. The soft keys switch to select and cancel. For type 1
     * the row gets operator buttons: 收起 always, a home page button when the row has a title, agree
     * and ignore only for pending friend requests, and 查看转帖 for 转帖 rows.
     */
    public final void onSelected(AlbumCell item)
    {
        if (item == null)
        {
            return;
        }
        selectedItem = (PagedListPanel)item;
        optionsButton.setEnabled(false);
        backButton.setEnabled(false);
        menuBar.setLeftButton(selectButton);
        selectButton.setEnabled(true);
        menuBar.setRightButton(cancelButton);
        cancelButton.setEnabled(true);
        if (messageType == 1)
        {
            // Id 152 has no case in onEvent, but since it is above 151 it still collapses the row.
            selectedItem.addOperatorButton(
                152,
                "收起",
                this);
            PageData pageData = (PageData)item.getTag();
            if ((pageData.title != null) && (pageData.title.length() > 0))
            {
                selectedItem.addOperatorButton(
                    ID_HOME_PAGE,
                    pageData.title + "的首页",
                    this);
            }
            if (pageData.msgType.equals("好友请求"))
            {
                // Only pending requests (code 0) offer agree and ignore; handled ones show
                // their badge instead.
                if (pageData.code == 0)
                {//没有处理
                    selectedItem.addOperatorButton(
	                    ID_ACCEPT_REQUEST,
	                    "同意",
	                    this);
                    selectedItem.addOperatorButton(
	                    ID_DISMISS_REQUEST,
	                    "忽略",
	                    this);
                }
            }
            else if (pageData.msgType.equals("转帖"))
            {
                selectedItem.addOperatorButton(
                	ID_REPASTE_DETAIL,
                	"查看转帖",
                	this);
       
            }
        }
    }

    /**
     * On return to a type 1 list the expanded row and its soft keys are reset, and selectedItem is
     * cleared so a later cancel does not collapse a stale row.
     */
    public final void onStart()
    {
        if (messageType == 1)
        {
            selectButton.setEnabled(false);
            cancelButton.setEnabled(false);
            menuBar.setLeftButton(optionsButton);
            optionsButton.setEnabled(true);
            menuBar.setRightButton(backButton);
            backButton.setEnabled(true);
            selectedItem = null;
        }
    }

    public final void onStop()
    {
    }

    /**
     * Handles a result from another screen. Target 2 reloads the current page with the same
     * beforeId. Target 1, for types other than 1, refreshes the total of the row at currentIndex.
     * The screen is repainted in every case.
     */
    public final void onResult(int target, int resultCode, Event data)
    {
        super.onResult(target, resultCode, data);
        AlbumCell item;
        PageData pageData;
        MessageBoard summary; 
        if (2 == target)
        {
            loadList();
        }
        else if ((1 == target)
            && (messageType != 1)
            && ((item = list.getItem(currentIndex)) != null))
        {
            pageData = (PageData)item.getTag();
            summary = ((PagedListPanel)item).getSummary();
            // Returning from a detail form rewrites only the total in group 2, index 0, from the
            // messageCount the detail may have changed.
            summary.setItemText(2, 0, "共" + pageData.messageCount + "条");
        }
        repaintScreen();
    }

    public final void onHide()
    {
    }

    protected final void onRelease()
    {
    }

    /**
     * An errorType of 3 shows nothing and 1 shows a timeout message. Every other value, whatever
     * the status code, shows the general network error.
     */
    public final void onNetError(NetRequest request)
    {
        if (3 != request.errorType)
        {
            if (1 == request.errorType)
            {
                showMessage(4, "网络连接超时，请稍候重试！");
            }
            else
            {
                switch (request.statusCode)
                {
                    default:
                        showMessage(4, "网络连接出错，请稍候重试！");
                        break;
                }
            }
        }
    }

    /**
     * Handles every reply this screen sent. It parses the reply first and returns early on a
     * session error or a failed result. Otherwise the request code picks the branch: a list page,
     * an avatar image (22), a reply success (204), or a friend-request answer (409 or 410). It
     * always returns 0.
     */
    public final int onNetResponse(NetRequest request)
    {
        request.client.parse(request.data);
        if (!checkSessionError(request.client))
        {
            return 0;
        }
        // Any result value other than 1 is a failure. The message is chosen by the request code,
        // and unknown codes fall back to 获取数据失败.
        if (1 != request.client.getRet())
        {
            switch (request.requestCode)
            {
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

        ConversationBinder binder;
        ImageItem imageItem;
        ByteImage byteImage;
        if (listRequestCode == request.requestCode)
        {
            binder = (ConversationBinder)request.client;
            // Only a first page replaces the old rows. A later page is added after the rows
            // already shown.
            if (beforeId == 0)
            {
                list.reset();
            }
            // The old footer is removed before the new rows are added, so the rows are added after
            // the last message and not after the footer.
            if (footer != null)
            {
                list.removeItem(list.indexOf(footer), true);
                footer = null;
            }
            int count = binder.loadCount();
            if (selectedItem != null)
            {
                selectedItem.collapse();
            }
            // The empty hint shows only when this page is empty and no earlier page left rows
            // behind; otherwise it is hidden.
            if ((0 == count) && (list.getItemCount() <= 0))
            {
                emptyLabel.setEnabled(true);
            }
            else
            {
                emptyLabel.setEnabled(false);
            }
            // Row ids start at 162, so the first row of a page is 162 and the twentieth is 181,
            // all above the command ids.
            for (int i = 0; i < count; ++i)
            {
                PageData pageData = new PageData();
                binder.bindItem(i, pageData);

                PagedListPanel row;
                if (pageData != null)
                {
                    row = new PagedListPanel(162 + i, this, list.getBounds().getWidth());

                    switch (messageType)
                    {
                        case 1:
                            addMessageItem(row, pageData);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            int x = 7;
                            Image defaultAvatar;

                            // The avatar column is added only when the settings' isOptionSound
                            // flag is on. Otherwise the summary starts at x = 7 and uses the full
                            // width.
                            if ((AppSettings.getInstance()).isOptionSound())
                            {
                                ImageItem imgAvatar = new ImageItem(
                                    ID_CUSTOM_AVATAR,
                                    this,
                                    7,
                                    8,
                                    42,
                                    42,
                                    true,
                                    false);
                                row.setHeader(imgAvatar);
                                x = imgAvatar.getBounds().getRight() + 7;
                                if (pageData.image.length() > 0)
                                {
                                    loadItemImage(this, imgAvatar, pageData.image, (byte) 2, 22);
                                }
                                else
                                {
                                    // Rows without an image path get the bundled default avatar,
                                    // scaled to 42 by 42.
                                    if ((defaultAvatar = ImageLoader.loadImage("/Avatar.png", 42, 42, true)) != null)
                                    {
                                        imgAvatar.setImage(defaultAvatar);
                                    }
                                }
                            }
                            int summaryWidth = row.getBounds().getWidth() - x - 8;
                            MessageBoard summary = new MessageBoard(1004, this, x, 5, summaryWidth, contentHeight);
                            summary.setFaceSet(1);
                            // Group 0 of the summary holds the whisper mark (code 1), the name and
                            // the time. Group 1 holds the content and group 2 the totals and
                            // source. ID_ENTER and onResult address group 2 by item index.
                            if (pageData.code == 1)
                            {
                                summary.addWarning("[悄悄话]", 0);
                                summary.addBreak(0);
                            }
                            AppSettings settings = AppSettings.getInstance();
                            String nickname = settings.getNickname();
                            // A title of 我 is replaced by the user's own nickname when one is
                            // stored.
                            if ((pageData.title.equals("我")) && (nickname != null) && (nickname.length() > 0))
                            {
                                summary.addLine(TextUtil.abbreviate(nickname), 0);
                            }
                            else
                            {
                                summary.addLine(TextUtil.abbreviate(pageData.title), 0);
                            }
                            summary.addLink(MessageCenter.formatTime(pageData.time), 0);

                            Vector entries;
                            if (((pageData.content) != null) && ((entries = FeedItem.parseEntries(pageData.content)) != null))
                            {
                                for (int j = 0; j < entries.size(); ++j)
                                {
                                    TextSegment segment = (TextSegment)entries.elementAt(j);
                                    String text = segment.text.concat(segment.suffix);
                                    // Kind -101 draws the text in the color given by the segment's
                                    // value. Kind -102 adds a location icon followed by the text
                                    // as a hint.
                                    if (segment.kind == -101)
                                    {
                                        summary.addText(text, (int)segment.value, 1);
                                    }
                                    else if (segment.kind == -102)
                                    {
                                    	Image bmpLoc = ImageLoader.loadImage("/location.png", 0, 0, true);
                                    	summary.addBreak(1);
                                    	summary.addScaledImage(bmpLoc, 1);
                                    	summary.addSeparator((byte) 5, 1);
                                    	summary.addHint(text, 1);
                                    }                                     
                                    else
                                    {
                                        // Any other kind draws its text in a fixed color. Kind -1
                                        // also gets a star icon, and a non-empty suffix follows in
                                        // color 0.
                                        summary.addText(segment.text, 5729173, 1);
                                        if (-1 == segment.kind)
                                        {
                                        	Image bmpAttach1 = ImageLoader.loadImage("/News/Star.png", 0, 0, true);
                                            summary.addScaledImage(bmpAttach1, 1);
                                            summary.addSeparator((byte) 5, 1);
                                        }
                                        if ((segment.suffix != null)
                                            && (segment.suffix.length() > 0))
                                        {
                                            summary.addText(segment.suffix, 0, 1);
                                        }
                                    }
                                }
                            }
                            // The total "共N条" is item 0 of group 2. When added, the "，" and the
                            // unread warning become items 1 and 2.
                            summary.addHint(
                                "共" + pageData.messageCount + "条", 2);
                            
                            if (pageData.unreadCount > 0)
                            {
                                if (messageType == 3)
                                {
                                    // In type 3 the unread note is left out only when the row
                                    // holds exactly one message and that message is the unread
                                    // one.
                                    if ((pageData.unreadCount != 1)
                                        || (pageData.messageCount != 1))
                                    {
                                        summary.addLine("，", 2);
                                        summary.addWarning(
                                            new StringBuffer().append(pageData.unreadCount).append("条未阅").toString(),
                                            2);
                                    }
                                }
                                else
                                {
                                    summary.addLine("，", 2);
                                    summary.addWarning(
                                        new StringBuffer().append(pageData.unreadCount).append("条未阅").toString(),
                                        2);
                                }
                            }
                            // Type 4 rows end after the totals. The other types add a divider line
                            // and the source, cut to the summary width with "...", or a blank hint
                            // when there is no source.
                            if (messageType != 4)
                            {
                                Image bmpAttach;
                                summary.addBreak(2);
                                summary.addBanner((bmpAttach = ImageLoader.loadImage("/Message/commentline.png", 0, 0, true)), 2);
                                summary.addBreak(2);
                                if (pageData.source != null)
                                {
                                    summary.addHint(
                                        TextUtil.truncateText(
                                            pageData.source,
                                            TextUtil.getBoldFont(),
                                            summaryWidth,
                                            "..."),
                                        2);
                                }
                                else
                                {
                                    summary.addHint("  ", 2);
                                }
                            }
                            summary.setWidth(summary.getBounds().getWidth());
                            summary.setEnabled(true);
                            row.setSummary(summary);
                            break;
                    }
                }
                else
                {
                    row = null;
                }

                pageData.resetForType(messageType);
                row.setTag(pageData);
                list.appendItem(row);
            }
            // A full page (count 20) suggests more rows exist, so the footer is added. A short
            // page, for example 7 rows, adds no footer and ends the paging.
            if (count >= PAGE_SIZE)
            {
                if (footer != null)
                {
                    list.removeItem(list.indexOf(footer), false);
                    footer = null;
                }
                footer = new AlbumCell(
                    142,
                    this,
                    list.getBounds().getWidth(),
                    false);
                int x = 9;
                int y = 9;
                int width = list.getBounds().getWidth() - x - 9;
                String message = "查看更多";
                int fontSize = 0;
                int fontColor = 2;
                Button more = new Button(
                    ID_MORE_ITEM,
                    this,
                    x,
                    y,
                    width,
                    message,
                    fontSize,
                    fontColor);
                more.setEnabled(true);
                more.setListener(this);
                footer.addItem(more);
                list.appendItem(footer);
                // The footer is 9 pixels of padding above and below the button, 18 in total.
                footer.getBounds().setHeight(more.getBounds().getHeight() + 18);
            }
            repaintScreen();
            loaded = true;
        }
        else if (22 == request.requestCode)
        {
            // avatar download finished
            imageItem = (ImageItem)request.attachment;
            // The image is made 6 pixels smaller than its item in each direction, so a 42 by 42
            // avatar gets a 36 by 36 image.
            int width = imageItem.getBounds().getWidth() - 6;
            int height = imageItem.getBounds().getHeight() - 6;
            byteImage = (ByteImage)request.client;
            Image image;
            if (((image = byteImage.createImage(request.url, width, height, true)) != null)
                && (imageItem != null))
            {
                imageItem.setImage(image);
                repaintScreen();
            }
        }
        else
        {
            if (204 == request.requestCode)
            {
                showMessagePopup(1, "回复成功", menuBar);
                repaintScreen();
            }
            else
            {
                if (409 == request.requestCode)
                {
                    setFriendRequestResult(true);
                }
                else if (410 == request.requestCode)
                {
                    setFriendRequestResult(false);
                }
            }
        }
        
        return 0;
    }

    /**
     * Marks the friend request in the row at currentIndex as accepted or refused after the server
     * confirms it. It then adds the agree or reject badge below the row's lowest part and grows
     * the row.
     */
    private void setFriendRequestResult(boolean isAccept)
    {
        Image resultImage;
        Widget summary;
        Widget header;
        PageData data;
        AlbumCell item = list.getItem(currentIndex);
        data = (PageData)item.getTag();
        // Clearing pending keeps onItemActivated from auto-expanding the row again now that it has no
        // pending buttons.
        data.pending = false;
        if (isAccept)
        {
            // code 1 means accepted and 3 means rejected, the same codes addMessageItem reads
            // when it builds the row.
            data.code = 1;
        }
        else
        {
            data.code = 3;
        }
        summary = ((PagedListPanel)item).getSummary();
        header = ((PagedListPanel)item).getHeader();
        int summaryBottom = summary.getBounds().getBottom();
        int headerBottom = header.getBounds().getBottom();
        // For a summary bottom of 90 and a header bottom of 74, y = 90, so the badge is placed at
        // y = 93.
        int y = summaryBottom > headerBottom ? summaryBottom : headerBottom;
        if (data.code == 1)
        {
            resultImage = ImageLoader.loadImage("/Message/agree.png", 0, 0, true);
        }
        else
        {
            resultImage = ImageLoader.loadImage("/Message/reject.png", 0, 0, true);
        }
        ImageItem resultIcon = new ImageItem(ID_FIXED_ITEM, this, 7, y + 3, resultImage.getWidth(), resultImage.getHeight(), false, false);
        resultIcon.setImage(resultImage);
        item.addItem(resultIcon);
        item.getBounds().setHeight(8 + resultIcon.getBounds().getBottom());
        // The row has grown, so the list lays its items out again and the rows below it move down.
        list.layoutItems();
        repaintScreen();
    }

}
