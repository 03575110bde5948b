/*
 * Shows two tabs of reposts, from friends and popular, each in its own scroll list that fills on
 * first view or on refresh. loadRepostList builds a paged request for the selected tab.
 * onNetResponse parses it into a DiaryListModel, turns each entry into an expandable row, and
 * appends a "more" cell while items remain. Avatar images arrive through separate responses with
 * code 22. The options menu, the soft keys and each selected row's operator buttons all report
 * through onEvent by widget id.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RepostScreen extends BaseScreen
  implements ContentListener, NetListener, ActionListener
{
  /**
   * The soft keys are options and back normally, and switch to select and cancel while the menu or
   * a row's operator buttons are open.
   */
  private CommandAreaItem optionsButton = null;
  private CommandAreaItem backButton = null;
  private CommandAreaItem selectButton = null;
  private CommandAreaItem cancelButton = null;
  private RowList menu = null;
  private MenuItem refreshItem = null;
  private MenuItem mainMenuItem = null;
  private MenuItem logoutItem = null;
  private MenuItem exitItem = null;
  private AlbumCell friendsMoreButton = null;
  private AlbumCell hotMoreButton = null;
  private TextLabel emptyLabel = null;
  private ScrollList friendsList = null;
  private ScrollList hotList = null;
  private Renderer friendsTab = null;
  private Renderer hotTab = null;
  private TabBar tabPane = null;
  /**
   * The maximum height of each row's message board, set in the constructor.
   */
  private int contentHeight = 0;
  /**
   * The number of rows already in the current tab's list. It gives the start of the next page and
   * the index of the first new row to focus.
   */
  private int offset = 0;
  /**
   * The list request sent last; it is cancelled when a newer one is issued or the tab changes.
   */
  private NetRequest pendingTask = null;
  /**
   * The row whose operator buttons are showing; onSelected sets it and the 162 to 164 handlers act
   * on it.
   */
  private PagedListPanel selectedItem = null;

  public RepostScreen()
  {
    this.menuBar = new CommandBar(121, this);
    addItem(this.menuBar);
    this.menuBar.setEnabled(true);
    this.optionsButton = new CommandAreaItem(122, this, "选项");
    this.optionsButton.setCallback(this);
    this.backButton = new CommandAreaItem(123, this, "返回");
    this.backButton.setCallback(this);
    this.selectButton = new CommandAreaItem(124, this, "选择");
    this.selectButton.setCallback(this);
    this.cancelButton = new CommandAreaItem(125, this, "取消");
    this.cancelButton.setCallback(this);
    this.menuBar.setLeftButton(this.optionsButton);
    this.optionsButton.setEnabled(true);
    this.menuBar.setRightButton(this.backButton);
    this.backButton.setEnabled(true);
    initLeftCommand();
    initRightCommand();
    // The tab pane covers the screen above the menu bar, and both lists sit below its tab strip.
    this.tabPane = new TabBar(111, this, 0, 0, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight() - this.menuBar.getBounds().getHeight(), null);
    addItem(this.tabPane);
    this.tabPane.setListener(this);
    this.friendsList = new ScrollList(112, this, 0, this.tabPane.getBarHeight(), this.tabPane.getBounds().getWidth(), this.tabPane.getBounds().getHeight() - this.tabPane.getBarHeight());
    this.friendsList.setVisible(true);
    this.friendsList.setListener(this);
    this.friendsTab = new Renderer(null, this.friendsList, "好友的转帖");
    this.tabPane.addItem(this.friendsTab);
    this.hotList = new ScrollList(113, this, 0, this.tabPane.getBarHeight(), this.tabPane.getBounds().getWidth(), this.tabPane.getBounds().getHeight() - this.tabPane.getBarHeight());
    this.hotList.setVisible(true);
    this.hotList.setListener(this);
    this.hotTab = new Renderer(null, this.hotList, "热门转帖");
    this.tabPane.addItem(this.hotTab);
    // Tab index 0 makes the friends list current; loadRepostList reads this index to choose the
    // endpoint.
    this.tabPane.selectItem(0);
    // A centered message, 30 px tall, that stays disabled until a load returns no rows.
    this.emptyLabel = new TextLabel(120, this, 0, (BaseScreen.getScreenHeight() >> 1) - 15, BaseScreen.getScreenWidth(), 30, "最近没有转帖！", 10066329, 1);
    addItem(this.emptyLabel);
    this.emptyLabel.setEnabled(false);
    // For example, screen height 320, tab bar 30 and menu bar 30 give 229.
    this.contentHeight = (BaseScreen.getScreenHeight() - this.tabPane.getBarHeight() - this.menuBar.getBounds().getHeight() - 31);
    BaseScreen.repaintScreen();
  }

  /**
   * Builds and sends the list request for the selected tab: from offset 0 when more is false
   * (refresh or first load), from the current offset when it is true ("more" button).
   */
  private void loadRepostList(boolean more)
  {
    if (!more)
      this.offset = 0;
    AppSettings settings = AppSettings.getInstance();
    String uid = settings.getUid();
    String verify = settings.getVerify();
    NetRequest task = new NetRequest(this);
    // The tab picks the request code and endpoint; any other index leaves the task with neither
    // set.
    switch (this.tabPane.getSelectedIndex())
    {
    default:
      break;
    case 0:
    {
      // friends' reposts
      task.requestCode = 1100;
      task.client = new DiaryListModel();
      int start = this.offset;
      // For example, a first load sends start 0 and num 20; after 20 rows it sends start 20 and
      // num 40.
      int num = this.offset + 20;
      String url;
      // Without a uid and verify token the url stays null, yet the request is still queued.
      if ((uid != null) && (verify != null) && (uid.length() > 0) && (verify.length() > 0))
      {
        StringBuffer buffer = new StringBuffer("http://ksa2.kaixin001.com").append("/repaste/friend.php?");
        buffer.append("uid=").append(uid);
        buffer.append("&verify=").append(verify);
        // offset is 0 or an item count, so both parameters are always appended.
        if (start >= 0)
          buffer.append("&start=").append(start);
        if (num >= 0)
          buffer.append("&num=").append(num);
        buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
        url = buffer.toString();
      }
      else
      {
        url = null;
      }
      task.url = url;
      break;
    }
    case 1:
    {
      // hot reposts
      task.requestCode = 1102;
      task.client = new DiaryListModel();
      int start = this.offset;
      int num = this.offset + 20;
      String url;
      if ((uid != null) && (verify != null) && (uid.length() > 0) && (verify.length() > 0))
      {
        StringBuffer buffer = new StringBuffer("http://ksa2.kaixin001.com").append("/repaste/hot.php?");
        buffer.append("uid=").append(uid);
        buffer.append("&verify=").append(verify);
        if (start >= 0)
          buffer.append("&start=").append(start);
        if (num >= 0)
          buffer.append("&num=").append(num);
        buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
        url = buffer.toString();
      }
      else
      {
        url = null;
      }
      task.url = url;
      break;
    }
    }
    task.requestMethod = 0;
    // The previous list request is cancelled before the new one takes its place in pendingTask.
    if (this.pendingTask != null) {
      RequestQueue.getInstance().cancel(this.pendingTask);
      BaseScreen.repaintScreen();
    }
    this.pendingTask = task;
    showCancelPopup(task, this.menuBar, "正在载入...");
  }

  /**
   * Replaces the tab's "查看更多" cell with a fresh one at the end of its list. The cell's button has
   * id 141, which onEvent turns into a next-page load.
   */
  private void updateMoreButton(int tab)
  {
    switch (tab)
    {
    default:
      break;
    case 0:
      if (this.friendsMoreButton != null)
      {
        this.friendsList.removeItem(this.friendsList.indexOf(this.friendsMoreButton), false);
        this.friendsMoreButton = null;
      }
      this.friendsMoreButton = new AlbumCell(143, this, this.friendsList.getBounds().getWidth(), false);
      this.friendsMoreButton.setEnabled(true);
      Button button = new Button(141, this, 9, 9, this.friendsList.getBounds().getWidth() - 18, "查看更多", 0, 2);
      button.setEnabled(true);
      button.setListener(this);
      this.friendsMoreButton.addItem(button);
      this.friendsList.appendItem(this.friendsMoreButton);
      // The cell adds 9 px above and below the button. For example, a 30 px button makes a 48 px
      // cell.
      this.friendsMoreButton.getBounds().setHeight(button.getBounds().getHeight() + 18);
      break;
    case 1:
      if (this.hotMoreButton != null)
      {
        this.hotList.removeItem(this.hotList.indexOf(this.hotMoreButton), false);
        this.hotMoreButton = null;
      }
      this.hotMoreButton = new AlbumCell(143, this, this.hotList.getBounds().getWidth(), false);
      this.hotMoreButton.setEnabled(true);
      Button buttonMore = new Button(141, this, 9, 9, this.hotList.getBounds().getWidth() - 18, "查看更多", 0, 2);
      buttonMore.setEnabled(true);
      buttonMore.setListener(this);
      this.hotMoreButton.addItem(buttonMore);
      this.hotList.appendItem(this.hotMoreButton);
      this.hotMoreButton.getBounds().setHeight(buttonMore.getBounds().getHeight() + 18);
    }
  }

  /**
   * Dispatches clicks by widget id: menu and soft keys (122 to 125), menu items (133 to 136),
   * "more" (141, 142) and row operators (162 to 164).
   */
  public final void onEvent(Widget item)
  {
    super.onEvent(item);
    switch (item.getId())
    {
    case 122:
      // The menu is built on the first open only and is placed just above the menu bar; later
      // opens re-enable it.
      if (this.menu == null)
      {
        this.menu = new RowList(131, this, false);
        this.addItem(this.menu);
        this.refreshItem = new MenuItem(133, this, "1.刷新", 1);
        this.menu.addRow(this.refreshItem);
        this.refreshItem.setListener(this);
        this.mainMenuItem = new MenuItem(134, this, "2.返回主菜单", 2);
        this.menu.addRow(this.mainMenuItem);
        this.mainMenuItem.setListener(this);
        this.logoutItem = new MenuItem(135, this, "3.注销登录", 3);
        this.menu.addRow(this.logoutItem);
        this.logoutItem.setListener(this);
        this.exitItem = new MenuItem(136, this, "4.退出", 4);
        this.menu.addRow(this.exitItem);
        this.exitItem.setListener(this);
        this.menu.placeAt(0, BaseScreen.getScreenHeight() - this.menuBar.getBounds().getHeight() - this.menu.getBounds().getHeight());
      }
      if (!this.menu.isEnabled())
        this.menu.setEnabled(true);
      this.optionsButton.setEnabled(false);
      this.backButton.setEnabled(false);
      this.menuBar.setLeftButton(this.selectButton);
      this.selectButton.setEnabled(true);
      this.menuBar.setRightButton(this.cancelButton);
      this.cancelButton.setEnabled(true);
      BaseScreen.repaintScreen();
      break;
    case 124:
      // Select is forwarded as key code -5, so it acts on whatever currently has focus.
      handleKey(-5);
      break;
    case 123:
      dismiss(1, 0, null);
      break;
    case 125:
      // Cancel closes the menu if open and puts back the options and back keys.
      if ((this.menu != null) && (this.menu.isEnabled()))
        this.menu.setEnabled(false);
      this.selectButton.setEnabled(false);
      this.cancelButton.setEnabled(false);
      this.menuBar.setLeftButton(this.optionsButton);
      this.optionsButton.setEnabled(true);
      this.menuBar.setRightButton(this.backButton);
      this.backButton.setEnabled(true);
      BaseScreen.repaintScreen();
      break;
    case 133:
      // Refresh reloads the current tab from offset 0, while "more" continues from the current
      // offset.
      loadRepostList(false);
      break;
    case 141:
    case 142:
      loadRepostList(true);
      break;
    case 134:
      close();
      break;
    case 135:
      BaseScreen.repaintScreen();
      confirmLogout();
      break;
    case 136:
      BaseScreen.repaintScreen();
      confirmExit();
      break;
    // 162-164 are the operator buttons of the selected row
    case 162:
      if (this.selectedItem != null)
        this.selectedItem.collapse();
      break;
    case 163:
      if (this.selectedItem == null)
        break;
      AppSettings settings = AppSettings.getInstance();
      // Opens the repost's detail page from the friend uid, the wap verify token and the repost
      // id. If that throws, a message is shown, and the row collapses either way.
      ProfileData repost = (ProfileData)this.selectedItem.getTag();
      String repostId = repost.id;
      try
      {
        String url = KaixinApi.getRepasteDetailWapUrl(repost.friendUid, settings.getWapVerify(), repostId);
        KXMidlet.getInstance().platformRequest(url);
      }
      catch (Exception e)
      {
        showMessage(4, "链接打开失败");
      }
      this.selectedItem.collapse();
      break;
    case 164:
      if (this.selectedItem != null)
      {
        ProfileData data;
        // The home page opens only if the row has a tag, but the row collapses regardless.
        if ((data = (ProfileData)this.selectedItem.getTag()) != null)
          show(new HomePage(data.friendUid, data.friendName));
        this.selectedItem.collapse();
      }
      break;
    }
  }

  public final void onResult(int id, int result, Event data)
  {
    super.onResult(id, result, data);
    // A result with id 2 reloads the current tab from the start; every result repaints.
    if (2 == id)
    {
      loadRepostList(false);
    }
    BaseScreen.repaintScreen();
  }

  public final void onHide()
  {
  }

  protected final void onRelease()
  {
  }

  public final void onItemActivated(ScrollList list, AlbumCell item)
  {
    // Activation is ignored while a popup is showing, and for null items and the "more" cells; any
    // other item is expanded as a PagedListPanel.
    if ((this.popupItem != null) && (this.popupItem.isEnabled()))
      return;
    if (item == null) {
      return;
    }
    if ((item == this.friendsMoreButton) || (item == this.hotMoreButton)) {
      return;
    }
    PagedListPanel cell = (PagedListPanel)item;
    cell.expand();
  }

  public final void onStart()
  {
  }

  public final void onSelected(AlbumCell item)
  {
    // The row is stored even when its tag or summary is missing. In that case the soft keys and
    // operator buttons are left unchanged.
    this.selectedItem = ((PagedListPanel)item);
    ProfileData data = (ProfileData)this.selectedItem.getTag();
    MessageBoard summary = this.selectedItem.getSummary();
    if ((data == null) || (summary == null))
      return;
    this.optionsButton.setEnabled(false);
    this.backButton.setEnabled(false);
    this.menuBar.setLeftButton(this.selectButton);
    this.selectButton.setEnabled(true);
    this.menuBar.setRightButton(this.cancelButton);
    this.cancelButton.setEnabled(true);
    // These ids match the 162 to 164 cases in onEvent.
    this.selectedItem.addOperatorButton(162, "收起", this);
    this.selectedItem.addOperatorButton(163, "查看转帖", this);
    this.selectedItem.addOperatorButton(164, "查看" + data.friendName + "的首页", this);
  }

  public final void onStop()
  {
  }

  public final void onNetError(NetRequest request)
  {
  }

  public final int onNetResponse(NetRequest request)
  {
    // Responses without a client or data are dropped. Parsing happens before checkSessionError,
    // which receives the parsed client.
    if ((request == null) || (request.client == null) || (request.data == null))
      return 0;
    request.client.parse(request.data);
    if (!checkSessionError(request.client))
      return 0;
    switch (request.requestCode)
    {
    case 22:
      // avatar image of a row
      ImageItem image = (ImageItem)request.attachment;
      // The avatar is scaled to the image cell minus 6 px in each dimension. For example, a 42 x
      // 42 cell gives 36 x 36.
      int width = image.getBounds().getWidth() - 6;
      int height = image.getBounds().getHeight() - 6;
      ByteImage byteImage = (ByteImage)request.client;
      Image scaled = byteImage.createImage(request.url, width, height, true);
      if ((scaled == null) || (image == null)) break;
      image.setImage(scaled);
      BaseScreen.repaintScreen();
      break;
    case 1100:
    case 1102:
      DiaryListModel model = (DiaryListModel)request.client;
      int ret = model.getRet();
      // A ret of 1 means success; any other value shows the failure message.
      if (ret == 1)
      {
        model.loadItems();
        Vector reposts = model.getItems();
        int total = model.getTotal();
        ScrollList list = null;
        switch (request.requestCode)
        {
        case 1100:
        case 1101:
          list = this.friendsList;
          break;
        case 1102:
        case 1103:
          list = this.hotList;
          break;
        }
        // The old "more" cell is taken out before the list is reset and refilled, and it is
        // re-added only if more rows remain.
        if (list == this.friendsList)
        {
          if (this.friendsMoreButton != null)
          {
            this.friendsList.removeItem(this.friendsList.indexOf(this.friendsMoreButton), false);
            this.friendsMoreButton = null;
          }
        }
        else if ((list == this.hotList) && 
          (this.hotMoreButton != null))
        {
          this.hotList.removeItem(this.hotList.indexOf(this.hotMoreButton), false);
          this.hotMoreButton = null;
        }
        list.reset();
        if ((list != null) && (reposts != null) && (reposts.size() > 0))
        {
          for (int i = 0; i < reposts.size(); i++)
          {
            ProfileData repost = (ProfileData)reposts.elementAt(i);
            // Row ids start at 162 and count up with the entry index.
            PagedListPanel row = new PagedListPanel(i + 162, this, list.getBounds().getWidth(), true);
            row.setTag(repost);
            int textX = 7;
            AppSettings settings = AppSettings.getInstance();
            // Avatars are added only when isOptionSound returns true. Text then starts 7 px right
            // of the 42 px avatar at x 7, that is at 56. For example, a 240 px row leaves 176 px
            // of text width, compared with 225 px at x 7 without an avatar.
            if (settings.isOptionSound())
            {
              ImageItem avatar = new ImageItem(-1, this, 7, 8, 42, 42, true, false);
              row.setHeader(avatar);
              textX = avatar.getBounds().getRight() + 7;
              // The image is requested only for a non-empty logo, under request code 22, which the
              // avatar branch above handles.
              if (repost.logo.length() > 0)
                BaseScreen.loadItemImage(this, avatar, repost.logo, (byte)2, 22);
            }
            int textWidth = row.getBounds().getWidth() - textX - 8;
            MessageBoard board = new MessageBoard(-1, this, textX, 6, textWidth, this.contentHeight);
            board.setPadding(8);
            board.setGap(0);
            board.addHeader(repost.friendName, 0);
            board.addLine(repost.title, 1);
            board.addHint(repost.time, 2);
            board.relayout();
            row.setSummary(board);
            list.appendItem(row);
          }
        }
        PagedListPanel firstRow;
        // Focuses the row at the old offset, which is the first row of the new page. For example,
        // after a "more" load from 20 it is the 21st row, and after a refresh it is the first.
        if ((firstRow = (PagedListPanel)list.getItem(this.offset)) != null)
        {
          firstRow.requestFocus();
          firstRow.scrollIntoView();
        }
        this.offset = list.getItemCount();
        // With no rows the empty message appears. Otherwise a "more" cell is added when the list
        // is short of the total and holds at least 20 rows. For example, a total of 53 with 20
        // rows adds it, while 12 rows of 12 does not.
        if ((list != null) && (list.getItemCount() <= 0))
        {
          this.emptyLabel.setEnabled(true);
        }
        else if ((list.getItemCount() < total) && (this.offset >= 20))
        {
          if (list == this.friendsList)
            this.updateMoreButton(0);
          else if (list == this.hotList)
            this.updateMoreButton(1);
        }
        BaseScreen.repaintScreen();
      }
      else
      {
        showMessage(4, "获取数据失败!");
      }
      break;
    case 1101:
    case 1103:
      ret = ((DiaryListModel)request.client).getRet();
      if (ret != 1) {
        showMessage(4, "获取数据失败!");
      }
    }
    // Every path returns 0.
    return 0;
  }

  public final void onTabSelected(TabBar tabBar, Renderer tab)
  {
    // Switching tabs hides the empty message and cancels any pending load. A tab is loaded only
    // while its list is empty, so rows already loaded are kept.
    if (this.emptyLabel != null)
    {
      this.emptyLabel.setEnabled(false);
      BaseScreen.repaintScreen();
    }
    if (this.pendingTask != null)
    {
      RequestQueue.getInstance().cancel(this.pendingTask);
      this.pendingTask = null;
      BaseScreen.repaintScreen();
    }
    if (tab == this.friendsTab)
    {
      if (this.friendsList.getItemCount() <= 0)
        loadRepostList(false);
    }
    else if (tab == this.hotTab)
    {
      if (this.hotList.getItemCount() <= 0)
        loadRepostList(false);
    }
  }
}
