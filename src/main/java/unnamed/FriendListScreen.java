/*
 * Shows a tabbed friend list that is fetched from a web API, filtered by a search prefix, and
 * either handed back to the caller as a chosen friend or expanded into per-friend actions.
 * loadFriendList builds a NetRequest that carries the selected tab's ViewState. onNetResponse
 * parses the reply into the ViewStates' entry vectors, sets their counts and stale flags, and then
 * calls refreshTab to rebuild the selected tab's ScrollList. A full first load of list type 0 is
 * serialized by writeTab into AppSettings, and onTabSelected restores it through loadCache and
 * readTab before deciding whether to fetch. The soft keys switch between an option/back pair and a
 * select/cancel pair in onEvent, onSelected and onStart.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The screen is its own listener for widget events, network replies, text input and tab and row
 * selection. Its callbacks dispatch on the widget ids, request codes and input tags that this
 * class assigns.
 */
public final class FriendListScreen extends BaseScreen implements ContentListener, NetListener, ActionListener, SelectionListener {
    private TextLabel captionLabel;
    private InputBox nameInput;

    /**
     * When 1, four tabs with expandable rows are built. Any other value builds a single list tab
     * under a title bar, and activating a row there returns that friend to the caller.
     */
    private int mode;

    /**
     * Tag set on the search InputBox so that onInputOk can tell this input's result apart from
     * other input.
     */
    private static final int SEARCH_TEXTBOX = 144;

    /**
     * True only when the constructor gets mode 2. It puts an avatar at the left of each row and
     * changes the title text.
     */
    private boolean pickMode;
    /**
     * Renderers in the order addTab created them. refreshTab scans this list to find the selected
     * tab.
     */
    private Vector tabEntries;

    private TabBar tabs;
    private CommandAreaItem optionKey;
    private CommandAreaItem backKey;
    private CommandAreaItem selectKey;
    private CommandAreaItem cancelKey;
    private RowList menu;
    private MenuItem refreshItem;
    private MenuItem backItem;
    private MenuItem logoutItem;
    private MenuItem exitItem;
    /**
     * The row last reported by onSelected. It is collapsed by the cancel key and the row action
     * buttons, and onStart clears it.
     */
    private PagedListPanel selectedItem;
    /**
     * The most recent friend-list request. It is cancelled before a new one is issued and whenever
     * another tab is selected.
     */
    private NetRequest pendingRequest;

    /**
     * A standalone ViewState that findTab returns for the organization caption when no tab has
     * that caption, which is the case in any mode other than 1.
     */
    private ViewState orgData;
    /**
     * Static, so the visitor and online entries outlive a single screen instance. The constructor
     * clears them only when no friend-list cache is stored.
     */
    private static Vector visitorList;
    private static Vector onlineList;
    /**
     * Entries backing the first tab; these are restored from the cache or filled by a list-type-0
     * reply.
     */
    private Vector allList;
    private Vector orgList;

    static {
        visitorList = new Vector();
        onlineList = new Vector();
    }

    /**
     * Builds the soft keys, the tab bar and its tabs, then selects the first tab. menuBar has to
     * exist before the tab bar, because the tab bar's height subtracts the command bar's height.
     */
    public FriendListScreen(int mode1) {
        tabs = null;
        optionKey = null;
        backKey = null;
        selectKey = null;
        cancelKey = null;
        menu = null;
        refreshItem = null;
        backItem = null;
        logoutItem = null;
        exitItem = null;
        nameInput = null;
        captionLabel = null;
        selectedItem = null;
        pendingRequest = null;
        orgData = null;
        allList = new Vector();
        orgList = new Vector();
        tabEntries = new Vector();
        pickMode = false;
        // mode 2 is the plain list used for picking a friend to mention
        if (mode1 == 2) {
            mode1 = 0;
            pickMode = true;
        }
        mode = mode1;
        menuBar = new CommandBar(121, this);
        addItem(menuBar);
        optionKey = new CommandAreaItem(122, this, "\u9009\u9879");
        optionKey.setCallback(this);
        backKey = new CommandAreaItem(123, this, "\u8fd4\u56de");
        backKey.setCallback(this);
        selectKey = new CommandAreaItem(124, this, "\u9009\u62e9");
        selectKey.setCallback(this);
        cancelKey = new CommandAreaItem(125, this, "\u53d6\u6d88");
        cancelKey.setCallback(this);
        menuBar.setLeftButton(optionKey);
        menuBar.setRightButton(backKey);
        // Select and cancel stay disabled until the menu opens or a row is selected, at which
        // point they replace option and back.
        selectKey.setEnabled(false);
        cancelKey.setEnabled(false);
        initLeftCommand();
        initRightCommand();
        tabs = new TabBar(111, this, 0, 0, getScreenWidth(), getScreenHeight() - menuBar.getBounds().getHeight(), "/TabCtrl/Logo.png");
        addItem(tabs);
        tabs.setListener(this);
        // addTab reads the tab bar's bar height and width, so it can only run after tabs is
        // created.
        addTab("\u5168\u90e8", allList);
        if (mode == 1) {
            addTab("\u5728\u7ebf", onlineList);
            addTab("\u6765\u8bbf", visitorList);
            addTab("\u673a\u6784", orgList);
        }
        tabs.selectItem(0);
        repaintScreen();
        // Without a stored cache, stale static data left by an earlier screen would otherwise show
        // in the online and visitor tabs.
        if (AppSettings.getInstance().getFriendListCache() == null) {
            visitorList.removeAllElements();
            onlineList.removeAllElements();
        }
    }

