/*
 * Shows one news feed record with its comments and lets the user comment on it, reply to top-level
 * comments, like it and open a poster's home page. The constructor lays out a title bar, a command
 * bar and a scrolling list, puts a header panel for the record at the top and asks the server for
 * the comment list. onNetResponse dispatches each reply by request code and either rebuilds the
 * list or patches it. Selecting a panel stores it in currentPage and adds operator buttons whose
 * widget ids onEvent maps to actions on that panel, while the right command changes from back to
 * cancel until the panel collapses or the page restarts. A successful post or reply is turned into
 * a local Comment from the draft text cached in AppSettings and inserted without a reload, and on
 * hide the like and comment totals are written back to the shared record.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import Kaixin.Midlet.AppSettings;

/**
 * The page listens to its own list, network requests and widgets, and every widget it creates is
 * given this page as its owner.
 */
public final class NewsCommentPage extends BaseScreen implements ContentListener, NetListener, Listener {
    private TitleBar titleBar = null;
    /**
     * Back and cancel share the right button slot, and the comment command keeps the left one.
     */
    private CommandAreaItem backCommand = null;
    private CommandAreaItem commentCommand = null;
    private CommandAreaItem cancelCommand = null;
    private ScrollList itemList = null;
    /**
     * Passed as the last argument to every MessageBoard this page builds.
     */
    private int panelWidth = 100;
    /**
     * List position where a newly posted top-level comment is inserted; 1 puts it right after the
     * header panel at index 0.
     */
    private static int commentFlag = 1;
    /**
     * Text shown next to the like icon in the header; it stays empty until the comment list loads,
     * then it is set from the like counts.
     */
    private String likeText = "";
    /**
     * Total likes as last reported by the server, bumped locally after a successful like.
     */
    private int likeCount = 0;
    /**
     * Likes by the current user; any nonzero value keeps the like button off the header panel.
     */
    private int ownLikeCount = 0;
    /**
     * Panel last selected or activated; operator button events act on it, and onStart clears it.
     */
    private PagedListPanel currentPage = null;
    /**
     * Comments from the last successful load; null until then, which also blocks addCommentItem
     * and the write-back in onHide.
     */
    private Vector comments = null;
    /**
     * Name used in compose titles and on the home-page button; it starts as the record's first
     * user and may be replaced while the header title is parsed.
     */
    private String authorName = "";
    private Image defaultPhoto = null;
    /**
     * Type, record id and owner id are sent with every request this page makes.
     */
    private int newsType;
    private long newsId;
    private long userId;
    /**
     * The record shown; the caller holds the same object and sees the counts written in onHide.
     */
    private DocumentContext newsItem = null;

    public NewsCommentPage(int newsType, long userId, DocumentContext newsItem) {
        this.newsItem = newsItem;
        this.newsId = newsItem.id;
        this.newsType = newsType;
        this.userId = userId;
        // Assumes the record has at least one user, so an empty users vector fails here.
        this.authorName = ((StampedText) newsItem.users.elementAt(0)).name;
        this.titleBar = new TitleBar(152, this, UiConstants.titleBarPath);
        this.addItem(this.titleBar);
        this.titleBar.setEnabled(true);
        TextLabel titleLabel = new TextLabel(102, this, UiConstants.margin, 0, this.titleBar.getBounds().getWidth(), this.titleBar.getBounds().getHeight(), "", 16777215, 0);
        String titleText = "评论";
        TextUtil.stringWidth("评论", TextUtil.getNormalFont());
        titleLabel.setText(titleText);
        titleLabel.getBounds().setX(8);
        this.titleBar.addItem(titleLabel);
        titleLabel.setEnabled(true);
        this.menuBar = new CommandBar(121, this);
        this.menuBar.setEnabled(true);
        this.addItem(this.menuBar);
        this.backCommand = new CommandAreaItem(123, this, "返回");
        this.backCommand.setCallback(this);
        this.commentCommand = new CommandAreaItem(126, this, "评论");
        this.commentCommand.setCallback(this);
        this.cancelCommand = new CommandAreaItem(125, this, "取消");
        this.cancelCommand.setCallback(this);
        this.menuBar.setLeftButton(this.commentCommand);
        this.menuBar.setRightButton(this.backCommand);
        this.commentCommand.setCallback(this);
        this.backCommand.setEnabled(true);
        this.commentCommand.setEnabled(true);
        // Fallback picture for image responses that fail or cannot be decoded.
        this.defaultPhoto = ImageLoader.loadImage("/photo/default_photo.png", 48, 48, true);
        int titleHeight = this.titleBar.getBounds().getHeight();
        int menuHeight = this.menuBar.getBounds().getHeight();
        // The list fills the space between the two bars; for example, a 320 px screen with a 30 px
        // title bar and a 40 px menu bar gives a 250 px list starting at y 30.
        this.itemList = new ScrollList(601, this, 0, titleHeight, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight() - titleHeight - menuHeight);
        this.addItem(this.itemList);
        this.itemList.setListener(this);
        // The header is built before the comments arrive, so its like text is still empty;
        // refreshComments rebuilds it once the list loads.
        this.buildNewsHeader();
        AppSettings settings = AppSettings.getInstance();
        NetRequest request;
        (request = new NetRequest(this)).requestCode = 1002;
        String uid = settings.getUid();
        String verify = settings.getVerify();
        String url;
        // The URL stays null unless both the uid and the verify token from settings are non-empty.
        if (uid != null && verify != null) {
            if (uid.length() > 0 && verify.length() > 0) {
                StringBuffer buffer;
                (buffer = new StringBuffer("http://api.example")).append("/comment/app.php?");
                buffer.append("&uid=").append(uid);
                buffer.append("&verify=").append(verify);
                buffer.append("&type=").append(this.newsType);
                buffer.append("&fuid=").append(this.userId);
                buffer.append("&id=").append(this.newsId);
                buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                url = buffer.toString();
            } else {
                url = null;
            }
        } else {
            url = null;
        }

        // A null URL is still handed on; onNetResponse ignores a 1002 reply whose url is null.
        request.url = url;
        request.requestMethod = 1;
        // onNetResponse casts this client back to CommentList for request code 1002.
        request.client = new CommentList();
        // The request is sent while a loading popup is shown over the command bar.
        this.showCancelPopup(request, this.menuBar, "正在载入...");
    }

