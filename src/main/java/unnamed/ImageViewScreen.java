/*
 * Shows one picture of a Vector at a time and offers save, comment, delete or select actions,
 * depending on the mode. The constructor builds a title bar with paging arrows and a position
 * label, a command bar, and a content list that holds the image view and a failure notice. It then
 * calls showImage for the starting index. showImage reads the picture from a file URI in mode 3 or
 * from stored bytes in mode 2. In the other modes it asks loadItemImage for a download with
 * request code 23, which onNetResponse and onNetError complete. Downloaded bytes stay in
 * imageCache, keyed by URL, and the fields index and mode drive every lookup helper.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.MainCanvas;

/**
 * Acts as Callback for the image view's tap, as NetListener for download and comment replies, and
 * as Listener for the popup menu rows.
 */
public final class ImageViewScreen extends BaseScreen implements Callback, NetListener, Listener
{

    /**
     * True once reading or showing a mode 3 file has thrown OutOfMemoryError. Nothing in this
     * class resets it to false.
     */
    public final boolean isOutOfMemory() {
        return this.outOfMemory;
    }

    /**
     * Builds the viewer for one of five modes: 0 PhotoRecord items, 1 KaixinApi, 2 and 3
     * FileData (2 from memory bytes, 3 read from a file URI), 4 PhotoRecord. The list is never copied,
     * so deleting in mode 2 also removes the element from the caller's Vector.
     */
    public  ImageViewScreen(int mode, Vector list, int index, String ownerUid, int sourceType)
    {
        // 初始化并验证索引并存储参数
        this.requestedUrls = new String[list.size()];
        // requestedUrls gets one slot per item of the list as it is now. For an empty list both
        // clamps run: index becomes 0, then 0 > -1 sets it to -1.
        if (index < 0)
            index = 0;

        if (index > list.size() - 1)
            index = list.size() - 1;

        this.mode = mode;
        this.index = index;
        this.ownerUid = ownerUid;
        this.items = list;
        this.sourceType = sourceType;

        /*-----------加载标题布局-----------*/

        ready = false;

        try
        {
            // The constructor blocks for one second before building any widgets. ready stays false
            // during this pause, so onTap cannot toggle full screen on a half-built screen.
            Thread.sleep(1000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        ready = true;
        // The title text comes from AlbumPage.getTitle() in every mode.
        controls.header = new TitleBar(111, this, AlbumPage.getTitle());
        addItem(controls.header);
        controls.header.setEnabled(true);

        // The paging arrows exist only outside mode 2. showImage skips the arrow update in mode 2
        // because controls.leftArrow and controls.rightArrow stay null there.
        if (2 != this.mode)
        {
            arrowImages[INDEX_LEFT_NORMAL] = ImageLoader.loadImage("/photo/ViewImage/ViewImage_Left_Nor.png", 0, 0, true);
            arrowImages[INDEX_LEFT_SELECTED] = ImageLoader.loadImage("/photo/ViewImage/ViewImage_Left_Sel.png", 0, 0, true);
            arrowImages[INDEX_RIGHT_NORMAL] = ImageLoader.loadImage("/photo/ViewImage/ViewImage_Right_Nor.png", 0, 0, true);
            arrowImages[INDEX_RIGHT_SELECTED] = ImageLoader.loadImage("/photo/ViewImage/ViewImage_Right_Sel.png", 0, 0, true);
            // Both arrows are sized from the left normal image. The right arrow's x is the title
            // bar width minus 9 minus that width, which mirrors the left arrow's 9-pixel inset.
            controls.leftArrow = new ImageItem(113, this, 9, 6, arrowImages[INDEX_LEFT_NORMAL].getWidth(), arrowImages[INDEX_LEFT_NORMAL].getHeight(), false, false);
            controls.leftArrow.setEnabled(true);
            controls.header.addItem(controls.leftArrow);
            controls.rightArrow = new ImageItem(114, this, controls.header.getBounds().getWidth() - 9 - arrowImages[INDEX_LEFT_NORMAL].getWidth(), 6, arrowImages[INDEX_LEFT_NORMAL].getWidth(), arrowImages[INDEX_LEFT_NORMAL].getHeight(), false, false);
            controls.rightArrow.setEnabled(true);
            controls.header.addItem(controls.rightArrow);
        }

        // Mode 2 shows a fixed caption, because showImage never writes the n/total counter in that
        // mode.
        if (2 == mode)
            controls.label = new TextLabel(112, this, 0, 0, controls.header.getBounds().getWidth(), controls.header.getBounds().getHeight(), "已选照片", 0xffffff, 1);
        else
            controls.label = new TextLabel(112, this, 0, 0, controls.header.getBounds().getWidth(), controls.header.getBounds().getHeight(), "0/0", 0xffffff, 1);
        controls.header.addItem(controls.label);
        controls.label.setEnabled(true);

        /*-----------加载底部菜单布局-----------*/

        // 初始化各个菜单按钮
        menuBar = new CommandBar(121, this);
        addItem(menuBar);
        menuBar.setEnabled(true);
        selectButton = new CommandAreaItem(129, this, "选择");
        cancelButton = new CommandAreaItem(126, this, "取消");
        backButton = new CommandAreaItem(124, this, "返回");

        // The action button's id decides which onEvent case runs: 123 deletes, 127 selects, 122
        // saves, and 128 opens the options popup in modes 0 and 4 (or any other value).
        if (2 == mode)
            actionButton = new CommandAreaItem(123, this, "删除");
        else
            if (3 == mode)
                actionButton = new CommandAreaItem(127, this, "选择");
            else
                if (1 == mode)
                    actionButton = new CommandAreaItem(122, this, "保存");
                else
                    actionButton = new CommandAreaItem(128, this, "选项");

        // Only setLoading(false) puts this button into the bar's center slot.
        fullScreenButton = new CommandAreaItem(125, this, "全屏");
        backButton.setEnabled(true);
        actionButton.setEnabled(true);
        cancelButton.setCallback(this);
        backButton.setCallback(this);
        actionButton.setCallback(this);
        fullScreenButton.setCallback(this);
        selectButton.setCallback(this);
        // The options popup swaps these two soft keys for select and cancel. Cancel and
        // setLoading(false) put action and back back.
        menuBar.setRightButton(backButton);
        menuBar.setLeftButton(actionButton);

        /*-----------加载中间图片显示区域-----------*/

        contentArea = new ItemList(142, this, 0, controls.header.getBounds().getBottom(), getScreenWidth(), getScreenHeight() - controls.header.getBounds().getHeight() - menuBar.getBounds().getHeight(), 0xf5f5f8, null, false, false);
        addItem(contentArea);
        contentArea.setEnabled(true);

        // Shift binds looser than minus, so y is (height - 20) >> 1. For example, a 280-pixel
        // content area puts the notice at y 130, centered vertically.
        notice = new TextLabel(-1, this, 0, contentArea.getBounds().getHeight() - 20 >> 1, getScreenWidth(), 20, "图片无法显示！", 0x999999, 1);

        // The image view starts at the size of the content area, and toggleFullScreen resizes it
        // whenever the area changes.
        imageView = new MarqueeBar(-1, this, 0, 0, contentArea.getBounds().getWidth(), contentArea.getBounds().getHeight());

        // Row 0 holds the image view. The notice is a separate item that showImage enables
        // whenever it falls back to the placeholder image.
        contentArea.addRow();
        imageView.setListener((Callback) this);
        contentArea.addItemToRow(0, imageView);

        contentArea.requestFocus();
        contentArea.addItem(notice);

        /*-----------加载数据区域-----------*/

        // 显示当前索引的图片
        showImage(index);
    }

    /**
     * 设置选择图片后的处理方式
     * 
     * @param value 为true时选择图片后打开上传页面，否则直接返回图片数据
     */
    public final void setUseFileStorage(boolean value)
    {
        this.useFileStorage = value;
    }

    /**
     * 控件事件处理
     * 
     * @param widget 触发事件的控件
     */
    public final void onEvent(Widget widget)
    {
        // While popupItem exists and is enabled, every event is dropped before the base class sees
        // it.
        if (popupItem != null && popupItem.isEnabled())
            return;

        super.onEvent(widget);

        switch (widget.getId())
        {
            // Mode 0 closes with result code 2 and every other mode with 15. After dismiss is
            // requested, the cache is emptied and any pending download is cancelled.
            case 124: // 选择返回
                if (mode == 0)
                    dismiss(2, 0, null);
                else
                    dismiss(15, 0, null);
                clearCache();
                break;
            case 128: // 点击 选项 菜单
                // The options popup is built on first use and reused afterwards. It is placed so
                // its bottom edge sits on top of the command bar.
                if (popupMenu == null)
                {
                    popupMenu = new RowList(142, this, false);
                    addItem(popupMenu);
                    MenuItem itemComment = new MenuItem(143, this, "1.评论 ", 1);
                    MenuItem itemSaveToPhone = new MenuItem(144, this, "2.保存至手机 ", 2);
                    popupMenu.addRow(itemComment);
                    popupMenu.addRow(itemSaveToPhone);
                    itemComment.setListener(this);
                    itemSaveToPhone.setListener(this);
                    popupMenu.placeAt(0, getScreenHeight() - popupMenu.getBounds().getHeight() - menuBar.getBounds().getHeight());
                }

                if (popupMenu != null)
                    popupMenu.setEnabled(true);

                // While the popup is open, the soft keys become select and cancel.
                actionButton.setEnabled(false);
                backButton.setEnabled(false);
                menuBar.setLeftButton(selectButton);
                menuBar.setRightButton(cancelButton);
                selectButton.setEnabled(true);
                cancelButton.setEnabled(true);

                repaintScreen();
                break;
            case 122: // 保存
            // 144 is the save row of the options popup and 122 the save button of mode 1. Both
            // write the cached downloaded bytes of the current picture.
            case 144:
                if (mode == 3)
                    break;

                // Stops when the list is missing or the index is out of range, for example -1 on
                // an empty list.
                if (items == null || index < 0 || index > items.size() - 1)
                    break;

                String key = getCurrentPath();
                String fileName = "";

                switch (mode)
                {
                    case 0:
                        PhotoRecord photo = (PhotoRecord) items.elementAt(index);
                        fileName = sanitizeFileName(photo.large);
                        break;
                    case 1:
                        KaixinApi album = (KaixinApi) items.elementAt(index);
                        fileName = sanitizeFileName(album.large);
                        break;
                    case 2:
                    case 3:
                        FileData data = (FileData) items.elementAt(index);
                        fileName = sanitizeFileName(data.path);
                        break;
                    case 4:
                        PhotoRecord newsItem = (PhotoRecord) items.elementAt(index);
                        fileName = sanitizeFileName(newsItem.large);
                        break;
                }

                // Only bytes already in imageCache can be saved. If the current picture has no
                // cached bytes, nothing is written and no message appears.
                byte[] cached = (byte[]) imageCache.get(key);

                if (fileName != null && fileName.length() > 0 && cached != null)
                {
                    AppSettings settings = AppSettings.getInstance();
                    // The file name is the image path followed by the sanitized source name.
                    // saveToFile returns 0 on success and 2 when the file already exists. Any
                    // other value is reported as a failure.
                    byte result = ByteImage.saveToFile(settings.getImagePath() + fileName, cached);

                    if (result == 0)
                        showMessagePopup(1, "图片保存成功！", menuBar);
                    else
                        if (2 == result)
                            showMessage(2, "图片已存在！");
                        else
                            showMessage(4, "保存图片失败！");
                    break;
                }
                break;
            case 125: // 全屏
                if (imageView.getImage() != null)
                    toggleFullScreen();
                break;
            case 129: // 选择中点击 选择按钮
            {
                // The popup's select key is passed to handleKey as key code -5 instead of being
                // handled here.
                handleKey(-5);
                break;
            }
            case 126: // 选择中点击 取消 按钮
                // Closes the popup and restores the action and back soft keys.
                if (popupMenu != null)
                    popupMenu.setEnabled(false);

                selectButton.setEnabled(false);
                cancelButton.setEnabled(false);
                actionButton.setEnabled(true);
                backButton.setEnabled(true);
                menuBar.setLeftButton(actionButton);
                menuBar.setRightButton(backButton);
                repaintScreen();
                break;
            case 123: // 删除
                // Only mode 2 deletes. It removes the current entry, then either closes with code
                // 15 once the list is empty or goes back to the first item.
                if (mode == 2)
                {
                    if (items != null)
                    {
                        if (index >= 0 && index <= items.size() - 1)
                            items.removeElementAt(index);
                        if (items.size() <= 0)
                            dismiss(15, 0, null);
                        else
                            showImage(0);
                    }
                }
                break;
            case 127: // 选择
            {
                // Only mode 3 acts on this button.
                if (mode == 3)
                {
                    // 检查是否有图片
                    if (notice.isEnabled())
                    {
                        // The notice is enabled when showImage fell back to the placeholder, for
                        // example because the file was too large or failed to decode.
                        showMessage(4, "无法上传该图片！");
                        return;
                    }

                    if (useFileStorage)
                    {
                        // getCurrentBytes reads the file again from its path, so the upload page
                        // gets the file's bytes rather than the decoded image.
                        PhotoUploadPage page = new PhotoUploadPage(1, getCurrentBytes(), getCurrentFileName());
                        if (page.isLoadFailed())
                            showMessage(4, "内存不足，不能读取图片文件！");
                        else
                            show(page);
                    }
                    else
                    {
                        FileData data = new FileData();
                        // The FileData carries the display file name here, and
                        // the bytes are read fresh from the file.
                        data.fileName = getCurrentFileName();
                        data.bytes = getCurrentBytes();
                        // Result code 11 hands the FileData back to the screen that opened the
                        // viewer.
                        dismiss(11, 0, data);
                    }
                    // Clearing also cancels any download still registered as pendingRequest.
                    clearCache();
                }
                break;
            }
            case 143: // 评论
                // Comment type 1018 applies to modes 1–3. Modes 0 and 4 use 4 or 1, depending on
                // sourceType. getCurrentPhotoId returns "" outside modes 0 and 4, so sendComment
                // returns early for the other modes.
                if (mode != 0 && 4 != mode)
                    sendComment(1018, ownerUid, getCurrentPhotoId());
                else
                    if (sourceType == 0)
                        sendComment(4, ownerUid, getCurrentPhotoId());
                    else
                        sendComment(1, ownerUid, getCurrentPhotoId());
                break;
        }
    }

    /**
     * 获到当前索引对应的照片ID
     * 
     * @return
     */
    private String getCurrentPhotoId()
    {
        // An index outside the list, like -1 for an empty list, also yields the empty string.
        String result = ""; // 待返回的结果

        // 检查索引范围
        if (index >= 0 & index < items.size())
        {
            PhotoRecord photo;

            switch (mode)
            {
                case 0:
                    photo = (PhotoRecord) items.elementAt(index);
                    // Concatenating with "" turns the id into its string form for the request.
                    result = photo.id + "";
                    break;
                case 4:
                    PhotoRecord newsItem = (PhotoRecord) items.elementAt(index);
                    result = newsItem.id + "";
                    break;
            }
        }

        return result;
    }

    /**
     * 获到当前索引对应的地址
     * 
     * @return
     */
    private String getCurrentPath()
    {
        // 检查索引范围
        if (index < 0 || index >= items.size())
        {
            // An out-of-range index, for example -1 on an empty list, gives the empty string.
            return "";
        }

        String result = ""; // 待返回的结果

        // In modes 0, 1 and 4 the result is both the download URL and the imageCache key. In modes
        // 2 and 3 it is the FileData path.
        switch (mode)
        {
            case 4:
                PhotoRecord newsItem = (PhotoRecord) items.elementAt(index);
                result = newsItem.large;
                break;
            case 1:
                KaixinApi album = (KaixinApi) items.elementAt(index);
                result = album.large;
                break;
            case 2:
            case 3:
                FileData file = (FileData) items.elementAt(index);
                result = file.path;
                break;
            case 0:
                PhotoRecord photo = (PhotoRecord) items.elementAt(index);
                result = photo.large;
                break;
        }
        return result;
    }

    /**
     * 获取当前图片所在文件名
     * 
     * @return
     */
    private String getCurrentFileName()
    {
        // The result is the caption under the picture and the name given to an uploaded file.
        String result = ""; // 待返回的结果

        // 检查索引范围
        if (index >= 0 && index < items.size())
        {
            KaixinApi album;
            PhotoRecord photo;
            FileData file;

            switch (mode)
            {
                case 0:
                    photo = (PhotoRecord) items.elementAt(index);
                    // Concatenating with "" gives a String even when title is null, in which case
                    // it reads null.
                    result = photo.title + "";
                    break;
                case 1:
                    album = (KaixinApi) items.elementAt(index);
                    result = sanitizeFileName(album.large);
                    break;
                case 2:
                case 3:
                    file = (FileData) items.elementAt(index);
                    result = file.fileName;
                    break;
                case 4:
                    PhotoRecord newsItem = (PhotoRecord) items.elementAt(index);
                    result = newsItem.title;
                    break;
            }
        }
        return result;
    }

    // 文件名中的非法字符 \/:*?"<>|
    private static char[] INVALID_FILE_CHARS = {
            '/', '\\', ':',
            '*', '?', '<', '>',
            '|', '"'
    };


    /**
     * 过滤文件名中的非法字符
     * 
     * @param input 传入的文件名
     * @return 有效的文件名
     */
    private static String sanitizeFileName(String input)
    {
        // Takes the name from TextUtil.getFileName, then cuts it at the first '?' and replaces
        // each character of INVALID_FILE_CHARS with '_'. For example, a.jpg?x=1 gives pos 5 and
        // then a.jpg.
        String result = TextUtil.getFileName(input);
        if (result == null || result.length() == 0)
            return "";

        int pos = result.indexOf('?');
        // The test is pos > 0, so a leading '?' is not cut; the loop below turns it into '_'.
        if (pos > 0)
            result = result.substring(0, pos);

        for (int i = 0; i < INVALID_FILE_CHARS.length; i++)
            result = result.replace(INVALID_FILE_CHARS[i], '_');

        return result;
    }

    /**
     * 获取当前图片的数据源
     * 
     * @return
     */
    private byte[] getCurrentBytes()
    {
        // Expects index to be within the list. Mode 3 reads the whole file again through
        // PngFiles.readFile on every call, mode 2 returns the stored bytes, and other modes return
        // null because their bytes live in imageCache.
        if (3 == mode)
        {
            FileData data = (FileData) items.elementAt(index);
            return PngFiles.readFile(data.path);
        }
        else
            if (2 == mode)
            {
                FileData data = (FileData) items.elementAt(index);
                return data.bytes;
            }

        return null;
    }

    /**
     * 发送评论请求
     * @param commentType 评论类型
     * @param ownerUid 照片主人的uid
     * @param photoId 评论对应的照片ID
     */
    private void sendComment(int commentType, String ownerUid, String photoId)
    {
        if (photoId == "")
            return;

        if (ownerUid == "")
            return;

        AppSettings settings = AppSettings.getInstance();
        // 进行合成评论
        Request data = new Request();
        // 205 is also the request code that onNetResponse and onNetError treat as a comment reply.
        data.type = 205;
        data.postType = commentType;
        data.parentId = ownerUid + "";
        data.recordId = photoId + "";
        // Pre-fills the text with the value AppSettings holds for this record id under
        // commentType.
        data.text = settings.getCacheValue(AppSettings.commentType, data.recordId);
        // Passes this screen to ComposeScreen, so its result comes back through onResult.
        show(new ComposeScreen(this.rootList, data, this, "图片评论"));
    }

    /**
     * 绘制函数
     */
    public final void paint(Graphics g)
    {
        super.paint(g);
    }

    /**
     * 处理子页面关闭事件
     */
    public final void onResult(int resultCode, int resultArg, Event result)
    {
        super.onResult(resultCode, resultArg, result);
        // A child screen's result -1001 is passed on to this viewer's caller as code 11, the same
        // code the mode 3 select action uses.
        if (resultCode == -1001)
        {
            dismiss(11, 0, result);
        }
        repaintScreen();
    }

    /**
     * 隐藏处理
     */
    public final void onHide()
    {
        super.onHide();
    }

    /**
     * 清除缓存数据
     */
    private void clearCache()
    {
        // Runs when the viewer is left. It empties the byte cache and cancels the last download
        // handed to RequestQueue.
        if (this.imageCache != null)
            this.imageCache.clear();

        if (pendingRequest != null)
            RequestQueue.getInstance().cancel(pendingRequest);
    }

    /**
     * 网络请求错误处理
     */
    public final void onNetError(NetRequest request)
    {
        // errorType 3 is ignored completely, so the loading state and the screen stay as they are.
        if (3 == request.errorType)
        {
            return;
        }

        // Request code 23 is the image download sent by showImage. A failed download shows the
        // default big image, and the URL is neither cached nor kept as requested, so paging back to
        // that photo asks for it again.
        if (23 == request.requestCode)
        {
            for (int i = 0; i < requestedUrls.length; i++)
                if (request.url.equals(requestedUrls[i]))
                    requestedUrls[i] = null;
            Image defaultImage = ImageLoader.loadImage("/photo/ViewImage/DefaultBigImage.png", 0, 0, true);
            if (imageCache == null)
                imageCache = new Hashtable();

            setImage(defaultImage);
            // The caption is still set, so the default image shows the current file name.
            imageView.setText(getCurrentFileName());

            // errorType 1 means a timeout and gets the retry message. Any other error type gets a
            // generic download failure message.
            if (1 == request.errorType)
                showMessage(4, "网络连接超时，请稍候重试！");
            else
                showMessage(4, "下载图片失败");
        }
        else if (205 == request.requestCode)
        {
            if (1 == request.errorType)
                showMessage(4, "网络连接超时，请稍候重试！");
            else
                showMessage(4, "评论失败!");
        }
        else if (1 == request.errorType)
        {
            showMessage(4, "网络连接超时，请稍候重试！");
        }
        else
        {
            int error = request.statusCode;
            showMessage(4, "网络连接出错，请稍候重试！");
        }

        // Every error that gets past the first check ends the loading state, which restores the
        // soft keys.
        setLoading(false);
        repaintScreen();
    }

    /**
     * 网络请求返回处理
     */
    public final int onNetResponse(NetRequest request)
    {
        // A download reply whose bytes don't decode still has its raw bytes cached and shows the
        // default image.
        if (23 == request.requestCode)
        {
            Image photo = null;
            // 生成图片
            try
            {
                photo = decodeImage(request.data);
            }
            catch (Exception e)
            {
                photo = null;
            }
            if (photo == null)
            {
                photo = ImageLoader.loadImage("/photo/ViewImage/DefaultBigImage.png", 0, 0, true);
            }

            if (imageCache == null)
                imageCache = new Hashtable();

            // The bytes are cached before the index check. A picture the user has paged away from
            // is therefore kept and shown from the cache when they return to it.
            imageCache.put(request.url, request.data);
            setLoading(false);

            try
            {
                // A reply for an index other than the current one is only cached, not shown.
                if (getCurrentPath().equals(request.url))
                {
                    setImage(photo);
                    imageView.setText(getCurrentFileName());
                    repaintScreen();
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (205 == request.requestCode)
        {
            showMessagePopup(1, "评论成功", menuBar);
        }
        return 0;
    }

    /**
     * 触摸处理
     */
    public final void handlePointerPressed(int x, int y)
    {
        if (controls != null && controls.header != null)
        {
            // A tap within 30 pixels of either edge of the title bar pages back (onPrevious) or
            // forward (onNext).
            if (y < controls.header.getBounds().getHeight())
            {
                if (x < 30)
                {
                    onPrevious();
                    return;
                }

                // The right-hand zone is measured against the canvas width, not the title bar's
                // own width.
                if (x > Kaixin.Midlet.MainCanvas.getInstance().getWidth() - 30)
                {
                    onNext();
                    return;
                }
            }
        }
        // Taps outside both title-bar edge zones go to the base class.
        super.handlePointerPressed(x, y);
    }

    /**
     * 显示下一张图片
     */
    public final void onNext()
    {
        // Stops at the last item; paging does not wrap around.
        if (items != null && index < items.size() - 1)
            showImage(index + 1);
        else
            return;
    }

    /**
     * 显示上一张图片
     */
    public final void onPrevious()
    {
        // Stops at the first item; paging does not wrap around.
        if (items != null && index > 0)
            showImage(index - 1);
        else
            return;
    }

    /**
     * 切换全屏
     */
    public final void onTap()
    {
        // ready is false only during the constructor's pause.
        if (ready)
            toggleFullScreen();
    }

    /**
     * 下载页面的图片
     * 
     * @param position 图片的位置索引
     */
    private final boolean showImage(int position)
    {
        // index is stored first, so every getter below reads the new position.
        index = position; // 保存该位置

        // 设置顶部左右翻页箭头
        if (mode != 2)
        {
            // An empty list or an out-of-range index resets both arrows to normal and shows 0/0.
            if (items == null || index < 0 || index > items.size() - 1)
            {
                controls.leftArrow.setImage(arrowImages[INDEX_LEFT_NORMAL]);
                controls.rightArrow.setImage(arrowImages[INDEX_RIGHT_NORMAL]);
                controls.label.setText("0/0");
            }
            else
            {
                if (index > 0)
                {
                    controls.leftArrow.setImage(arrowImages[INDEX_LEFT_SELECTED]);
                }
                else
                {
                    controls.leftArrow.setImage(arrowImages[INDEX_LEFT_NORMAL]);
                }

                if (index < items.size() - 1)
                {
                    controls.rightArrow.setImage(arrowImages[INDEX_RIGHT_SELECTED]);
                }
                else
                {
                    controls.rightArrow.setImage(arrowImages[INDEX_RIGHT_NORMAL]);
                }

                // The counter is one-based. For example, index 2 in a list of 5 shows 3/5.
                String text = (index + 1) + "/" + items.size();
                controls.label.setText(text);
            }

        }

        Image photo = null; // 准备读取的图片
        Image placeholder; // 读取失败时显示的图片

        /*-----------------读取默认大图并赋给placeholder-----------------*/
        placeholder = ImageLoader.loadImage("/photo/ViewImage/DefaultBigImage.png", 0, 0, false);

        // The notice is hidden first. Each failure path below enables it again.
        notice.setEnabled(false);

        if (mode == 3)
        {
            // 显示本地图片
            photo = null;
            String uri = getCurrentPath();

            // 检查URI
            if (uri == null || uri.length() == 0)
                return false;

            FileConnection connection = null;
            InputStream fileInput = null;

            try
            {
                // The file is opened read-only. Both the connection and the stream are closed in
                // finally on every path.
                connection = (FileConnection) Connector.open(uri, Connector.READ);

                // 如果存在该文件，则显示
                if (connection.exists())
                {
                    // 检测大小
                    int length = (int) connection.fileSize();
                    // In mode 3, files larger than maxImageFileSize bytes are not decoded at all, to
                    // avoid running out of memory.
                    if (length > UiConstants.maxImageFileSize)
                    {
                        // 图片超过300K大小不显示
                        if (MainCanvas.getInstance().getCurrentScreen() instanceof ImageViewScreen)
                        {
                            // The size message appears only while this viewer is the canvas's
                            // current screen.
                            showMessage(4, "文件大小超过300K！");
                        }

                        photo = placeholder;
                        notice.setEnabled(true);
                    }
                    else
                    {
                        fileInput = connection.openInputStream();
                        photo = Image.createImage(fileInput);
                    }
                }
                else
                {
                    // A missing file leaves photo null, so the placeholder and the notice are
                    // shown below.
                    showMessage(4, "无法读取图片");
                }
            }
            catch (OutOfMemoryError oome)
            {
                // An out-of-memory failure sets the flag that isOutOfMemory reports.
                outOfMemory = true;
                photo = null;
                showMessage(4, "内存不足");
            }
            catch (Exception e)
            {
                photo = null;
                showMessage(4, "读取图片异常");
            }
            finally
            {
                if (connection != null)
                {
                    try
                    {
                        connection.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if (fileInput != null)
                {
                    try
                    {
                        fileInput.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            if (photo == null)
            {
                photo = placeholder;
                notice.setEnabled(true);
            }

            try
            {
                // Showing the image can also run out of memory. In that case the notice is enabled
                // and the view keeps its previous image.
                setImage(photo);
            }
            catch (OutOfMemoryError oome)
            {
                outOfMemory = true;
                notice.setEnabled(true);
            }
        }
        else
        {
            if (mode == 2)
            {
                photo = null;
                // Mode 2 decodes the stored bytes. Missing or undecodable bytes fall back to the
                // placeholder.
                byte[] bytes = getCurrentBytes();
                try
                {
                    // 读取保存的图片
                    if (bytes != null)
                        photo = Image.createImage(bytes, 0, bytes.length);
                }
                catch (Exception e)
                {
                    photo = null;
                }
                if (photo == null)
                {
                    notice.setEnabled(true);
                    photo = placeholder;
                }

                setImage(photo);
            }
            else
            {

                String uri = getCurrentPath();

                // 检测缓存中是否存在
                byte[] data = null;
                // The cache is checked first, so only pictures not yet downloaded start a request.
                if (imageCache != null)
                    data = (byte[]) imageCache.get(uri);

                // The loading state is reset first, so a cache hit restores the normal soft keys
                // and a miss switches to the spinner. An empty list (index -1) has nothing to load
                // and shows the notice.
                setLoading(false);

                if (data == null && index >= 0)
                {
                    setLoading(true);

                    // A non-null slot means a download for this index was already sent and has not
                    // failed. The spinner is shown again, but no second request goes out.
                    if (requestedUrls[index] == null)
                    {
                        requestedUrls[index] = uri;
                        // pendingRequest holds only the latest download; earlier ones are no
                        // longer referenced here.
                        pendingRequest = loadItemImage(this, imageView, uri, (byte) 0, 23);
                    }
                }
                else
                {
                    // Reached on a cache hit, and also when index is -1. In that case data is
                    // null, decodeImage returns null, and the placeholder and notice appear.
                    try
                    {
                        // 读取保存的图片
                        photo = decodeImage(data);
                    }
                    catch (Exception e)
                    {
                        photo = null;
                    }

                    if (photo == null)
                    {
                        notice.setEnabled(true);
                        photo = placeholder;
                    }

                    setImage(photo);
                }
            }
        }

        fullScreenButton.setEnabled(true);
        // The caption is refreshed on every path that gets this far.
        if (getCurrentFileName() != null)
            imageView.setText(getCurrentFileName());
        imageView.setEnabled(true);

        repaintScreen();
        return true;
    }

    /**
     * 设置图片
     * 
     * @param image 待显示的图片
     */
    private final void setImage(Image image)
    {
        // A null image leaves the view unchanged but still repaints.
        if (image != null && imageView != null)
            imageView.setImage(image);
        repaintScreen();
    }

    /**
     * 转换全屏或非全屏状态
     */
    private final void toggleFullScreen()
    {
        // The command bar's enabled flag is the full-screen state: disabled means full screen.
        if (menuBar.isEnabled())
        {
            menuBar.setEnabled(false);
            controls.header.setEnabled(false);
            // In full screen the content area takes the whole screen.
            contentArea.getBounds().setBounds(0, 0, getScreenWidth(), getScreenHeight());
        }
        else
        {
            menuBar.setEnabled(true);
            controls.header.setEnabled(true);
            contentArea.getBounds().setBounds(0, controls.header.getBounds().getBottom(), getScreenWidth(), getScreenHeight() - controls.header.getBounds().getHeight() - menuBar.getBounds().getHeight());
        }

        // The image view is resized to the new area and refreshed, so the picture is laid out
        // again for that size.
        imageView.getBounds().setBounds(0, 0, contentArea.getBounds().getWidth(), contentArea.getBounds().getHeight());
        imageView.refresh();
        repaintScreen();
    }

    /**
     * 设置加载状态
     * 
     * @param loading 加载状态
     */
    private final void setLoading(boolean loading)
    {
        if (loading)
        {
            imageView.setEnabled(false);

            // The spinner is created once, centered in the content area, and afterwards only
            // enabled again.
            if (loadingView == null)
            {
                // 定位加载的坐标
                Image loadingImage = ImageLoader.loadImage("/photo/Loading.png", 0, 0, false);
                int loadingX = (contentArea.getBounds().getWidth() - loadingImage.getHeight()) / 2;
                int loadingY = (contentArea.getBounds().getHeight() - loadingImage.getHeight()) / 2;
                loadingView = new AnimatedBar(-1, this, loadingX, loadingY, "/photo/Loading.png", 12);

                contentArea.addItem(loadingView);
            }
            else
            {
                loadingView.setEnabled(true);
            }

            // While loading, the left and center soft keys are removed, so no action or
            // full-screen request can run on a picture that is not there yet.
            menuBar.setLeftButton(null);
            actionButton.setEnabled(false);
            menuBar.setCenterButton(null);
            fullScreenButton.setEnabled(false);
        }
        else
        {
            if (loadingView != null)
                loadingView.setEnabled(false);

            imageView.setEnabled(true);
            // Leaving loading always puts action on the left, full screen in the center and back
            // on the right. It also disables the cancel button of the popup's select/cancel pair.
            cancelButton.setEnabled(false);
            menuBar.setRightButton(null);
            menuBar.setLeftButton(actionButton);
            actionButton.setEnabled(true);
            menuBar.setCenterButton(fullScreenButton);
            fullScreenButton.setEnabled(true);
            menuBar.setRightButton(backButton);
            backButton.setEnabled(true);
        }
    }

    /**
     * 解码图片
     * 
     * @param data 待解码的图片数据
     * @return 返回Image 图片
     */
    private static Image decodeImage(byte[] data)
    {
        // Returns null instead of throwing for null, malformed or too large data, so callers only
        // need to check for null.
        if (data == null)
            return null;

        Image photo;
        try
        {
            photo = Image.createImage(data, 0, data.length);
        }
        catch (IllegalArgumentException e)
        {
            photo = null;
            e.printStackTrace();
        }
        catch (OutOfMemoryError err)
        {
            photo = null;
            err.printStackTrace();
        }
        catch (Exception e)
        {
            photo = null;
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Elements are PhotoRecord, KaixinApi or FileData, depending on mode. The Vector is the
     * caller's own.
     */
    private Vector items = null;
    /**
     * The current position, or -1 when the list was empty at construction.
     */
    private int index = 0;
    private String ownerUid = "";
    /**
     * Downloaded bytes keyed by URL, created on the first reply.
     */
    private Hashtable imageCache = null;
    private int mode = -1;
    /**
     * Used only to pick the comment type in modes 0 and 4.
     */
    private int sourceType = -1;
    private TextLabel notice;
    /**
     * The last download started by showImage, which clearCache cancels.
     */
    private NetRequest pendingRequest = null;
    /**
     * These four constants are slots in arrowImages.
     */
    private static int INDEX_LEFT_NORMAL = 0;
    private static int INDEX_LEFT_SELECTED = 1;
    private static int INDEX_RIGHT_NORMAL = 2;
    private static int INDEX_RIGHT_SELECTED = 3;
    private Image arrowImages[] = new Image[4];
    private CommandAreaItem actionButton = null;
    private CommandAreaItem backButton = null;
    private CommandAreaItem fullScreenButton = null;
    private CommandAreaItem cancelButton = null;
    private CommandAreaItem selectButton = null;
    private ItemList contentArea = null;
    private AnimatedBar loadingView = null;
    private MarqueeBar imageView = null;
    private RowList popupMenu = null;
    private ContentSlot controls = new ContentSlot(this);
    private boolean useFileStorage = false;
    private boolean ready = false;
    private boolean outOfMemory = false;
    /**
     * One slot per list item. A slot is set when its download is sent and cleared when that
     * download fails.
     */
    private String[] requestedUrls = null;
}