    /**
     * Builds one tab. In any mode other than 1 a title bar is added, and its height replaces the
     * tab-bar height as the top offset. Every tab except visitors gets a search field 8 pixels
     * from each edge. The ViewState starts with totalCount 500 and loadedCount 0, meaning the expected total
     * and the count loaded so far.
     */
    private void addTab(String caption, Vector entries) {
        int i = tabs.getBarHeight();
        if (mode != 1) {
            TitleBar titlebar = new TitleBar(-1, this, "/TitleBar.png");
            addItem(titlebar);
            Image image = ImageLoader.loadImage("/MyHome/TitleBar.png", 0, 0, true);
            // j is the left x of the title text. It is 9 with no icon, or 9 plus the icon width
            // plus 9 with an icon, so a 20-pixel-wide icon gives 38.
            int j = 9;
            if (image != null) {
                j = 9 + image.getWidth() + 9;
                // k centres the icon vertically: a 30-pixel title bar and a 20-pixel icon give 5.
                int k = (titlebar.getBounds().getHeight() - image.getHeight()) / 2;
                ImageItem imageitem = new ImageItem(-1, this, 9, k, image.getWidth(), image.getHeight(), false, false);
                imageitem.setImage(image);
                titlebar.addItem(imageitem);
            }
            String s1 = "\u9009\u62E9\u8054\u7CFB\u4EBA";
            if (pickMode) {
                s1 = "\u9009\u62E9@\u7684\u597D\u53CB";
            }
            TextLabel textLabel = new TextLabel(-1, this, j, 0, titlebar.getBounds().getWidth() - j, titlebar.getBounds().getHeight(), s1, 0xffffff, 0);
            titlebar.addItem(textLabel);
            i = titlebar.getBounds().getHeight();
        }
        int l = 0;
        if (menuBar != null) {
            l = menuBar.getBounds().getHeight();
        }
        int i1 = 0;
        int j1 = TextUtil.getNormalFont().getHeight();
        EditField editField = null;
        // The caption is compared by reference with the visitor literal, so the search field is
        // skipped only when that exact constant is passed in.
        if (caption != "\u6765\u8BBF") {
            int k1 = tabs.getBounds().getWidth() - 8 - 8;
            editField = new EditField(143, this, 8, 8, k1, 24, "", false, false, 0);
            editField.setListener(this);
            editField.showSearchIcon(true);
            // The list starts below the search field. With the requested height of 24 at y 8, the
            // bottom is 32 and the list top is 40.
            i1 = editField.getBounds().getBottom() + 8;
        }
        // The scroll list height is the screen height minus the top offset, the command bar and
        // the search area.
        ScrollList scrolllist = new ScrollList(151, this, 0, i1, getScreenWidth(), (getScreenHeight() - i) - l - i1);
        scrolllist.setListener(this);
        // The shift binds looser than the subtraction, so the whole difference is halved. A 320
        // screen, 30 offset and 16 font give y 137.
        TextLabel textLabel1 = new TextLabel(146, this, 0, getScreenHeight() - i - j1 >> 1, getScreenWidth(), j1, "\u6CA1\u6709\u627E\u5230\u76F8\u5173\u7528\u6237", 0x999999, 1);
        textLabel1.setEnabled(false);
        ItemList itemlist = new ItemList(142, this, 0, i, getScreenWidth(), getScreenHeight() - i - menuBar.getBounds().getHeight(), 0xeff1f3, null, false, false);
        if (caption != "\u6765\u8BBF") {
            itemlist.addItemToRow(itemlist.addRow(), editField);
        }
        itemlist.addItemToRow(itemlist.addRow(), scrolllist);
        itemlist.addItem(null);
        itemlist.addItem(textLabel1);
        ViewState viewstate = new ViewState(this);
        viewstate.caption = caption;
        viewstate.entries = entries;
        viewstate.header = editField;
        viewstate.label = textLabel1;
        viewstate.list = scrolllist;
        viewstate.totalCount = 500;
        viewstate.loadedCount = 0;
        // The Renderer keeps the ViewState as its data and the caption as its text. refreshTab,
        // findTab and loadFriendList read them back through getData and getText.
        Renderer renderer = new Renderer(viewstate, itemlist, caption);
        tabs.addItem(renderer);
        tabEntries.addElement(renderer);
    }