    /**
     * Builds one panel for a comment and adds it to the list: it appends when index is -1 and
     * inserts at index otherwise. Top-level comments (kind 1) are indented 7 px and labelled as
     * comments, and replies are indented 17 px and labelled as replies.
     */
    private void addCommentItem(Comment comment, int index) {
        // Does nothing before the first successful load, so a post or reply that finishes earlier
        // is not shown.
        if (this.comments == null) {
            return;
        }
        AppSettings.getInstance();
        boolean isComment = comment.kind == 1;
        String author = TextUtil.abbreviate(comment.authorName);
        String time = MessageCenter.formatTime(comment.time);
        String content = comment.content;
        boolean whisper = comment.whisper == 1;
        TextUtil.getNormalFont();
        int left;
        String action;
        if (isComment) {
            left = 7;
            action = " 评论 ";
        } else {
            action = " 回复 ";
            left = 17;
        }

        // Ids start at 607, so onSelected and onEvent treat the panel as a comment rather than as
        // the header (605).
        int itemId = 607 + this.comments.size();
        PagedListPanel panel;
        (panel = new PagedListPanel(itemId, this, this.itemList.getBounds().getWidth())).setTag(comment);
        // The board leaves the indent on the left and 13 px on the right; for example, a 240 px
        // panel holding a reply gives 240 - 17 - 13 = 210.
        int boardWidth = panel.getBounds().getWidth() - left - 13;
        MessageBoard board;
        (board = new MessageBoard(-1, this, left, 5, boardWidth, this.panelWidth)).setEnabled(true);
        board.setFaceSet(1);
        board.addHeader(author, 0);
        board.addHint(action, 0);
        if (whisper) {
            board.addWarning("[悄悄话]", 0);
        }

        board.addLink(time, 0);
        Vector segments;
        // Content is split into segments. Kind -101 passes its own value as the second addText
        // argument, and kind -102 becomes a new line with the location icon and its text. Every
        // other kind shows its text highlighted, adds a star for kind -1, then adds any suffix
        // with argument 0.
        if (content != null && (segments = FeedItem.parseEntries(content)) != null) {
            for (int i = 0; i < segments.size(); ++i) {
                TextSegment segment = (TextSegment) segments.elementAt(i);
                String text = segment.text.concat(segment.suffix);
                if (segment.kind == -101) {
                    board.addText(text, (int) segment.value, 1);
                } else if (segment.kind == -102) {
                    Image locationIcon = ImageLoader.loadImage("/location.png", 0, 0, true);
                    board.addBreak(1);
                    board.addScaledImage(locationIcon, 1);
                    board.addSeparator((byte) 5, 1);
                    board.addHint(text, 1);
                } else {
                    board.addText(segment.text, 5729173, 1);
                    if (-1 == segment.kind) {
                        board.addScaledImage(ImageLoader.loadImage("/News/Star.png", 0, 0, true), 1);
                        board.addSeparator((byte) 5, 1);
                    }

                    if (segment.suffix != null && segment.suffix.length() > 0) {
                        board.addText(segment.suffix, 0, 1);
                    }
                }
            }
        }

        board.setWidth(board.getBounds().getWidth());
        panel.addItem(board);
        panel.setTag(comment);
        board.setEnabled(true);
        panel.setSummary(board);
        // The "no comments" placeholder goes away once a real comment is added
        if (this.itemList.getItemCount() == 2) {
            int last = this.itemList.getItemCount() - 1;
            PagedListPanel lastPanel;
            // The placeholder panel is recognised by its id 668 and is removed before the new
            // comment goes in.
            if ((lastPanel = (PagedListPanel) this.itemList.getItem(last)).getId() == 668) {
                this.itemList.removeItem(last, true);
            }
        }

        // -1 appends at the end, as refreshComments does for each loaded comment; other values
        // come from postComment.
        if (-1 == index) {
            this.itemList.appendItem(panel);
            return;
        }
        this.itemList.insertItem(panel, index, true);
    }

