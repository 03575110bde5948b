/*
 * Shows a paged list of a user's photo albums. In browse mode it opens the chosen album; in pick
 * mode (albumMode 1) it returns the chosen album to the caller. loadAlbums sends request 801, and
 * onNetResponse rebuilds the ScrollList from the parsed page, queues cover downloads as request 22
 * and adds a more row when a page is full. Activating a row goes through onItemActivated, which
 * opens the album's photos, asks for a password that onInputOk sends as request 802, or refuses,
 * depending on ownerType and the album's privacy. onItemActivated reads albums by the list's
 * selected index, so the rows must stay in album order.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class AlbumPage extends BaseScreen implements ContentListener, NetListener, Listener, SelectionListener {
    private TextLabel emptyLabel;
    private TitleBar titleBar = null;
    private CommandAreaItem backButton = null;
    private CommandAreaItem selectButton = null;
    private ScrollList photoList = null;
    private AlbumCell moreRow = null;
    private int boardHeight = 100;
    private InputBox passwordBox = null;
    private Vector albums = null;
    /**
     * Paging cursor sent as start. It is static, so all instances share it; the constructor resets
     * it to -1, which means the first page is requested with no start parameter.
     */
    private static int startOffset = -1;
    /**
     * 0 browses albums; 1 picks an album and dismisses with it.
     */
    private int albumMode;
    /**
     * Checked against album privacy to decide visibility: 0 sees every album, 1 sees privacy 0 and
     * 1, and 2 sees only privacy 0.
     */
    private int ownerType;
    private String friendUid;
    private String ownerName;
    private String ownerGender;
    /**
     * Shared by all instances and loaded once. Entries 0 and 1 stand in for covers hidden by
     * privacy 1 and 2; entry 2 replaces a missing or failed cover.
     */
    private static Image placeholderImages[] = new Image[3];

    /**
     * Builds the title bar, a command bar with select and back, the album list between them, and
     * an empty-state label over the same area. No album request is sent from here.
     */
    public AlbumPage(int mode, int ownerType, String uid, String name, String gender) {
        albumMode = mode;
        this.ownerType = ownerType;
        friendUid = uid;
        ownerName = name;
        ownerGender = gender;
        startOffset = -1;
        if(placeholderImages[0] == null)
            placeholderImages[0] = ImageLoader.loadImage("/photo/album_friend.png", 48, 48, true);
        if(placeholderImages[1] == null)
            placeholderImages[1] = ImageLoader.loadImage("/photo/album_password.png", 48, 48, true);
        if(placeholderImages[2] == null)
            placeholderImages[2] = ImageLoader.loadImage("/photo/default_photo.png", 48, 48, true);
        titleBar = new TitleBar(152, this, UiConstants.titleBarPath);
        addItem(titleBar);
        titleBar.setEnabled(true);
        TextLabel textlabel = new TextLabel(102, this, UiConstants.margin, 0, titleBar.getBounds().getWidth(), titleBar.getBounds().getHeight(), "", 0xffffff, 0);
        String title;
        // The title depends on ownerType and, for other users, on whether ownerGender contains a
        // given character.
        if(this.ownerType == 0)
            title = "\u6211\u7684\u7167\u7247\u4E13\u8F91";
        else if(ownerGender.indexOf("\u5973") != -1)
            title = "\u5979\u7684\u7167\u7247\u4E13\u8F91";
        else
            title = "\u4ED6\u7684\u7167\u7247\u4E13\u8F91";
        textlabel.setText(title);
        titleBar.addItem(textlabel);
        textlabel.setEnabled(true);
        menuBar = new CommandBar(121, this);
        menuBar.setEnabled(true);
        addItem(menuBar);
        // Button ids 123 and 124 are the cases onEvent switches on; both buttons report back to
        // this screen.
        backButton = new CommandAreaItem(123, this, "\u8FD4\u56DE");
        backButton.setCallback(this);
        selectButton = new CommandAreaItem(124, this, "\u9009\u62E9");
        selectButton.setCallback(this);
        menuBar.setLeftButton(selectButton);
        menuBar.setRightButton(backButton);
        backButton.setEnabled(true);
        initLeftCommand();
        initRightCommand();
        int titleHeight = titleBar.getBounds().getHeight();
        int menuHeight = menuBar.getBounds().getHeight();
        // The list fills the screen between the two bars; for example, a 320-pixel screen with 30-
        // and 40-pixel bars leaves 250.
        photoList = new ScrollList(601, this, 0, titleHeight, getScreenWidth(), getScreenHeight() - titleHeight - menuHeight);
        addItem(photoList);
        photoList.setListener(this);
        // Covers the same area as the list and is turned on only when a browse-mode page comes
        // back empty.
        emptyLabel = new TextLabel(-1, this, 0, titleHeight, getScreenWidth(), getScreenHeight() - titleHeight - menuHeight, "", 0, 1);
        addItem(emptyLabel);
        repaintScreen();
    }

    public static String getTitle() {
        return UiConstants.titleBarPath;
    }

    /**
     * With albums already cached and no reload asked for, only the empty covers are fetched again.
     * Otherwise a fresh album-list request (code 801) is built.
     */
    private void loadAlbums(boolean reload) {
        if(albums != null && !reload) {
            loadThumbnails();
            return;
        }
        AppSettings appsettings = AppSettings.getInstance();
        NetRequest netrequest = new NetRequest(this);
        netrequest.requestCode = 801;
        String uid = appsettings.getUid();
        String verify = appsettings.getVerify();
        int pageSize = 20;
        String url;
        // Without stored credentials the url stays null. The request is still handed on, and
        // onNetResponse skips parsing when url is null.
        if(uid == null || verify == null || uid.length() <= 0 || verify.length() <= 0) {
            url = null;
        } else {
            StringBuffer stringbuffer = new StringBuffer("http://api.example");
            stringbuffer.append("/photo/albumlist.php?");
            stringbuffer.append("&uid=").append(uid);
            stringbuffer.append("&verify=").append(verify);
            if(friendUid != "")
                stringbuffer.append("&fuid=").append(friendUid);
            // Asks for 20 albums; onNetResponse treats a page of 20 or more as full and offers a
            // more row.
            stringbuffer.append("&n=").append(pageSize);
            // start is sent only once the more button has moved the cursor to 0 or beyond.
            if(startOffset >= 0)
                stringbuffer.append("&start=").append(startOffset);
            stringbuffer.append("&api_version=").append("1.1");
            stringbuffer.append("&version=").append("kjava-1.2.0");
            stringbuffer.append("&rt=").append("apple_bin");
            stringbuffer.append("&face=").append("1");
            url = stringbuffer.toString();
        }
        // Method 0 and an AlbumList parser as the client tell the response handler which parser to
        // read back.
        netrequest.url = url;
        netrequest.requestMethod = 0;
        netrequest.client = new AlbumList();
        // The request goes to a cancelable loading popup attached to the command bar. While that
        // popup is enabled, onEvent and onItemActivated ignore input.
        showCancelPopup(netrequest, menuBar, "\u6B63\u5728\u8F7D\u5165...");
    }

    /**
     * Requests covers again for rows whose image is still empty. Covers already set, including
     * privacy placeholders, are left as they are.
     */
    private void loadThumbnails() {
        if(photoList == null)
            return;
        if(albums == null)
            return;
        // Rows beyond the end of the albums vector, such as the more row, are skipped by the index
        // check below.
        for(int i = 0; i < photoList.getItemCount(); i++) {
            if(i <= albums.size() - 1) {
                ItemInfo album = (ItemInfo)albums.elementAt(i);
                String url;
                if((url = album.getCoverUrl()) == null || album == null)
                    continue;
                AlbumCell cell = photoList.getItem(i);
                ImageItem cover;
                try {
                    // Assumes a row's first child is its cover. A row whose first child is not an
                    // ImageItem ends up with a null cover and is skipped.
                    cover = (ImageItem)cell.getItem(0);
                }
                catch(Exception exception) {
                    cover = null;
                }
                // Only an empty cover with a non-empty URL is fetched, as request code 22.
                if(cover != null && cover.getImage() == null && (url.length() > 0))
                    loadItemImage(this, cover, url, (byte) 2, 22);
            }
        }
    }
    /**
     * Result code 2 refreshes without forcing a reload. With albums cached, only empty covers are
     * requested; otherwise the first album-list request goes out.
     */
    public final void onResult(int resultCode, int resultArg, Event event) {
        super.onResult(resultCode, resultArg, event);
        if(2 == resultCode)
            loadAlbums(false);
        repaintScreen();
    }
    public final void onEvent(Widget widget) {
        // Input is ignored while the loading popup is showing, so no second request starts from a
        // tap behind it.
        if(popupItem != null && popupItem.isEnabled())
            return;
        super.onEvent(widget);
        int id = widget.getId();
        switch(id) {
        default:
            break;
        case 123: 
            dismiss(1, 0, null);
            break;
        case 124: 
            // Select is handled as key code -5, the same path as a hardware key press.
            handleKey(-5);
            break;
        case 602: 
            if(popupItem == null || !popupItem.isEnabled()) {
                if(albums == null)
                    break;
                // The first press moves the cursor from -1 to 0 + 20 = 20, and the next from 20 to
                // 40. A new page replaces the list, so each press shows the next albums rather
                // than adding to them.
                startOffset = Math.max(startOffset, 0) + albums.size();
                loadAlbums(true);
                return;
            }
            break;
        }
    }

    public final void onNetError(NetRequest netrequest) {
        // Error type 3 gives no feedback at all, even for covers; such a cover stays empty until
        // loadThumbnails tries again.
        if(3 == netrequest.errorType)
            return;
        // A failed cover download is not shown as an error. The cover, taken back from the
        // request's attachment, gets the default placeholder.
        if(22 == netrequest.requestCode) {
            ImageItem cover;
            if((cover = (ImageItem)netrequest.attachment) != null)
                cover.setImage(placeholderImages[2]);
        } else
        if(1 == netrequest.errorType) {
            // A timeout-type error (type 1) and any other error show different messages, both at
            // level 4.
            showMessage(4, "\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uFF0C\u8BF7\u7A0D\u5019\u91CD\u8BD5\uFF01");
        } else {
            int statusCode = netrequest.statusCode;
            showMessage(4, "\u7F51\u7EDC\u8FDE\u63A5\u51FA\u9519\uFF0C\u8BF7\u7A0D\u5019\u91CD\u8BD5\uFF01");
        }
    }

    public final int onNetResponse(NetRequest netrequest) {
        // Cover response (request 22): the bytes are parsed and scaled into the ImageItem that
        // made the request.
        if(22 == netrequest.requestCode) {
            if(netrequest.url != null) {
                ByteImage byteimage;
                (byteimage = (ByteImage)netrequest.client).parse(netrequest.data);
                // A failed session check stops handling here and leaves the cover as it was.
                if(!checkSessionError(netrequest.client))
                    return 0;
                int width;
                ImageItem cover;
                // The image is scaled to the cover bounds minus 6 pixels; the 48-pixel cover gives
                // 42 by 42.
                width = (cover = (ImageItem)netrequest.attachment).getBounds().getWidth() - 6;
                int height = cover.getBounds().getHeight() - 6;
                Image image;
                try {
                    image = byteimage.createImage(netrequest.url, width, height, true);
                }
                catch(Exception exception) {
                    image = null;
                }
                // On failure, an image the cover already has is kept; only an empty cover gets the
                // default placeholder.
                if(image != null && cover != null) {
                    cover.setImage(image);
                    cover.setEnabled(true);
                } else if(cover.getImage() == null)
                    cover.setImage(placeholderImages[2]);
            }
            repaintScreen();
        } else
        if(801 == netrequest.requestCode) {
            // A null url means no credentials were available, so there is nothing to parse.
            if(netrequest.url != null) {
                AlbumList albumlist;
                (albumlist = (AlbumList)netrequest.client).parse(netrequest.data);
                if(!checkSessionError(netrequest.client))
                    return 0;
                // Only ret 1 rebuilds the list. Any other value leaves the rows untouched and just
                // repaints.
                if(1 == albumlist.getRet()) {
                    int albumCount = 0;
                    // The rows and the old albums vector are both cleared before the new page is
                    // taken over, so a more request replaces the list rather than appending to it.
                    if(photoList != null)
                        photoList.reset();
                    if(albums != null)
                        albums.removeAllElements();
                    albums = albumlist.getItems();
                    if(albums.size() == 0) {
                        if(albumMode == 0) {
                            emptyLabel.setEnabled(true);
                            if(ownerGender.indexOf("\u5973") != -1)
                                emptyLabel.setText("\u76EE\u524D\u6CA1\u6709\u5979\u7684\u7167\u7247\u66F4\u65B0");
                            else
                                emptyLabel.setText("\u76EE\u524D\u6CA1\u6709\u4ED6\u7684\u7167\u7247\u66F4\u65B0");
                        } else if(albums != null && 1 == albumMode) { //无手机相册则显示"手机相册"
                                //显示 手机相册
                                albumCount = albums.size();
                                // This parses as (3 + 48 - fontHeight) >> 1, since + binds before
                                // >>; a 16-pixel font gives 17.
                                int textY = 3 + ( 48 - TextUtil.getNormalFont().getHeight() ) >> 1;
                                String title = "手机相册";
                                String updateTime = "2011-1-11";

                                AlbumTag infoAlbum = new AlbumTag(this);
                                infoAlbum.albumId = 0;
                                infoAlbum.name = title;

                                //相册cell
                                AlbumCell cellAlbum = new AlbumCell(604, this, photoList.getBounds().getWidth(), true);

                                //相册 缩略图
                                ImageItem itemimageAlbumThumb = new ImageItem(-1, this,  7, 3, 48, 48, false, true);
                                // Adding the thumbnail at y 3 with height 48 already makes the row
                                // at least 51 tall.
                                cellAlbum.addItem(itemimageAlbumThumb);

                                // The thumbnail's right edge is 7 + 48 = 55, so the text starts at
                                // 68.
                                int textX = itemimageAlbumThumb.getBounds().getRight() + 13;
                                itemimageAlbumThumb.setImage(placeholderImages[2]);
                                itemimageAlbumThumb.setEnabled(true);

                                //相册 文字
                                MessageBoard textAlbum = new MessageBoard(-1, this, textX, textY, cellAlbum.getBounds().getWidth() - textX - 13, boardHeight);
                                textAlbum.setEnabled(true);
                                textAlbum.setFaceSet(0);
                                textAlbum.addDetail(title, 2);
                                textAlbum.addHint("(0)", 2);
                                textAlbum.addBreak(2);
                                if (albumMode != 1) {
                                	textAlbum.addHint(updateTime, 2);
                                	textAlbum.addHint(" 更新", 2);
                                }
                                // Applies the board's own width again once its content has been
                                // added, before its height is read below.
                                textAlbum.setWidth(textAlbum.getBounds().getWidth());
                                cellAlbum.addItem(textAlbum);
                                cellAlbum.setTag(infoAlbum);

                                //相册高度调整
                                int textHeight = textAlbum.getBounds().getHeight();
                                int thumbHeight = itemimageAlbumThumb.getBounds().getHeight();
                                int rowHeight = cellAlbum.getBounds().getHeight();
                                // The row takes the taller of thumbnail and text plus 3. Text 34
                                // high next to a 48 thumbnail gives 51; a row that is already
                                // taller is left as it is.
                                int contentHeight = thumbHeight <= textHeight ? textHeight : thumbHeight;
                                if (rowHeight < contentHeight + 3) {
                                	rowHeight = contentHeight + 3;
                                	cellAlbum.getBounds().setHeight(rowHeight);
                                }
                                // Centres the thumbnail vertically: a 51-pixel row and a 48-pixel
                                // thumbnail give y 1.
                                itemimageAlbumThumb.getBounds().setY(rowHeight - thumbHeight >> 1);

                                //相册 右箭头
                                Image arrowSelected = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
                                // The arrow sits a spacing in from the right edge and is centred
                                // vertically; a 51-pixel row with an 11-pixel arrow puts it at y
                                // 20.
                                ImageItem itemimageArrow = new ImageItem(-1, this, getScreenWidth() - UiConstants.spacing, rowHeight - arrowSelected.getHeight() >> 1, arrowSelected.getWidth(), arrowSelected.getHeight(), false, false);
                                itemimageArrow.setImage(arrowSelected);
                                cellAlbum.addItem(itemimageArrow);

                                photoList.appendItem(cellAlbum);

                                //默认选择第一行
                                photoList.requestFocus();
                                // The list is focused and enabled so the single row can be
                                // activated at once.
                                photoList.setEnabled(true);
                        }
                    } else {
                        // A non-empty page hides the empty label and builds one row per album,
                        // except where pick mode skips one.
                        emptyLabel.setEnabled(false);
                        albumCount = 0;
                        if(albums != null) {
                            AppSettings.getInstance();
                            photoList.reset();
                            int textY = 3 + (48 - TextUtil.getNormalFont().getHeight()) >> 1;
                            albumCount = albums.size();
                            // Both arrow images are loaded once per page and shared by every row.
                            Image arrowImage = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
                            Image arrowSelected = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
                            for(int index = 0; index < albumCount; index++) {
                                ItemInfo album = (ItemInfo)albums.elementAt(index);
                                String url = album.getCoverUrl();
                                String name = album.getName();
                                String updateTime = album.getUpdateTime();
                                int privacy = album.getPrivacy();
                                int photoCount = album.getPhotoCount();
                                AlbumTag albumTag;
                                (albumTag = new AlbumTag(this)).albumId = album.getAlbumId();
                                // The tag keeps the server's name and count, even when the row
                                // shows a renamed pick-mode entry.
                                albumTag.name = album.getName();
                                albumTag.photoCount = album.getPhotoCount();
                                int albumId = album.getAlbumId();
                                // In pick mode, the album with id 0 is shown only when it is the
                                // only album, renamed and with a count of 0. Alongside other
                                // albums it gets no row, and the later rows keep their index-based
                                // ids.
                                if(1 == albumMode && albumId == 0 && albumCount == 1) {
                                	name = "\u624b\u673A\u76F8\u518C";
                                	photoCount = 0;
                                } else if(1 == albumMode && albumId == 0 && albumCount > 1)
                                	continue;
                                // Row ids start at 604, inside the 604 to 803 range that
                                // updateArrowIcon recognises.
                                AlbumCell cell = new AlbumCell(index + 604, this, photoList.getBounds().getWidth(), true);
                                ImageItem cover;
                                (cover = new ImageItem(-1, this, 7, 3, 48, 48, true, true)).setImage(null);
                                // The cover starts with no image; a later loadThumbnails pass
                                // fetches any cover still empty.
                                cover.setEnabled(true);
                                cell.addItem(cover);
                                // The cover's right edge is 7 + 48 = 55, so the text begins at 68.
                                int textX = cover.getBounds().getRight() + 13;
                                // The same visibility rule as in onItemActivated; the two must
                                // stay in step. Visible albums load their real cover; hidden ones
                                // get the placeholder for their privacy level.
                                if(ownerType == 0 || 1 == ownerType && privacy == 0 || 1 == ownerType && 1 == privacy || 2 == ownerType && privacy == 0) {
                                    // The cover request uses code 22; onNetResponse takes the
                                    // cover back from the request's attachment.
                                    if(url.length() > 0 && cover.getImage() == null)
                                        loadItemImage(this, cover, url, (byte)2, 22);
                                } else
                                if(2 == privacy)
                                    cover.setImage(placeholderImages[1]);
                                else
                                if(1 == privacy)
                                    cover.setImage(placeholderImages[0]);
                                MessageBoard textbox;
                                (textbox = new MessageBoard(-1, this, textX, textY, cell.getBounds().getWidth() - textX - 13, boardHeight)).setEnabled(true);
                                textbox.setFaceSet(0);
                                // The detail line is the name followed by the count in brackets; a
                                // 12-photo album shows name(12).
                                textbox.addDetail(name + "(" + photoCount + ")", 2);
                                textbox.addBreak(2);
                                // Pick-mode rows omit the update time.
                                if(albumMode != 1) {
                                    textbox.addHint(updateTime, 2);
                                    textbox.addHint(" \u66F4\u65B0", 2);
                                }
                                textbox.setWidth(textbox.getBounds().getWidth());
                                cell.addItem(textbox);
                                // The tag is read later by pick mode, the password flow and the
                                // request-802 response.
                                cell.setTag(albumTag);
                                int textHeight = textbox.getBounds().getHeight();
                                int coverHeight = cover.getBounds().getHeight();
                                int rowHeight = cell.getBounds().getHeight();
                                // The row height is the taller of cover and text plus 3, so a 48
                                // cover gives at least 51.
                                int contentHeight = coverHeight <= textHeight ? textHeight : coverHeight;
                                if(rowHeight < contentHeight + 3) {
                                    rowHeight = contentHeight + 3;
                                    cell.getBounds().setHeight(rowHeight);
                                }
                                // Centres the cover vertically in the final row height.
                                cover.getBounds().setY(rowHeight - coverHeight >> 1);
                                // Only browse-mode rows get an arrow, and only there does
                                // updateArrowIcon switch it.
                                if(albumMode == 0) {
                                    ImageItem arrow = new ImageItem(-1, this, getScreenWidth() - UiConstants.spacing, rowHeight - arrowImage.getHeight() >> 1, arrowImage.getWidth(), arrowImage.getHeight(), false, false);
                                    Image arrowIcon = null;
                                    // Row 0 starts with the focused arrow because the list is
                                    // focused below with the first row selected; after that, focus
                                    // changes swap arrows through updateArrowIcon.
                                    if(index == 0)
                                        arrowIcon = arrowSelected;
                                    else
                                        arrowIcon = arrowImage;
                                    arrow.setImage(arrowIcon);
                                    cell.addItem(arrow);
                                }
                                photoList.appendItem(cell);
                            }

                            // A page of 20 or more is treated as full, so a more row is added to
                            // fetch the next page.
                            if(albumCount >= 20) {
                                // Any earlier more row is removed so only one is present.
                                if(moreRow != null) {
                                    photoList.removeItem(photoList.indexOf(moreRow), true);
                                    moreRow = null;
                                }
                                // Id 603 lies outside the 604 to 803 row range, so arrow updates
                                // ignore this row; it also draws no background.
                                moreRow = new AlbumCell(603, this, photoList.getBounds().getWidth(), false);
                                Button morebutton = null;
                                // The button's id 602 is routed by onEvent to the paging step. It
                                // is inset 9 pixels on each side, so it is 18 narrower than the
                                // list.
                                morebutton = new Button(602, this, 9, 9, photoList.getBounds().getWidth() - 18, "\u67E5\u770B\u66F4\u591A", 0, 2);
                                morebutton.setEnabled(true);
                                morebutton.setListener(this);
                                moreRow.addItem(morebutton);
                                photoList.appendItem(moreRow);
                                // The row height is the button height plus 9 pixels above and
                                // below.
                                moreRow.getBounds().setHeight(morebutton.getBounds().getHeight() + 2 * 9);
                            }
                            photoList.requestFocus();
                            photoList.setEnabled(true);
                        }
                    }
                }
            }
            // Repaints after every album-list response, whether or not it succeeded.
            repaintScreen();
        } else if(802 == netrequest.requestCode) {
            if(netrequest.url != null) {
                PhotoListParser parser;
                (parser = (PhotoListParser)netrequest.client).parse(netrequest.data);
                // A failed session check stops handling before the photos screen opens.
                if(!checkSessionError(netrequest.client))
                    return 0;
                if(1 == parser.getRet()) {
                    Vector photos = parser.parsePhotos();
                    // The album is taken from the focused row's tag, not from the albums vector.
                    int index = photoList.getSelectedIndex();
                    AlbumCell cell = photoList.getItem(index);
                    AlbumTag albumTag = (AlbumTag) cell.getTag();
                    // Passes the parsed photos straight to the feed screen, so it does not need to
                    // fetch them again.
                    show(new ProfileFeedScreen(photos, friendUid, albumTag.name, albumTag.photoCount));
                } else
                    showMessage(2, "\u5BC6\u7801\u9519\u8BEF");
            }
        }
        // Returns 0 in every case, including when a session error stops handling.
        return 0;
    }

    /**
     * Only browse mode has rows to update. Ids 604 to 803 mark album rows, which leaves out the
     * more row (603).
     */
    private void updateArrowIcon(Widget widget, boolean focused) {
        if(widget != null && albumMode == 0)
            if(widget.getId() >= 604 && widget.getId() < 804) {
                AlbumCell cell = (AlbumCell)widget;
                ImageItem arrow;
                try {
                    // Item 2 is the arrow, after the cover (0) and the text board (1). If it
                    // cannot be fetched as an ImageItem, arrow is null and nothing changes.
                    arrow = (ImageItem)cell.getItem(2);
                }
                catch(Exception exception) {
                    arrow = null;
                }
                if(arrow != null) {
                    // Both arrow images are loaded again on every focus change.
                    Image icon = ImageLoader.loadImage("/Message/right_arrow_selected.png", 0, 0, true);
                    if(!focused)
                        icon = ImageLoader.loadImage("/Message/right_arrow.png", 0, 0, true);
                    if(icon != null)
                        arrow.setImage(icon);
                }
            }
    }

    /**
     * Shows the focused arrow on the row that gained focus.
     */
    public final void onItemFocus(Widget widget) {
        updateArrowIcon(widget, true);
    }

    /**
     * Restores the plain arrow on the row that lost focus.
     */
    public final void onItemBlur(Widget widget) {
        updateArrowIcon(widget, false);
    }

    public final void onItemActivated(ScrollList scrolllist, AlbumCell albumcell) {
        // The list's selected index is used directly on albums, so it relies on rows matching
        // album order.
        int index = scrolllist.getSelectedIndex();
        if(popupItem != null && popupItem.isEnabled())
            return;
        // There is nothing to open until a first album page has arrived.
        if(albums == null)
            return;
        int privacy = -1;
        int albumId = -1;
        int photoCount = -1;
        String name = "";
        if(albums.size() > 0) {
            ItemInfo album = (ItemInfo)albums.elementAt(index);
            privacy = album.getPrivacy();
            albumId = album.getAlbumId();
            photoCount = album.getPhotoCount();
            name = album.getName();
        }
        if(scrolllist == null)
            return;
        if(albumMode != 1) {
            // The same visibility rule used to load covers: a visible album opens the photo feed
            // at once.
            if(ownerType == 0 || 1 == ownerType && privacy == 0 || 1 == ownerType && 1 == privacy || 2 == ownerType && privacy == 0) {
                show(new ProfileFeedScreen(friendUid, name, albumId, photoCount));
                return;
            }
            // A privacy-2 album asks for a password before anything is requested.
            if(2 == privacy) {
                // The password box is created once and reset on later uses, so an earlier entry
                // never shows again.
                if(passwordBox == null)
                    passwordBox = new InputBox("\u8BF7\u8F93\u5165\u5BC6\u7801", "", 200, TextField.PASSWORD);
                else {
                    passwordBox.setTitle("\u8BF7\u8F93\u5165\u5BC6\u7801");
                    passwordBox.setString("");
                    passwordBox.setMaxSize(200);
                    passwordBox.setConstraints(TextField.PASSWORD);
                }
                // Tag 748 routes onInputOk to the password request.
                passwordBox.setTag(748);
                passwordBox.setListener(this);
                // Control passes to the system input screen until onInputOk or onInputCancel
                // switches back.
                Display.getDisplay(KXMidlet.getInstance()).setCurrent(passwordBox);
            } else if(1 == privacy && 2 == ownerType)
                showMessage(2, "\u8BE5\u4E13\u8F91\u4EC5\u597D\u53CB\u53EF\u89C1");
        } else if(1 == albumMode) { //选择相册。不管有没有照片均返回
            AlbumChoice albumchoice;
            if(albums.size() > 0) {
                (albumchoice = new AlbumChoice()).id = ((AlbumTag)albumcell.getTag()).albumId;
                albumchoice.name = ((AlbumTag)albumcell.getTag()).name;
                dismiss(22, 0, albumchoice);
                return;
            }
            (albumchoice = new AlbumChoice()).id = ((AlbumTag)albumcell.getTag()).albumId;
            albumchoice.name = ((AlbumTag)albumcell.getTag()).name;
            dismiss(22, 0, albumchoice);
        }
    }

    public final void onSelected(AlbumCell albumcell) {
    }

    public final void onStart() {
    }

    public final void onStop() {
    }

    /**
     * Tag 748 sends the typed password for the focused album as request 802; the response opens
     * the photo feed or warns.
     */
    public final void onInputOk(int tag) {
        switch(tag) {
        default:
            break;

        case 748:
            // Uses the tag of the row still focused from when the box opened, so the password goes
            // with that album.
            if(photoList != null) {
                int index = photoList.getSelectedIndex();
                AlbumCell cell = photoList.getItem(index);
                AlbumTag albumTag = (AlbumTag)cell.getTag();
                int albumId = albumTag.albumId;
                String password = "";
                if(passwordBox != null)
                    password = passwordBox.getString();
                AppSettings appsettings = AppSettings.getInstance();
                NetRequest netrequest = new NetRequest(this);
                netrequest.requestCode = 802;
                String uid = appsettings.getUid();
                String verify = appsettings.getVerify();
                // Album id 0 uses a different URL builder from real albums.
                if(albumId == 0)
                    netrequest.url = KaixinApi.getPhotoListUrl(uid, verify, 999, albumId, friendUid, password);
                else
                    netrequest.url = KaixinApi.getAlbumPhotosUrl(uid, verify, 999, -1, albumId, friendUid, password);
                // Sent through the same cancelable loading popup as the album list.
                netrequest.requestMethod = 0;
                netrequest.client = new PhotoListParser();
                showCancelPopup(netrequest, menuBar, "\u6B63\u5728\u8F7D\u5165...");
            }
            break;
        }
        // Returns the display to the main canvas for any tag, after any request has been handed
        // on.
        Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
        repaintScreen();
    }

    /**
     * Drops the entry and returns to the main canvas; no request is made.
     */
    public final void onInputCancel() {
        Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
        repaintScreen();
    }
}