    /**
     * Rebuilds only the tab that is currently selected. When reset is true the list is reset; when
     * false, paging mode appends only entries at or past the current item count. An empty tab
     * shows the "not found" label instead.
     */
    private void refreshTab(boolean reset) {
        for (int i = 0; i < tabEntries.size(); i++) {
            Renderer renderer = (Renderer) tabEntries.elementAt(i);
            if (renderer != tabs.getSelectedItem()) {
                continue;
            }
            ViewState viewstate = (ViewState) renderer.getData();
            // An empty tab only shows the label and clears stale. The scroll list is not reset
            // here, so any rows it already holds stay.
            if (viewstate == null || viewstate.entries == null || viewstate.entries.size() <= 0) {
                viewstate.label.setEnabled(true);
                viewstate.stale = false;
                continue;
            }
            // loadedCount tracks how many entries are loaded. The next append request starts from this
            // value.
            viewstate.loadedCount = viewstate.entries.size();
            // Mode 0 always resets and rebuilds every matching row, whatever reset is.
            if (mode == 0) {
                viewstate.list.reset();
                int j = 0;
                // Whitespace is removed from the filter first. An empty result makes matchesFilter
                // accept every entry.
                String s = stripWhitespace(viewstate.text);
                for (int k = 0; k < viewstate.entries.size(); k++) {
                    FriendEntry friend = (FriendEntry) viewstate.entries.elementAt(k);
                    if (!matchesFilter(friend, s)) {
                        continue;
                    }
                    // j is the left x of the name text. It is 8, or 8 + 8 + 25 = 41 when a
                    // pick-mode avatar takes the left edge.
                    j = 8;
                    // The row id is 0x98 plus the entry index. The trailing "more" row uses 0x840,
                    // which lets onItemActivated and the paging branch recognise it.
                    AlbumCell row = new AlbumCell(0x98 + k, this, viewstate.list.getBounds().getWidth(), true);
                    row.setTag(friend);
                    if (pickMode) {
                        ImageItem imageitem;
                        if (friend.avatarUrl != null) {
                            imageitem = new ImageItem(-1, this, 8, 8, 25, 25, true, false);
                            loadItemImage(this, imageitem, friend.avatarUrl, (byte) 2, 22);
                        } else {
                            imageitem = new ImageItem(-1, this, 8, 8, 25, 25, true, false);
                        }
                        row.addItem(imageitem);
                        j = 8 + (8 + 25);
                    }
                    int k1 = TextUtil.getNormalFont().getHeight();
                    // The row height j1 is the font height plus 16, or a fixed 41 when
                    // isOptionSound is set. l1 centres the text, so a 16-pixel font gives j1 32
                    // and l1 8.
                    int j1 = k1 + 8 + 8;
                    if (AppSettings.getInstance().isOptionSound()) {
                        j1 = 41;
                    }
                    int l1 = j1 - k1 >> 1;
                    int i2 = row.getBounds().getWidth() - j - 8;
                    MessageBoard messageboard = new MessageBoard(0x3ec, this, j, l1, i2, 100);
                    int j2 = i2;
                    // The name is truncated to the width minus 33 to leave room for the 8-pixel
                    // gap and 25-pixel icon that may follow it.
                    String s1 = TextUtil.truncateWithEllipsis(friend.name, TextUtil.getBoldFont(), i2 - 33);
                    messageboard.addHeader(s1, 0);
                    if (!pickMode && friend.showAvatar) {
                        int k2 = TextUtil.getBoldFont().stringWidth(s1);
                        ImageItem imageitem1;
                        if (friend.avatarUrl != null) {
                            // The icon sits 8 pixels to the right of the name's drawn width, so it
                            // follows the truncated text rather than the full name.
                            imageitem1 = new ImageItem(-1, this, j + k2 + 8, 8, 25, 25, true, false);
                            loadItemImage(this, imageitem1, friend.avatarUrl, (byte) 2, 22);
                        } else {
                            imageitem1 = new ImageItem(-1, this, j + k2 + 8, 8, 25, 25, true, false);
                        }
                        row.addItem(imageitem1);
                    }
                    // The padding is the space left under the text, so the block fills the row.
                    // With j1 32, l1 8 and k1 16 it is 8.
                    messageboard.setPadding(j1 - l1 - k1);
                    messageboard.setWidth(messageboard.getBounds().getWidth());
                    row.addItem(messageboard);
                    viewstate.list.appendItem(row);
                }

                if (viewstate.list.getItemCount() <= 0) {
                    viewstate.label.setEnabled(true);
                } else {
                    viewstate.label.setEnabled(false);
                }
            } else {
                // Without reset, existing rows are kept and only later entries are appended.
                if (reset) {
                    viewstate.list.reset();
                }
                int l = viewstate.list.getItemCount();
                // A trailing "more" row is removed first, and l becomes the index of the first
                // entry to append. The row count is taken as the number of entries already shown.
                if (l > 0 && viewstate.list.getItem(l - 1).getId() == 0x840) {
                    viewstate.list.removeItem(--l, false);
                }
                String s2 = stripWhitespace(viewstate.text);
                for (int i1 = l; i1 < viewstate.entries.size(); i1++) {
                    FriendEntry friend = (FriendEntry) viewstate.entries.elementAt(i1);
                    if (!matchesFilter(friend, s2)) {
                        continue;
                    }
                    int k2 = 8;
                    PagedListPanel row = new PagedListPanel(0x98 + i1, this, viewstate.list.getBounds().getWidth());
                    row.setTag(friend);
                    // The ImageItem is stored on the FriendEntry so that loadAvatars can find and
                    // fill it later.
                    if (AppSettings.getInstance().isOptionSound()) {
                        friend.avatarItem = new ImageItem(-1, this, 8, 8, 25, 25, true, false);
                        row.setHeader(friend.avatarItem);
                        k2 = 8 + (8 + 25);
                    }
                    int i3 = TextUtil.getBoldFont().getHeight();
                    int j3 = i3 + 8 + 8;
                    if (AppSettings.getInstance().isOptionSound()) {
                        j3 = 41;
                    }
                    int k3 = j3 - i3 >> 1;
                    int l3 = row.getBounds().getWidth() - k2 - 8;
                    MessageBoard messageboard1 = new MessageBoard(0x3ec, this, k2, k3, l3, 100);
                    messageboard1.addHeader(TextUtil.truncateWithEllipsis(friend.name, TextUtil.getBoldFont(), l3), 0);
                    // Online states 1 and 2 pick different icons, and any other value adds none.
                    if (friend.onlineState == 1) {
                        messageboard1.addSeparator((byte) 8, 0);
                        messageboard1.addScaledImage(ImageLoader.loadImage("/Friend/Online.png", 21, 21, true), 0);
                    } else if (friend.onlineState == 2) {
                        messageboard1.addSeparator((byte) 8, 0);
                        messageboard1.addScaledImage(ImageLoader.loadImage("/Friend/MOnline.png", 21, 21, true), 0);
                    }
                    // The visit info link is shown only while the visitor tab is selected.
                    if (tabs.getSelectedItem().getText() == "\u6765\u8BBF" && friend.visitInfo != null) {
                        messageboard1.addLink(friend.visitInfo, 0);
                    }
                    messageboard1.setPadding(j3 - k3 - i3);
                    messageboard1.setWidth(messageboard1.getBounds().getWidth());
                    row.setSummary(messageboard1);
                    viewstate.list.appendItem(row);
                }

                if (viewstate.list.getItemCount() <= 0) {
                    viewstate.label.setEnabled(true);
                } else {
                    viewstate.label.setEnabled(false);
                }
                // Avatar requests are made once the rows exist, because loadAvatars walks the
                // list's rows and their positions.
                loadAvatars();
                repaintScreen();
            }
            // A list shorter than the server total ends with a "more" row (ids 2112/2113).
            if (viewstate.loadedCount < viewstate.totalCount) {
                AlbumCell moreCell = new AlbumCell(0x840, this, viewstate.list.getBounds().getWidth(), false);
                Button moreButton = new Button(2113, this, 9, 9, viewstate.list.getBounds().getWidth() - 18, "\u67E5\u770B\u66F4\u591A", 0, 2);
                moreButton.setListener(this);
                moreCell.addItem(moreButton);
                viewstate.list.appendItem(moreCell);
                moreCell.getBounds().setHeight(moreButton.getBounds().getHeight() + 18);
            }
            // Clearing stale tells onTabSelected that this tab's rows match its entries.
            viewstate.stale = false;
        }

        repaintScreen();
    }