    /**
     * Rebuilds the whole list from comments. The header comes first, then one panel for each
     * non-null comment, or a centred placeholder when there are none.
     */
    private void refreshComments() {
        if (this.itemList != null) {
            this.itemList.reset();
            this.buildNewsHeader();
            if (this.comments != null && this.comments.size() != 0) {
                for (int i = 0; i < this.comments.size(); ++i) {
                    Comment comment;
                    if ((comment = (Comment) this.comments.elementAt(i)) != null) {
                        this.addCommentItem(comment, -1);
                    }
                }
            } else {
                // Id 668 lets addCommentItem find and remove this placeholder when the first
                // comment is posted.
                AlbumCell placeholder = new PagedListPanel(668, this, this.itemList.getBounds().getWidth(), false);
                Font font;
                int textWidth;
                if ((textWidth = (font = TextUtil.getNormalFont()).stringWidth("目前没有评论或者都是悄悄话评论")) >= BaseScreen.getScreenWidth()) {
                    textWidth = BaseScreen.getScreenWidth();
                }

                // The shift applies after the subtraction, so a 240 px screen with 180 px of text
                // gives (240 - 180) / 2 = 30. Capping the text width at the screen width keeps
                // left at zero or more.
                int left = BaseScreen.getScreenWidth() - textWidth >> 1;
                int width = BaseScreen.getScreenWidth();
                MessageBoard board;
                (board = new MessageBoard(-1, this, left, 15, width, this.panelWidth)).addHint("目前没有评论或者都是悄悄话评论", 0);
                board.setWidth(board.getBounds().getWidth());
                board.setEnabled(true);
                placeholder.addItem(board);
                placeholder.disableFocus(false);
                this.itemList.appendItem(placeholder);
            }

            this.itemList.setEnabled(true);
            BaseScreen.repaintScreen();
        }

        BaseScreen.repaintScreen();
    }

