/*
 * Shows a grid of one user's photo thumbnails, built from a list passed in or fetched when the
 * screen is shown. The list constructor lays out at once. The loading constructor waits for
 * onResult(2), which passes a list request (code 802) to showCancelPopup when cells lack images.
 * onNetResponse parses the list into feedList and calls layoutItems. On its first pass,
 * layoutItems creates one ImageItem per photo, places the items in rows and queues thumbnail
 * requests (code 22) for empty cells. Code 22 responses decode into the item carried as
 * attachment, and choosing a cell opens ImageViewScreen at its index.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileFeedScreen
  extends BaseScreen
  implements NetListener, Listener
{
  private CommandAreaItem leftCmd = null;
  private CommandAreaItem rightCmd = null;
  private CommandAreaItem viewCmd = null;
  private CommandAreaItem cancelCmd = null;
  private TitleBar titleBar = null;
  private TextLabel titleLabel;
  private static int emptyLabelId = 131;
  private TextLabel emptyLabel = null;
  /**
   * One ImageItem per photo, in index order; its emptiness marks the first layout.
   */
  private Vector itemList = new Vector(20);
  private Vector feedList = null;
  private int itemsPerRow;
  private int currentRow;
  /**
   * Gap between cells, and the first row's offset from the grid top; never below marginX.
   */
  private int cellWidth;
  private String userName = "";
  /**
   * 0 selects the photo list URL; any other value selects the album photos URL.
   */
  private int feedType;
  private ItemList itemGrid = null;
  private boolean loadingMode = true;
  private int itemWidth = 72;
  private int itemHeight = 72;
  private int marginX = 5;
  private int marginY = 5;
  
  public ProfileFeedScreen(String userName, String title, int feedType, int count)
  {
    // Loading mode: nothing is laid out until onResult(2) fetches the list.
    this.loadingMode = true;
    this.userName = userName;
    this.feedType = feedType;
    buildUi(title, count);
  }
  
  public ProfileFeedScreen(Vector feedList, String userName, String title, int count)
  {
    // List mode: the given photos are laid out immediately, and this list is never fetched.
    this.loadingMode = false;
    this.feedList = feedList;
    this.userName = userName;
    buildUi(title, count);
    layoutItems();
  }
  
  private void buildUi(String title, int count)
  {
    this.titleBar = new TitleBar(152, this, AlbumPage.getTitle());
    addItem(this.titleBar);
    // The title text carries the count in parentheses, for example "Album(12)".
    this.titleLabel = new TextLabel(-1, this, UiConstants.margin, 0, this.titleBar.getBounds().getWidth(), this.titleBar.getBounds().getHeight(), title + "(" + count + ")", 16777215, 0);
    this.titleBar.addItem(this.titleLabel);
    this.titleBar.setEnabled(true);
    this.menuBar = new CommandBar(121, this);
    this.menuBar.setEnabled(true);
    this.leftCmd = new CommandAreaItem(122, this, "查看");
    this.leftCmd.setCallback(this);
    this.rightCmd = new CommandAreaItem(123, this, "返回");
    this.rightCmd.setCallback(this);
    this.viewCmd = new CommandAreaItem(124, this, "选择");
    this.viewCmd.setCallback(this);
    this.cancelCmd = new CommandAreaItem(125, this, "取消");
    this.cancelCmd.setCallback(this);
    this.menuBar.setRightButton(this.rightCmd);
    this.rightCmd.setEnabled(true);
    // The base commands are created too, and menuBar is already set for the updateCommands call in
    // onResult.
    initLeftCommand();
    initRightCommand();
    addItem(this.menuBar);
    this.menuBar.setEnabled(true);
    

    // The grid fills the height between the title bar and the menu bar.
    int gridHeight = getScreenHeight() - this.menuBar.getBounds().getHeight() - this.titleBar.getBounds().getHeight();
    int gridTop = this.titleBar.getBounds().getHeight();
    
    this.itemGrid = new ItemList(161, this, 0, gridTop, getScreenWidth(), gridHeight, 16777215, null, true, true);
    addItem(this.itemGrid);
    
    Font font = TextUtil.getNormalFont();
    int fontHeight = font.getHeight();
    // Centred vertically, and hidden until layoutItems sees an empty list.
    this.emptyLabel = new TextLabel(emptyLabelId, this, 0, (getScreenHeight() >> 1) - (fontHeight >> 1), getScreenWidth(), fontHeight, "没有任何动态信息", 10066329, 1);
    addItem(this.emptyLabel);
    this.emptyLabel.setEnabled(false);
  }
  
  private void layoutItems()
  {
    if (this.feedList == null) {
      return;
    }
    if (this.itemList == null) {
      return;
    }
    // An empty list shows the label and disables the view command; otherwise the view command
    // becomes the left button.
    if (this.feedList.size() == 0)
    {
      this.emptyLabel.setText("没有任何动态信息");
      this.emptyLabel.setEnabled(true);
      this.leftCmd.setEnabled(false);
    }
    else
    {
      this.leftCmd.setEnabled(true);
      this.menuBar.setLeftButton(this.leftCmd);
    }
    boolean firstLayout = false;
    if (this.itemList.size() == 0) {
      firstLayout = true;
    }
    int count = this.feedList.size();
    if (firstLayout)
    {
      // find the first column count whose row no longer fits the screen width
      int columns;
      // Example at width 240: 3 columns need 5*4+72*3 = 236 pixels and 4 need 313, so the loop
      // breaks at 4 and itemsPerRow is 3.
      for (columns = 1; columns <= 999; columns++)
      {
        int rowWidth = this.marginX * (columns + 1);
        rowWidth += this.itemWidth * columns;
        if (rowWidth > getScreenWidth()) {
          break;
        }
      }
      this.itemsPerRow = (columns - 1);
      if (this.itemsPerRow <= 0) {
        this.itemsPerRow = 1;
      }
      this.currentRow = 0;
      
      // spread the remaining width evenly between the cells (12-bit fixed point)
      this.cellWidth = (getScreenWidth() - this.itemsPerRow * this.itemWidth << 12) / (this.itemsPerRow + 1);
      // Shifting up, dividing and shifting back gives the plain integer quotient. At width 240
      // with 3 columns it is (240-216)/4 = 6, which is above marginX, so cells start at x 6, 84
      // and 162.
      this.cellWidth >>= 12;
      if (this.cellWidth <= this.marginX) {
        this.cellWidth = this.marginX;
      }
    }
    if (this.itemsPerRow <= 0) {
      return;
    }
    int row = 0;
    for (int index = 0; index < count; index++)
    {
      // A new row starts every itemsPerRow items, and grid rows are added only on the first
      // layout. row is 1-based, so items go to row - 1.
      if ((this.itemsPerRow > 0) && (index % this.itemsPerRow == 0))
      {
        row++;
        if (firstLayout) {
          this.itemGrid.addRow();
        }
      }
      ImageItem existing = null;
      if ((index >= 0) && (index <= this.itemList.size() - 1)) {
        existing = (ImageItem)this.itemList.elementAt(index);
      }
      ImageItem item;
      if (existing == null)
      {
        // Ids run from 201 in index order, and onEvent maps them back to the photo index.
        item = new ImageItem(201 + index, this, 0, 3, this.itemWidth, this.itemHeight, true, false);
        item.setEnabled(true);
        item.setListener(this);
        this.itemList.addElement(item);
        
        this.itemGrid.addItemToRow(row - 1, (Widget)this.itemList.elementAt(index));
      }
      else
      {
        item = (ImageItem)this.itemList.elementAt(index);
      }
      PhotoRecord photo = (PhotoRecord)this.feedList.elementAt(index);
      String url = photo.thumbnail;
      if (url.indexOf("http://") < 0) {
        url = "";
      }
      if ((url.length() > 0) && (item.getImage() == null)) {
        loadItemImage(this, item, url, (byte)2, 22);
      }
    }
    if (firstLayout)
    {
      if ((this.itemList != null) && (this.itemList.size() > 0))
      {
        // Positions are set only on the first layout. The first row sits cellWidth from the top
        // and each later row is marginY + itemHeight lower, so at width 240 rows start at y 6, 83
        // and 160.
        int top = 0 + this.cellWidth;
        
        for (int index = 0; index < this.itemList.size(); index++)
        {
          int column = index % this.itemsPerRow;
          if ((column == 0) && (index != 0))
          {
            top += this.marginY;
            top += this.itemHeight;
          }
          ImageItem item = (ImageItem)this.itemList.elementAt(index);
          Rect bounds = item.getBounds();
          int left = this.cellWidth * (column + 1);
          left += this.itemWidth * column;
          bounds.setX(left);
          item.getBounds().setY(top);
        }
      }
      this.itemGrid.requestFocus();
      this.itemGrid.setEnabled(true);
    }
  }
  
  public final void onNetError(NetRequest request)
  {
    // Error type 3 is dropped silently. Request code 205 gets its own message, error type 1 a
    // timeout message, and all else a generic network error.
    if (3 == request.errorType) {
      return;
    }
    if (205 == request.requestCode)
    {
      showMessage(4, "评论失败!");
      return;
    }
    if (1 == request.errorType)
    {
      showMessage(4, "网络连接超时，请稍候重试！");
      return;
    }
    int statusCode = request.statusCode;
    showMessage(4, "网络连接出错，请稍候重试！");
  }
  
  public final int onNetResponse(NetRequest request)
  {
    if (22 == request.requestCode)
    {
      // A thumbnail response is decoded at the item's size minus 6 pixels, matching loadItemImage,
      // and set on the item carried as attachment.
      if ((request.url != null) && (request.url.length() > 0))
      {
        ByteImage byteImage = (ByteImage)request.client;
        byteImage.parse(request.data);
        if (!checkSessionError(request.client)) {
          return 0;
        }
        ImageItem item = (ImageItem)request.attachment;
        int width = item.getBounds().getWidth() - 6;
        int height = item.getBounds().getHeight() - 6;
        
        Image image = null;
        try
        {
          image = byteImage.createImage(request.url, width, height, true);
        }
        catch (Exception e) {}
        if ((image != null) && (item != null))
        {
          item.setImage(image);
          item.setEnabled(true);
        }
      }
    }
    else if ((802 == request.requestCode) && (request.url != null))
    {
      // The photo list response replaces feedList and re-runs layout only when ret is 1.
      PhotoListParser parser = (PhotoListParser)request.client;
      
      parser.parse(request.data);
      if (!checkSessionError(request.client)) {
        return 0;
      }
      if (1 == parser.getRet())
      {
        this.feedList = parser.parsePhotos();
        layoutItems();
      }
    }
    repaintScreen();
    return 0;
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
  }
  
  public final void onResult(int resultCode, int resultArg, Event event)
  {
    super.onResult(resultCode, resultArg, event);
    // Result 2 arrives when this screen is shown and when a screen it showed calls dismiss(2,
    // ...).
    if (2 == resultCode)
    {
      if (this.feedList != null) {
        // Once a list exists, this only re-runs layoutItems, which requests the thumbnails still
        // missing.
        layoutItems();
      } else if (this.loadingMode)
      {
        // reload when any cell is still missing its image
        int needLoad = 0;
        if ((this.itemList == null) || (this.itemList.size() == 0))
        {
          needLoad = 1;
        }
        else
        {
          for (int index = 0; index < this.itemList.size(); index++)
          {
            ImageItem item = (ImageItem)this.itemList.elementAt(index);
            
            if ((item == null) || (item.getImage() == null))
            {
              needLoad = 1;
              break;
            }
          }
        }
        if (needLoad != 0)
        {
          AppSettings settings = AppSettings.getInstance();
          
          NetRequest request = new NetRequest(this);
          request.requestCode = 802;
          String uid = settings.getUid();
          String verify = settings.getVerify();
          if (this.feedType == 0) {
            // 999 is passed to both URL builders.
            request.url = KaixinApi.getPhotoListUrl(uid, verify, 999, this.feedType, this.userName, "");
          } else {
            request.url = KaixinApi.getAlbumPhotosUrl(uid, verify, 999, -1, this.feedType, this.userName, "");
          }
          request.requestMethod = 0;
          request.client = new PhotoListParser();
          // The request is passed to showCancelPopup instead of being enqueued in this method.
          showCancelPopup(request, this.menuBar, "正在载入...");
        }
      }
    }
    repaintScreen();
  }
  
  public final void onEvent(Widget widget)
  {
    // All widget events are ignored while the cancel popup is enabled.
    if ((this.popupItem != null) && (this.popupItem.isEnabled())) {
      return;
    }
    // The base class handles id 5, the base right command, before the ids below.
    super.onEvent(widget);
    int id = widget.getId();
    switch (id)
    {
    case 122: 
      // The view command acts like the centre key on the selected cell.
      handleKey(-5);
      break;
    case 123: 
      // Back hands result 2 to the parent screen.
      dismiss(2, 0, null);
      break;
    default: 
      // Cell ids start at 201, so id - 201 is the photo's index in feedList.
      if ((id >= 201) && (id <= 201 + this.itemList.size())) {
        show(new ImageViewScreen(0, this.feedList, id - 201, this.userName, this.feedType));
      }
      break;
    }
  }
}