    /**
     * Matches by prefix against the name, then the aliases, then the keywords. Only the filter is
     * lowercased, so the filter "Li" becomes "li" and matches "liu" but not "Liu".
     */
    private static boolean matchesFilter(FriendEntry friend, String filter) {
        if (filter == null || filter.length() == 0) {
            return true;
        }
        filter = filter.toLowerCase();
        if (friend.name.startsWith(filter)) {
            return true;
        }
        if (anyStartsWith(friend.aliases, filter)) {
            return true;
        }
        return anyStartsWith(friend.keywords, filter);
    }

    /**
     * Returns true at the first element that starts with the prefix. A null or empty array gives
     * false.
     */
    private static boolean anyStartsWith(String values[], String prefix) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].startsWith(prefix)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * The base class handles the event first. While a popup is shown, no screen action runs.
     */
    public final void onEvent(Widget widget) {
        super.onEvent(widget);
        if (popupItem != null && popupItem.isEnabled()) {
            return;
        }
        switch (widget.getId()) {
            default:
                return;

            // The "more" button asks for the next page and appends the results.
            case 2113:
                loadFriendList("\u6B63\u5728\u8F7D\u5165...", true);
                return;

            case 122:
                // The menu is built once and kept. It is placed so its bottom edge sits on top of
                // the command bar.
                if (menu == null) {
                    menu = new RowList(131, this, false);
                    addItem(menu);
                    refreshItem = new MenuItem(132, this, "1.\u5237\u65B0", 1);
                    menu.addRow(refreshItem);
                    refreshItem.setListener(this);
                    backItem = new MenuItem(133, this, "2.\u8FD4\u56DE\u4E3B\u83DC\u5355", 2);
                    menu.addRow(backItem);
                    backItem.setListener(this);
                    logoutItem = new MenuItem(136, this, "3.\u6CE8\u9500\u767B\u5F55", 3);
                    menu.addRow(logoutItem);
                    logoutItem.setListener(this);
                    exitItem = new MenuItem(137, this, "4.\u9000\u51FA", 4);
                    menu.addRow(exitItem);
                    exitItem.setListener(this);
                    menu.placeAt(0, getScreenHeight() - menuBar.getBounds().getHeight() - menu.getBounds().getHeight());
                }
                if (!menu.isEnabled()) {
                    menu.setEnabled(true);
                }
                // While the menu is open, select and cancel replace option and back.
                optionKey.setEnabled(false);
                backKey.setEnabled(false);
                menuBar.setLeftButton(selectKey);
                selectKey.setEnabled(true);
                menuBar.setRightButton(cancelKey);
                cancelKey.setEnabled(true);
                repaintScreen();
                return;

            case 132:
                // Refresh reloads the current tab from the start (request code 700), not as an
                // append.
                loadFriendList("\u6B63\u5728\u5237\u65B0", false);
                repaintScreen();
                return;

            case 133:
                close();
                return;

            case 123:
                // The back key returns result code 1 with no payload.
                dismiss(1, 0, null);
                return;

            case 125:
                // Cancel closes the menu or collapses the expanded row, then restores the option
                // and back keys.
                if (menu != null && menu.isEnabled()) {
                    menu.setEnabled(false);
                }
                if (selectedItem != null) {
                    selectedItem.collapse();
                }
                selectKey.setEnabled(false);
                cancelKey.setEnabled(false);
                menuBar.setLeftButton(optionKey);
                optionKey.setEnabled(true);
                menuBar.setRightButton(backKey);
                backKey.setEnabled(true);
                repaintScreen();
                return;

            case 136:
                confirmLogout();
                return;

            case 137:
                confirmExit();
                return;

            case 124:
                // The select key re-enters handleKey with key code -5.
                handleKey(-5);
                return;

            case 143: {
                // Opens the system text box with the tab's current filter. The box holds up to 200
                // characters and is reused after its first creation.
                ViewState viewstate = (ViewState) tabs.getSelectedItem().getData();

                if (nameInput == null) {
                    nameInput = new InputBox("\u8BF7\u8F93\u5165\u59D3\u540D", viewstate.text, 200, TextField.ANY);
                    nameInput.setTag(SEARCH_TEXTBOX);
                    nameInput.setListener(this);
                } else {
                    nameInput.setString(viewstate.text);
                }

                Display.getDisplay(KXMidlet.getInstance()).setCurrent(nameInput);
                return;
            }

            // The buttons added in onSelected use ids 0xc20 = 3104 (message), 0xc1e = 3102
            // (collapse) and 0xc1f = 3103 (home page).
            case 3104: {
                selectedItem.collapse();
                FriendEntry friend;
                if ((friend = selectedFriend()) != null) {
                    show(new ComposeMessageScreen(friend.name, friend.uid));
                }
                return;
            }

            case 3102:
                selectedItem.collapse();
                return;

            case 3103: {
                selectedItem.collapse();
                FriendEntry friend;
                if ((friend = selectedFriend()) != null) {
                    show(new HomePage(friend.uid, friend.name));
                }
                return;
            }
        }
    }

    /**
     * Returns to the main canvas and leaves the tab's filter as it was.
     */
    public final void onInputCancel() {
        Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
    }

    /**
     * On a search result, the text goes into both the header field and ViewState.text. The tab is
     * then rebuilt from scratch with the new filter. The main canvas is restored for any tag.
     */
    public final void onInputOk(int tag) {
        switch (tag) {
            case SEARCH_TEXTBOX:
                ViewState viewstate = (ViewState) tabs.getSelectedItem().getData();
                viewstate.header.setText(nameInput.getString());
                viewstate.text = nameInput.getString();
                refreshTab(true);
                break;

            default:
                break;
        }
        Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
        repaintScreen();
    }

    /**
     * Returns the FriendEntry tagged on the selected row of the current tab, or null when that tab
     * has no ViewState.
     */
    private FriendEntry selectedFriend() {
        FriendEntry friend = null;
        ViewState viewstate;
        if ((viewstate = (ViewState) tabs.getSelectedItem().getData()) != null) {
            int i = viewstate.list.getSelectedIndex();
            AlbumCell row = viewstate.list.getItem(i);
            friend = (FriendEntry) row.getTag();
            return friend;
        }

        return friend;
    }

    public final void onItemActivated(ScrollList scrolllist, AlbumCell row) {
        FriendEntry friend;
        // The "more" row is ignored here because its own button triggers the next page.
        if (row == null || row.getId() == 0x840) {
            return;
        }
        if (popupItem != null && popupItem.isEnabled()) {
            return;
        }
        // Outside mode 1 the chosen friend's name and uid go back to the caller with result code
        // 14. In mode 1 the rows are PagedListPanels, so the cast is valid and the row expands in
        // place.
        if (mode != 1) {
            if ((friend = selectedFriend()) != null) {
                FriendChoice choice = new FriendChoice();
                choice.name = friend.name;
                choice.uid = friend.uid;
                dismiss(14, 0, choice);
            }
        } else if (popupItem == null || !popupItem.isEnabled()) {
            PagedListPanel panel = (PagedListPanel) row;
            panel.expand();
        }
    }

    /**
     * Each time the screen starts, the option and back keys come back and the expanded-row
     * reference is dropped.
     */
    public final void onStart() {
        cancelKey.setEnabled(false);
        selectKey.setEnabled(false);
        menuBar.setLeftButton(optionKey);
        optionKey.setEnabled(true);
        menuBar.setRightButton(backKey);
        backKey.setEnabled(true);
        selectedItem = null;
    }

    public final void onStop() {
        loadAvatars();
    }

    /**
     * Selecting a row swaps in select and cancel and adds the three action buttons that onEvent
     * handles. The home-page button's label includes the friend's name.
     */
    public final void onSelected(AlbumCell row) {
        if (row == null) {
            return;
        }
        selectedItem = (PagedListPanel) row;
        optionKey.setEnabled(false);
        backKey.setEnabled(false);
        menuBar.setLeftButton(selectKey);
        selectKey.setEnabled(true);
        menuBar.setRightButton(cancelKey);
        cancelKey.setEnabled(true);
        selectedItem.addOperatorButton(0xc1e, "\u6536\u8D77", this);
        selectedItem.addOperatorButton(0xc20, "\u53D1\u77ED\u6D88\u606F", this);
        FriendEntry friend;
        if ((friend = selectedFriend()) != null) {
            selectedItem.addOperatorButton(0xc1f, (new StringBuffer()).append(friend.name).append("\u7684\u9996\u9875").toString(), this);
        }
    }

    /**
     * Result code 16 shows a popup confirming success above the command bar.
     */
    public final void onResult(int i, int j, Event event) {
        super.onResult(i, j, event);
        if (16 == i) {
            showMessagePopup(1, "\u53D1\u9001\u6210\u529F", menuBar);
        }
        repaintScreen();
    }

    /**
     * Maps the tab caption to a request type and a list type: all gives 0 (1 when more) and 0,
     * online gives 4 and 2, visitors give 2 and 1, and any other caption gives 3 and 3.
     */
    private void loadFriendList(String message, boolean more) {
        ViewState viewstate;
        Renderer renderer = tabs.getSelectedItem();
        String caption = renderer.getText();
        int type;
        Vector entries;
        int listType;
        if (caption == "\u5168\u90E8") {
            type = 0;
            if (more) {
                type = 1;
            }
            entries = allList;
            listType = 0;
        } else if (caption == "\u5728\u7EBF") {
            type = 4;
            entries = onlineList;
            listType = 2;
        } else if (caption == "\u6765\u8BBF") {
            type = 2;
            entries = visitorList;
            listType = 1;
        } else {
            type = 3;
            entries = orgList;
            listType = 3;
        }
        AppSettings appsettings = AppSettings.getInstance();
        NetRequest netrequest = new NetRequest(this);
        netrequest.requestMethod = 0;
        // The list-type code listType selects which list the FriendList parser fills. It is a
        // separate numbering from the request type.
        netrequest.client = new FriendList(listType, entries, more);
        // Code 700 is a full load and 701 a page append. onNetResponse uses the code to choose
        // between reset and append.
        netrequest.requestCode = 700;
        viewstate = (ViewState) renderer.getData();
        netrequest.attachment = viewstate;
        // A full load asks for up to 500 entries from 0.
        int start = 0;
        int count = 500;
        if (more) {
            netrequest.requestCode = 701;
            // For a page append, loadedCount is the number already loaded and totalCount is the server
            // total. The next page starts at loadedCount and asks for at most 200 of the rest. For
            // example, totalCount 530 and loadedCount 500 gives n=30 and start=500.
            count = Math.min(viewstate.totalCount - viewstate.loadedCount, 200);
            start = viewstate.loadedCount;
        }
        String uid = appsettings.getUid();
        String verify = appsettings.getVerify();
        String url = null;
        // The URL is built only when both the uid and the verify token are non-empty.
        // Otherwise the request goes out with a null URL.
        if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0) {
            StringBuffer stringbuffer = new StringBuffer("http://api.friends.example");
            stringbuffer.append("/kxapi/friend/friendlist_kx.php?");
            stringbuffer.append("&uid=").append(uid);
            stringbuffer.append("&verify=").append(verify);
            if (count >= 0) {
                stringbuffer.append("&n=").append(count);
            }
            if (start >= 0) {
                stringbuffer.append("&start=").append(start);
            }
            if (type >= 0) {
                stringbuffer.append("&type=").append(type);
            }
            stringbuffer.append("&lg=").append(1);
            stringbuffer.append("&vn=").append(40);
            stringbuffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = stringbuffer.toString();
        }
        netrequest.url = url;
        // Only one friend-list request is kept in flight; the earlier one is cancelled before the
        // new one replaces it.
        if (pendingRequest != null) {
            RequestQueue.getInstance().cancel(pendingRequest);
            repaintScreen();
        }
        pendingRequest = netrequest;
        // The request goes to showCancelPopup together with the progress message.
        showCancelPopup(netrequest, menuBar, message);
    }

    public final void onNetError(NetRequest netrequest) {
        // Error type 3 is silent. Type 1 shows a timeout message, and any other type shows a
        // generic connection-error message.
        if (3 != netrequest.errorType) {
            if (1 == netrequest.errorType) {
                showMessage(4, "\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uFF0C\u8BF7\u7A0D\u5019\u91CD\u8BD5\uFF01");
            } else {
                int i = netrequest.statusCode;
                showMessage(4, "\u7F51\u7EDC\u8FDE\u63A5\u51FA\u9519\uFF0C\u8BF7\u7A0D\u5019\u91CD\u8BD5\uFF01");
            }
        }
    }

    /**
     * Returns 0 on every path. A session error sets j to -100 and returns early without showing a
     * message.
     */
    public final int onNetResponse(NetRequest netrequest) {
        int j;
        if (netrequest.requestCode == 700 || netrequest.requestCode == 701) {
            FriendList friendlist = (FriendList) netrequest.client;
            friendlist.parse(netrequest.data);
            j = 0;
            if (!checkSessionError(netrequest.client)) {
                j = -100;
            } else {
                j = friendlist.getRet();
                if (1 == j) {
                    // A list-type-0 reply fills all four ViewStates from one response by list
                    // code: organization 3, all 0, online 2, visitors 1. refreshTab then rebuilds
                    // only the selected tab, and the others stay stale until selected.
                    if (netrequest == null || friendlist.getListType() == 0) {
                        if (friendlist.getListType() == 3) {
                            ViewState viewstate = findTab("\u673A\u6784");
                            viewstate.loadedCount = friendlist.loadList(viewstate.entries, 3);
                            viewstate.totalCount = friendlist.getCount(3);
                            viewstate.stale = true;
                        } else if (friendlist.getListType() == 0) {
                            // findTab returns orgData when no organization tab exists, so the
                            // organization data is still kept in modes without that tab.
                            ViewState viewstate1 = findTab("\u673A\u6784");
                            if (viewstate1 != null) {
                                viewstate1.loadedCount = friendlist.loadList(viewstate1.entries, 3);
                                viewstate1.totalCount = friendlist.getCount(3);
                                viewstate1.stale = true;
                            }
                            ViewState viewstate2 = findTab("\u5168\u90E8");
                            if (viewstate2 != null) {
                                viewstate2.loadedCount = friendlist.loadList(viewstate2.entries, 0);
                                viewstate2.totalCount = friendlist.getCount(0);
                                viewstate2.stale = true;
                            }
                            ViewState viewstate3 = findTab("\u5728\u7EBF");
                            if (viewstate3 != null) {
                                viewstate3.loadedCount = friendlist.loadList(viewstate3.entries, 2);
                                viewstate3.totalCount = friendlist.getCount(2);
                                viewstate3.stale = true;
                            }
                            ViewState viewstate4 = findTab("\u6765\u8BBF");
                            if (viewstate4 != null) {
                                viewstate4.loadedCount = friendlist.loadList(viewstate4.entries, 1);
                                viewstate4.totalCount = friendlist.getCount(1);
                                viewstate4.stale = true;
                            }
                        }
                        refreshTab(true);
                    } else {
                        // Any other reply is loaded into the ViewState attached to the request.
                        // entries is reassigned to the parser's item vector.
                        int i = friendlist.load();
                        ViewState viewstate5 = (ViewState) netrequest.attachment;
                        viewstate5.stale = true;
                        viewstate5.totalCount = friendlist.getTotal();
                        viewstate5.entries = friendlist.getItems();
                        // Code 701 is a "load more" page: the loaded count is added to loadedCount and
                        // the list is appended without a reset. Code 700 resets both the count and
                        // the list.
                        if (netrequest.requestCode == 701) {
                            viewstate5.loadedCount += i;
                            refreshTab(false);
                        } else {
                            viewstate5.loadedCount = i;
                            refreshTab(true);
                        }
                    }
                }
            }
            if (j == 1) {
                // a full first-page load is cached for the "all" and organization tabs
                if (friendlist.getListType() == 0 && !friendlist.isAppend()) {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                    writeTab(dataoutputstream, findTab("\u5168\u90E8"));
                    writeTab(dataoutputstream, findTab("\u673A\u6784"));
                    byte[] abyte0 = bytearrayoutputstream.toByteArray();
                    AppSettings.getInstance().setFriendListCache(abyte0);
                }
            } else if (j == -100) {
                return 0;
            } else {
                showMessage(4, "\u83B7\u53D6\u6570\u636E\u5931\u8D25!");
            }
        } else if (netrequest.requestCode == 22) {
            // Request code 22 is the one loadItemImage is given for avatars. The decoded image is
            // sized to the item minus 6 pixels in each dimension.
            ImageItem imageitem = (ImageItem) netrequest.attachment;
            int k = imageitem.getBounds().getWidth() - 6;
            int l = imageitem.getBounds().getHeight() - 6;
            ByteImage byteimage = (ByteImage) netrequest.client;
            byteimage.parse(netrequest.data);
            Image image = byteimage.createImage(netrequest.url, k, l, true);
            if (image != null && imageitem != null) {
                imageitem.setImage(image);
                repaintScreen();
            }
        }
        return 0;
    }

    public final void onTabSelected(TabBar tabbar, Renderer renderer) {
        byte cache[] = null;
        // The all and organization tabs use the cache: no cache means fetch, an empty list is
        // filled from the cache without a network call, and a stale list is only rebuilt.
        ViewState viewstate = (ViewState) tabs.getSelectedItem().getData();
        String caption = tabs.getSelectedItem().getText();
        boolean fetch = false;
        if (caption == "\u5168\u90E8") {
            cache = AppSettings.getInstance().getFriendListCache();
            if (cache == null) {
                fetch = true;
            } else if (allList.size() <= 0) {
                loadCache("\u5168\u90E8");
                refreshTab(true);
            } else if (viewstate.stale) {
                refreshTab(true);
            }
        } else if (caption == "\u5728\u7EBF") {
            // The online and visitor tabs always fetch. If they already have entries but no rows,
            // those entries are drawn first while the request runs.
            if (viewstate.entries.size() > 0 && viewstate.list.getItemCount() <= 0) {
                refreshTab(true);
            }
            fetch = true;
        } else if (caption == "\u6765\u8BBF") {
            if (viewstate.entries.size() > 0 && viewstate.list.getItemCount() <= 0) {
                refreshTab(true);
            }
            fetch = true;
        } else if (caption == "\u673A\u6784") {
            cache = AppSettings.getInstance().getFriendListCache();
            if (cache == null) {
                fetch = true;
            } else if (orgList.size() <= 0) {
                loadCache("\u673A\u6784");
                refreshTab(true);
            } else if (viewstate.stale) {
                refreshTab(true);
            }
        }
        // A request still running for the previously selected tab is cancelled before any new
        // fetch.
        if (pendingRequest != null) {
            RequestQueue.getInstance().cancel(pendingRequest);
            repaintScreen();
        }
        if (fetch) {
            loadFriendList("\u6B63\u5728\u8F7D\u5165", false);
        }
        repaintScreen();
    }

    /**
     * Starts at the selected row and walks down while a row's top is above the list height. Each
     * row's missing avatar is requested, or the bundled default is used when there is no URL.
     */
    private void loadAvatars() {
        ViewState viewstate;
        if ((viewstate = (ViewState) tabs.getSelectedItem().getData()) == null) {
            return;
        }
        ScrollList scrolllist;
        if ((scrolllist = viewstate.list).getItemCount() <= 0) {
            return;
        }
        int i = scrolllist.getBounds().getHeight();
        int j = scrolllist.getSelectedIndex();
        AlbumCell row = scrolllist.getItem(j);
        FriendEntry friend = (FriendEntry) row.getTag();
        // The loop stops at the last row or at a row whose tag is null.
        for (int k = row.getBounds().getY(); friend != null && k < i; k = row.getBounds().getY()) {
            if (friend.avatarItem != null && friend.avatarItem.getImage() == null) {
                if (friend.avatarUrl != null && friend.avatarUrl.length() > 0) {
                    loadItemImage(this, friend.avatarItem, friend.avatarUrl, (byte) 2, 22);
                } else {
                    Image image = ImageLoader.loadImage("/Avatar.png", 42, 42, true);
                    if (image != null) {
                        friend.avatarItem.setImage(image);
                    }
                }
            }
            if (j >= scrolllist.getItemCount() - 1) {
                break;
            }
            row = scrolllist.getItem(++j);
            friend = (FriendEntry) row.getTag();
        }

    }

    /**
     * Captions are matched by reference against the tab texts. Only the organization caption has a
     * fallback; any other caption with no tab gives null.
     */
    private ViewState findTab(String caption) {
        for (int i = 0; i < tabs.getItemCount(); i++) {
            if (tabs.getItem(i).getText() == caption) {
                return (ViewState) tabs.getItem(i).getData();
            }
        }

        if (caption == "\u673A\u6784") {
            if (orgData == null) {
                orgData = new ViewState(this);
                orgData.caption = "\u673A\u6784";
                orgData.entries = new Vector();
            }
            return orgData;
        } else {
            return null;
        }
    }

    /**
     * Both records are always read in writer order so that the stream stays aligned. The true
     * result only reports that a cache exists, because read errors are swallowed in readTab.
     */
    private boolean loadCache(String caption) {
        byte cache[];
        if ((cache = AppSettings.getInstance().getFriendListCache()) == null) {
            return false;
        }

        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(cache);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        readTab(datainputstream, findTab("\u5168\u90E8"), caption);
        readTab(datainputstream, findTab("\u673A\u6784"), caption);
        return true;
    }

    /**
     * Writes one tab's cache record: totalCount, entry count, then per entry name, uid, avatar URL,
     * online byte, avatar flag, and the keyword and alias arrays, each prefixed by its length.
     * readTab must read the fields in exactly this order.
     */
    private static void writeTab(DataOutputStream dataoutputstream, ViewState viewstate) {
        try {
            // A null ViewState writes nothing. readTab returns without reading for a null
            // ViewState, so the two sides stay in step only when both sides' ViewStates are
            // non-null.
            if (viewstate == null || viewstate.entries == null) {
                return;
            }
            dataoutputstream.writeInt(viewstate.totalCount);
            int i = viewstate.entries.size();
            dataoutputstream.writeInt(i);
            for (int j = 0; j < i; j++) {
                FriendEntry friend = (FriendEntry) viewstate.entries.elementAt(j);
                dataoutputstream.writeUTF(friend.name);
                dataoutputstream.writeUTF(friend.uid);
                dataoutputstream.writeUTF(friend.avatarUrl);
                dataoutputstream.writeByte(friend.onlineState);
                dataoutputstream.writeBoolean(friend.showAvatar);
                int k = friend.keywords == null ? 0 : friend.keywords.length;
                dataoutputstream.writeInt(k);
                for (int l = 0; l < k; l++) {
                    dataoutputstream.writeUTF(friend.keywords[l]);
                }

                int i1 = friend.aliases == null ? 0 : friend.aliases.length;
                dataoutputstream.writeInt(i1);
                for (int j1 = 0; j1 < i1; j1++) {
                    dataoutputstream.writeUTF(friend.aliases[j1]);
                }

            }

        } catch (Exception exception) {
        }
    }

    /**
     * Reads one record written by writeTab. Every record is read to the end so the stream stays
     * aligned for the next one, but entries are kept only when the tab's caption is the same
     * reference as caption; other records are skipped.
     */
    private static void readTab(DataInputStream datainputstream, ViewState viewstate, String caption) {
        try {
            if (viewstate == null || viewstate.entries == null) {
                return;
            }
            // totalCount is overwritten even when this record's entries are skipped.
            viewstate.totalCount = datainputstream.readInt();
            int i = datainputstream.readInt();
            if (viewstate.caption == caption) {
                viewstate.entries.removeAllElements();
            }
            for (int j = 0; j < i; j++) {
                FriendEntry friend = new FriendEntry();
                friend.name = datainputstream.readUTF();
                friend.uid = datainputstream.readUTF();
                friend.avatarUrl = datainputstream.readUTF();
                friend.onlineState = datainputstream.readByte();
                friend.showAvatar = datainputstream.readBoolean();
                int k = datainputstream.readInt();
                // A zero count leaves the array field at whatever FriendEntry starts with, not an
                // empty array.
                if (k > 0) {
                    friend.keywords = new String[k];
                    for (int l = 0; l < k; l++) {
                        friend.keywords[l] = datainputstream.readUTF();
                    }

                }
                k = datainputstream.readInt();
                if (k > 0) {
                    friend.aliases = new String[k];
                    for (int i1 = 0; i1 < k; i1++) {
                        friend.aliases[i1] = datainputstream.readUTF();
                    }

                }
                if (viewstate.caption == caption) {
                    viewstate.entries.addElement(friend);
                }
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Removes spaces, CR and LF from text. Null or empty input returns an empty string, never null.
     */
    private static String stripWhitespace(String text) {
        String result = "";
        if (text == null || text.length() == 0) {
            return result;
        }

        int i = text.length();
        StringBuffer stringbuffer = new StringBuffer();
        for (int j = 0; j < i; j++) {
            char ch;
            if ((ch = text.charAt(j)) != '\n' && ch != ' ' && ch != '\r') {
                stringbuffer.append(ch);
            }
        }

        result = stringbuffer.toString();
        return result;
    }
}