    /**
     * Dispatches clicks on commands and operator buttons by widget id, and ignores all of them
     * while a popup is enabled. Cases that break reach the collapse at the end, while cases that
     * return skip it.
     */
    public final void onEvent(Widget widget) {
        if (this.popupItem != null && this.popupItem.isEnabled()) {
            return;
        }
        super.onEvent(widget);
        switch (widget.getId()) {
        // Back closes the page.
        case 123:
            this.dismiss(1, 0, (Event) null);
            return;
        case 124:
            this.handleKey(-5);
            return;
        // Cancel collapses the open panel and restores the comment/back pair, the same state
        // onStart sets.
        case 125:
            if (this.currentPage != null) {
                this.currentPage.collapse();
            }

            this.commentCommand.setEnabled(false);
            this.cancelCommand.setEnabled(false);
            this.menuBar.setLeftButton(this.commentCommand);
            this.commentCommand.setEnabled(true);
            this.menuBar.setRightButton(this.backCommand);
            this.backCommand.setEnabled(true);
            BaseScreen.repaintScreen();
            return;
        // The comment command composes a comment on the shown record. The draft is looked up in
        // the commentType cache keyed by the record id, the same key postComment reads after a
        // successful 205 reply.
        case 126: {
            int type = this.newsType;
            String idText = (new StringBuffer()).append(this.newsId).toString();
            if (idText != "" && idText.length() != 0) {
                String title = "对" + TextUtil.abbreviate(this.authorName) + "的评论";
                AppSettings settings = AppSettings.getInstance();
                Request data;
                (data = new Request()).type = 205;
                data.postType = type;
                data.parentId = (new StringBuffer()).append(this.userId).toString();
                data.recordId = (new StringBuffer()).append(idText).toString();
                // postComment expects the network request's attachment to be a Request and reads
                // its whisper flag from it.
                data.attachment = data;
                data.text = settings.getCacheValue(AppSettings.commentType, data.recordId);
                this.show(new ComposeScreen(this.rootList, data, this, title));
                return;
            }
            return;
        }
        // The collapse button reaches the collapse at the end only when a panel is open.
        case 142:
            if (this.currentPage != null) {
                break;
            }
            return;
        // The comment button on the header panel works like the comment command, but the type and
        // owner come from the panel's record. The title names a diary, status or record for types
        // 2, 3 and 1018.
        case 143:
            if (this.currentPage != null) {
                DocumentContext record;
                StampedText author;
                if ((record = (DocumentContext) this.currentPage.getTag()) != null && record.users != null && record.users.size() > 0
                        && (author = (StampedText) record.users.elementAt(0)) != null) {
                    String title = "对" + TextUtil.abbreviate(author.name) + "的";
                    switch (record.type) {
                    case 2:
                        title = title + "日记";
                        break;
                    case 3:
                        title = title + "状态";
                        break;
                    case 1018:
                        title = title + "记录";
                        break;
                    default:
                        break;
                    }

                    String composeTitle = title + "评论";
                    AppSettings settings = AppSettings.getInstance();
                    Request data;
                    (data = new Request()).type = 205;
                    data.postType = record.type;
                    // Here the parent is the uid of the record's first user, while the comment
                    // command uses userId.
                    data.parentId = (new StringBuffer()).append(author.uid).toString();
                    data.recordId = (new StringBuffer()).append(record.id).toString();
                    data.attachment = data;
                    data.text = settings.getCacheValue(AppSettings.commentType, data.recordId);
                    this.show(new ComposeScreen(this.rootList, data, this, composeTitle));
                }

                this.currentPage.collapse();
                return;
            }
            return;
        // The like button sends request 1003 for the record, and the break then collapses the
        // panel while the request runs.
        case 145: {
            AppSettings settings = AppSettings.getInstance();
            NetRequest request;
            (request = new NetRequest(this)).requestCode = 1003;
            String uid = settings.getUid();
            String verify = settings.getVerify();
            String url;
            if (uid != null && verify != null) {
                if (uid.length() > 0 && verify.length() > 0) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer("http://api.example")).append("/common/up.php?");
                    buffer.append("&uid=").append(uid);
                    buffer.append("&verify=").append(verify);
                    buffer.append("&appid=").append(this.newsType);
                    buffer.append("&touid=").append(this.userId);
                    buffer.append("&id=").append(this.newsId);
                    buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
                    url = buffer.toString();
                } else {
                    url = null;
                }
            } else {
                url = null;
            }

            request.url = url;
            request.requestMethod = 1;
            request.client = new CommentList();
            this.showCancelPopup(request, this.menuBar, "正在载入...");
            break;
        }
        // The reply button is offered only on top-level comments. It composes a type 204 reply
        // whose record id is the comment id, and the 204 response later uses that id as the draft
        // cache key.
        case 149: {
            Comment comment;
            if (this.currentPage != null && (comment = (Comment) this.currentPage.getTag()) != null) {
                int commentId = comment.commentId;
                String title = "对" + comment.authorName + "的回复";
                Request data;
                (data = new Request()).type = 204;
                AppSettings.getInstance();
                data.parentId = (new StringBuffer()).append(this.userId).toString();
                data.recordId = (new StringBuffer()).append(commentId).toString();
                data.attachment = data;
                this.show(new ComposeScreen(this.rootList, data, this, title));
                this.currentPage.collapse();
                return;
            }
            return;
        }
        // Remaining ids from 148 up open a home page; 148 is the only such button onSelected adds,
        // and lower unmatched ids are ignored.
        default:
            if (widget.getId() >= 148) {
                if (this.currentPage != null) {
                    String uid;
                    String name;
                    // On the news header (id 605) the home page belongs to the feed owner, userId,
                    // with the author name taken from the record or its text. On a comment panel it
                    // belongs to the comment's author.
                    if (this.currentPage.getId() == 605) {
                        if (this.newsItem == null) {
                            return;
                        }

                        uid = (new StringBuffer()).append(this.userId).toString();
                        name = this.authorName;
                    } else {
                        Comment comment;
                        if ((comment = (Comment) this.currentPage.getTag()) == null) {
                            return;
                        }

                        uid = (new StringBuffer()).append(comment.userId).toString();
                        name = comment.authorName;
                    }

                    // If the uid or name is empty, no page opens, but the panel still collapses.
                    if (uid != null && uid.length() != 0 && name != null && name.length() != 0) {
                        this.show(new HomePage(uid, name));
                    }
                    break;
                }
            }
            return;
        }

        this.currentPage.collapse();
    }

    /**
     * Adds parsed title or summary segments to the board. Each non-empty segment text is
     * highlighted, with a star after kind -1. Suffixes use argument 0 when plain, and otherwise
     * appear only for diaries (type 2) and records (type 1018), in different forms.
     */
    private void appendTexts(Vector segments, MessageBoard board, int line, DocumentContext record, boolean plain) {
        if (segments == null || board == null || record == null) {
            return;
        }

        if (segments != null) {
            int size = segments.size();

            for (int i = 0; i < size; ++i) {
                TextSegment segment;
                if ((segment = (TextSegment) segments.elementAt(i)) != null) {
                    if (segment.text.length() > 0) {
                        if (-1 != segment.kind && segment.kind != 0) {
                            board.addText(segment.text, 5729173, 1);
                        } else {
                            board.addText(segment.text, 5729173, 1);
                            // A segment of type -1 or 0 in the header (plain) replaces the owner's
                            // name (users[0]) as the author's name; names in the content are people
                            // the record mentions. The last such segment wins, and the name is then
                            // used for compose titles and the home-page button.
                            if (plain) {
                                this.authorName = segment.text.trim();
                            }
                        }

                        if (-1 == segment.kind) {
                            board.addScaledImage(ImageLoader.loadImage("/News/Star.png", 0, 0, true), 1);
                            board.addSeparator((byte) 5, 1);
                        }
                    }

                    if (segment.suffix.length() > 0) {
                        if (!plain) {
                            if (2 == record.type) {
                                board.addText(segment.suffix, 3355443, 1);
                            } else if (1018 == record.type) {
                                board.addTitle(segment.suffix, false, 1);
                            }
                        } else {
                            board.addText(segment.suffix, 0, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the header panel (id 605) for the record, appends it and returns it, or returns null
     * when the record or the list is missing. The icon depends on the record type, a password
     * diary adds a notice, and the board shows title, summary, time and the like row.
     */
    private PagedListPanel buildNewsHeader() {
        if (this.newsItem == null) {
            return null;
        } else if (this.itemList == null) {
            return null;
        } else {
            AppSettings.getInstance();
            PagedListPanel panel;
            (panel = new PagedListPanel(605, this, this.itemList.getBounds().getWidth(), true)).setTag(this.newsItem);
            ImageItem typeIcon = new ImageItem(-1, this, 7, 8, 18, 16, false, false);
            panel.setHeader(typeIcon);
            String notice = "";
            Image image;
            switch (this.newsItem.type) {
            case 1:
                image = ImageLoader.loadImage("/News/Newstype_picture.png", 0, 0, true);
                break;
            case 2:
                image = ImageLoader.loadImage("/News/Newstype_Diary.png", 0, 0, true);
                // Privacy 2 on a diary adds the password notice shown under the summary.
                if (this.newsItem.privacy == 2) {
                    notice = "此日记凭密码访问";
                }
                break;
            case 3:
                image = ImageLoader.loadImage("/News/Newstype_State.png", 0, 0, true);
                break;
            case 1016:
                image = ImageLoader.loadImage("/News/Newstype_Vote.png", 0, 0, true);
                break;
            case 1018:
                image = ImageLoader.loadImage("/News/Newstype_Record.png", 0, 0, true);
                break;
            case 1088:
                image = ImageLoader.loadImage("/News/Newstype_Repase.png", 0, 0, true);
                break;
            default:
                image = ImageLoader.loadImage("/News/Newstype_Default.png", 0, 0, true);
                break;
            }

            if (image != null) {
                typeIcon.setImage(image);
            }

            int left = typeIcon.getBounds().getRight() + 7;
            MessageBoard board = new MessageBoard(-1, this, left, 5, panel.getBounds().getWidth() - left - 7, this.panelWidth);
            Vector header = null;
            // The title is parsed in plain mode, which may update authorName before any home-page
            // button is built.
            if (this.newsItem.title.length() > 0 && (header = FeedItem.parseEntries(this.newsItem.title)) != null) {
                this.appendTexts(header, board, 1, this.newsItem, true);
            }

            // Status records (type 3) show the summary as it is. Other types parse it and, when a
            // title was shown, put a colon and a line break between the two.
            if (3 == this.newsItem.type) {
                board.addBreak(1);
                board.addTitle(this.newsItem.summary, false, 1);
            } else {
                Vector body;
                if ((body = FeedItem.parseEntries(this.newsItem.summary)) != null) {
                    if (header != null) {
                        board.addText(":", 0, 1);
                        board.addBreak(1);
                    }

                    this.appendTexts(body, board, 1, this.newsItem, false);
                }
            }

            if (notice.length() > 0) {
                board.addBreak(1);
                board.addScaledImage(ImageLoader.loadImage("/News/News_Key.png", 0, 0, true), 1);
                board.addSeparator((byte) 5, 1);
                board.addText(notice, 10066329, 1);
            }

            board.addBreak(1);
            board.addText(this.newsItem.timeText, 10066329, 1);
            panel.setSummary(board);
            // The like icon and likeText go in group 2, the entry the like response later rewrites
            // through setItemText(2, 1, ...).
            Image likeIcon = ImageLoader.loadImage("/Zan/zan.png", 0, 0, true);
            ImageItem likeItem = new ImageItem(-1, this, 7, 0, 18, 16, false, false);
            if (likeIcon != null) {
                likeItem.setImage(likeIcon);
            }

            BaseScreen.getScreenWidth();
            board.addScaledImage(likeIcon, 2);
            board.addHint(" " + this.likeText, 2);
            board.setWidth(board.getBounds().getWidth());
            board.setEnabled(true);
            board.setWidth(board.getBounds().getWidth());
            board.setEnabled(true);
            this.itemList.appendItem(panel);
            return panel;
        }
    }

    /**
     * Forwards results to the base class and repaints.
     */
    public final void onResult(int requestCode, int resultCode, Event event) {
        super.onResult(requestCode, resultCode, event);
        BaseScreen.repaintScreen();
    }

    public final void onHide() {
        super.onHide();
        // Counts are written back to the shared news record so the list that opened this page can
        // show updated totals; they change only once comments have loaded.
        if (this.comments != null) {
            this.newsItem.upCount = this.likeCount;
            this.newsItem.commentCount = this.comments.size();
        }
    }

    /**
     * Turns a successful post or reply into a local Comment built from the draft cached under
     * cacheType and cacheKey. It is stamped with the user's nickname, uid and the current time in
     * seconds, and inserted at index, where -1 appends.
     */
    private void postComment(NetRequest request, String cacheType, String cacheKey, int commentId, int kind, int index) {
        // Nothing is added unless both the cache type and key are non-empty and the request
        // carries the Request that was attached when composing.
        if (cacheType != null && cacheType.length() != 0) {
            if (cacheKey != null && cacheKey.length() != 0) {
                Request data;
                if ((data = (Request) request.attachment) == null) {
                    return;
                }

                AppSettings settings = AppSettings.getInstance();
                String content = settings.getCacheValue(cacheType, cacheKey);
                String nickname = settings.getNickname();
                long now = System.currentTimeMillis();
                Comment comment;
                (comment = new Comment()).content = content;
                comment.whisper = data.whisper ? 1 : 0;
                // Milliseconds are divided down to whole seconds before being stored.
                comment.time = (int) (now / 1000L);
                comment.authorName = nickname;
                comment.userId = settings.getUid();
                comment.kind = kind;
                comment.commentId = commentId;
                this.addCommentItem(comment, index);
                // Removes the commentType cache entry once the comment is shown.
                settings.removeCacheEntry(AppSettings.commentType);
                this.showMessagePopup(1, "发布成功", this.menuBar);
                BaseScreen.repaintScreen();
            }
        }
    }

    /**
     * errorType 3 is ignored, and a failed image request (code 22) gives its ImageItem the default
     * photo. Other requests show a timeout message for errorType 1 and a general network error
     * otherwise.
     */
    public final void onNetError(NetRequest request) {
        if (3 == request.errorType) {
            return;
        }

        if (22 == request.requestCode) {
            ImageItem item;
            if ((item = (ImageItem) request.attachment) != null && this.defaultPhoto != null) {
                item.setImage(this.defaultPhoto);
                return;
            }
        } else {
            if (1 == request.errorType) {
                this.showMessage(4, "网络连接超时，请稍候重试！");
                return;
            }

            int statusCode = request.statusCode;
            this.showMessage(4, "网络连接出错，请稍候重试！");
        }
    }

    /**
     * Dispatches on request code: 22 is an image for the ImageItem in the attachment, 1002 the
     * comment list, 205 a posted comment, 1003 a like and 204 a reply. Nothing happens unless the
     * request, its client and its data are all present. A session error stops processing with 0,
     * and the post, like and reply branches return -1.
     */
    public final int onNetResponse(NetRequest request) {
        if (request != null && request.client != null && request.data != null) {
            if (22 == request.requestCode) {
                if (request.url != null) {
                    ByteImage parser;
                    (parser = (ByteImage) request.client).parse(request.data);
                    if (!this.checkSessionError(request.client)) {
                        return 0;
                    }

                    ImageItem item;
                    // The picture is made 6 px smaller each way than the item; for example, a
                    // 48x48 item gets a 42x42 image.
                    int width = (item = (ImageItem) request.attachment).getBounds().getWidth() - 6;
                    int height = item.getBounds().getHeight() - 6;
                    Image image;

                    // A failed decode becomes null, so the default photo is used when the item has
                    // no image yet.
                    try {
                        image = parser.createImage(request.url, width, height, true);
                    } catch (Exception e) {
                        image = null;
                    }

                    if (image != null && item != null) {
                        item.setImage(image);
                        item.setEnabled(true);
                    } else if (item.getImage() == null) {
                        item.setImage(this.defaultPhoto);
                    }
                }

                BaseScreen.repaintScreen();
            } else if (1002 == request.requestCode) {
                if (request.url != null) {
                    CommentList list;
                    (list = (CommentList) request.client).parse(request.data);
                    if (!this.checkSessionError(request.client)) {
                        return 0;
                    }

                    // Only a ret of 1 replaces the list; any other value leaves the current view
                    // as it is.
                    if (1 == list.getRet()) {
                        if (this.itemList != null) {
                            this.itemList.reset();

                            // Drops the panels after the header before refreshComments rebuilds
                            // the list.
                            for (int i = 1; i < this.itemList.getItemCount(); ++i) {
                                this.itemList.removeItem(i, true);
                            }
                        }

                        if (this.comments != null) {
                            this.comments.removeAllElements();
                        }

                        this.comments = list.getComments();
                        this.likeCount = list.getUpCount();
                        this.ownLikeCount = list.getSelfUpCount();
                        int total = this.likeCount;
                        int own = this.ownLikeCount;
                        // For example, total 4 with own 1 gives "我和3个人觉得挺赞的", and total 4 with own
                        // 0 gives "4个人觉得挺赞的".
                        if (total == 0) {
                            this.likeText = "还没有人赞过";
                        } else if (own == 1 && total == 1) {
                            this.likeText = "我觉得这个挺赞的";
                        } else if (own == 1 && total > 1) {
                            this.likeText = "我和" + (total - 1) + "个人觉得挺赞的";
                        } else {
                            this.likeText = String.valueOf(total) + "个人觉得挺赞的";
                        }

                        this.refreshComments();
                    }
                }
            } else {
                if (request.requestCode == 205) {
                    request.client.parse(request.data);
                    if (!this.checkSessionError(request.client)) {
                        return 0;
                    }

                    if (1 == request.client.getRet()) {
                        int newId;
                        // The new comment id comes from thread_cid; without it nothing is added,
                        // but the method still returns -1.
                        if ((newId = request.client.response.getIntByKey(0, "thread_cid", -1)) != -1) {
                            // Inserted at commentFlag, right after the header, using the draft
                            // cached under the record id.
                            this.postComment(request, AppSettings.commentType, (new StringBuffer()).append(this.newsId).toString(), newId, 1, commentFlag);
                        }
                    } else {
                        this.showMessage(4, "发布失败");
                    }
                    return -1;
                }

                if (1003 == request.requestCode) {
                    request.client.parse(request.data);
                    if (!this.checkSessionError(request.client)) {
                        return 0;
                    }

                    // The text is built from the count before it is incremented. For example,
                    // likeCount 2 gives "我和2个人觉得挺赞的" and then becomes 3, matching what a reload
                    // with own 1 would show.
                    if (1 == request.client.getRet()) {
                        if (this.likeCount == 0) {
                            this.likeText = " 我觉得挺赞的";
                        } else {
                            this.likeText = " 我和" + this.likeCount + "个人觉得挺赞的";
                        }

                        ++this.likeCount;
                        ++this.ownLikeCount;
                        // Relies on the header panel being the selected item, since only it offers
                        // the like button.
                        int selected = this.itemList.getSelectedIndex();
                        PagedListPanel panel;
                        (panel = (PagedListPanel) this.itemList.getItem(selected)).getSummary().setItemText(2, 1, this.likeText);
                        this.showMessagePopup(1, "发布成功", this.menuBar);
                        BaseScreen.repaintScreen();
                    } else {
                        this.showMessage(4, "发布失败");
                    }

                    // Back returns to the right button whether or not the like succeeded.
                    this.menuBar.setRightButton(this.backCommand);
                    this.backCommand.setEnabled(true);
                    BaseScreen.repaintScreen();
                    return -1;
                }

                if (204 == request.requestCode) {
                    request.client.parse(request.data);
                    if (!this.checkSessionError(request.client)) {
                        return 0;
                    }

                    if (1 == request.client.getRet()) {
                        int selected;
                        if ((selected = this.itemList.getSelectedIndex()) >= 0 && selected <= this.itemList.getItemCount() - 1) {
                            // The reply goes right before the next top-level comment
                            int insertAt = -1;
                            int next;
                            // For example, with header, A, reply a1 and B, and A selected at index
                            // 1: index 2 is skipped, so B at 3 becomes insertAt and the reply
                            // lands after a1.
                            for (next = selected + 1; next < this.itemList.getItemCount(); ++next) {
                                Comment nextComment;
                                if ((nextComment = (Comment) this.itemList.getItem(next).getTag()).kind == 1) {
                                    insertAt = next;
                                    break;
                                }
                            }

                            // Reaching the end without finding a top-level comment appends the
                            // reply.
                            if (next == this.itemList.getItemCount()) {
                                insertAt = -1;
                            }

                            Comment selectedComment = (Comment) this.itemList.getItem(selected).getTag();
                            // The reply draft is read from messageReplyType keyed by the selected
                            // comment's id, the key its compose screen used.
                            this.postComment(request, AppSettings.messageReplyType, (new StringBuffer()).append(selectedComment.commentId).toString(), -1, 0, insertAt);
                        }

                        this.showMessagePopup(1, "回复成功", this.menuBar);
                    } else {
                        this.showMessage(4, "回复失败");
                    }

                    BaseScreen.repaintScreen();
                    return -1;
                }
            }
            return 0;
        }

        return 0;
    }

    /**
     * Activation expands the panel and makes it the target of later operator buttons; it is
     * ignored while a popup is enabled.
     */
    public final void onItemActivated(ScrollList list, AlbumCell cell) {
        if (this.popupItem != null && this.popupItem.isEnabled()) {
            return;
        }
        if (list != null && cell != null) {
            this.currentPage = (PagedListPanel) cell;
            this.currentPage.expand();
        }
    }

    /**
     * Selection adds the operator buttons for the chosen panel and swaps back for cancel. The
     * header (605) gets collapse, comment, like only while ownLikeCount is 0, and the owner's home
     * page. Comment panels (607 and up) get collapse, reply for top-level comments only, and the
     * author's home page.
     */
    public final void onSelected(AlbumCell cell) {
        if (cell == null) {
            return;
        }
        if (605 == cell.getId()) {
            this.currentPage = (PagedListPanel) cell;
            DocumentContext record = (DocumentContext) this.currentPage.getTag();
            MessageBoard summary = this.currentPage.getSummary();
            if (record == null || summary == null) {
                return;
            }

            this.backCommand.setEnabled(false);
            this.cancelCommand.setEnabled(true);
            this.menuBar.setRightButton(this.cancelCommand);
            this.currentPage.addOperatorButton(142, "收起", this);
            this.currentPage.addOperatorButton(143, "评论", this);
            if (this.ownLikeCount == 0) {
                this.currentPage.addOperatorButton(145, "赞", this);
            }

            if (this.newsItem != null && this.authorName != null && this.authorName.length() > 0) {
                this.currentPage.addOperatorButton(148, this.authorName + "的首页", this);
                return;
            }
        } else if (cell.getId() >= 607) {
            this.currentPage = (PagedListPanel) cell;
            Comment comment;
            // A panel without a Comment tag gets no buttons and keeps the back command.
            if ((comment = (Comment) this.currentPage.getTag()) == null) {
                return;
            }

            this.backCommand.setEnabled(false);
            this.cancelCommand.setEnabled(true);
            this.menuBar.setRightButton(this.cancelCommand);
            this.currentPage.addOperatorButton(142, "收起", this);
            boolean isComment = comment.kind == 1;
            if (isComment) {
                this.currentPage.addOperatorButton(149, "回复", this);
            }

            String name;
            if (comment != null && (name = comment.authorName) != null && name.length() != 0) {
                this.currentPage.addOperatorButton(148, name + "的首页", this);
            }
        }
    }

    /**
     * Each time the page starts, the comment/back commands are restored and the open panel is
     * forgotten.
     */
    public final void onStart() {
        this.commentCommand.setEnabled(false);
        this.cancelCommand.setEnabled(false);
        this.menuBar.setLeftButton(this.commentCommand);
        this.commentCommand.setEnabled(true);
        this.menuBar.setRightButton(this.backCommand);
        this.backCommand.setEnabled(true);
        this.currentPage = null;
    }

    public final void onStop() {
    }
}
