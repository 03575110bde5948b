/*
 * Base for full-screen pages: each owns a root WidgetList, routes key and pointer input into it,
 * and keeps a parent link so the screens form a stack. Screens are swapped through the MainCanvas
 * pending screen. show links a child, makes it pending and sends it onResult(2), then hides this
 * screen. dismiss releases this screen and hands a result to its parent, or with result 3 unwinds
 * the chain to HomeScreen. The active flag, set by onResult and cleared by onHide, gates the
 * message and confirm popups and the session check, and confirmed results with index 21 to 23
 * drive exit and logout.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class BaseScreen
  implements Listener
{
  protected WidgetList rootList = null;
  protected CommandBar menuBar = null;
  private CommandAreaItem leftCommand = null;
  private CommandAreaItem rightCommand = null;
  /**
   * Widget hit by the last pointer press; drag and release events go to it and its ancestors. It
   * is reset at each press and cleared on release, and stays null when the press hits nothing.
   */
  private Widget pressedItem = null;
  private MessagePopup dialogItem = null;
  protected CancelPopup popupItem = null;
  /**
   * Screen that showed this one: set by show and cleared at the end of dismiss. While it is null,
   * dismiss refuses to close the screen.
   */
  protected BaseScreen parentScreen = null;
  /**
   * Shared by every screen. It is allocated only when the canvas is not double-buffered, and paint
   * draws directly when it is null.
   */
  protected static Image backBuffer = null;
  /**
   * Press position, used by handleDragEnd to decide whether the gesture moved.
   */
  private int pressX = 0;
  private int pressY = 0;
  /**
   * Position last forwarded to widgets during a drag; it starts at the press point.
   */
  private int dragX = 0;
  private int dragY = 0;
  /**
   * True from onResult until onHide; while false, message popups, dialogs and session checks do
   * nothing.
   */
  protected boolean active = false;
  private static Vector screenStack = null;
  protected boolean visible = false;
  
  public BaseScreen()
  {
    this.rootList = new WidgetList(this, 1, this);
    this.rootList.setEnabled(true);
    this.rootList.getBounds().setBounds(0, 0, getScreenWidth(), getScreenHeight());
    
    boolean doubleBuffered = false;
    MainCanvas canvas = MainCanvas.getInstance();
    if (canvas != null) {
      doubleBuffered = canvas.isDoubleBuffered();
    }
    // The buffer is created once, by the first screen built while the canvas is not
    // double-buffered, and later screens reuse it.
    if ((!doubleBuffered) && 
      (backBuffer == null)) {
      backBuffer = Image.createImage(getScreenWidth(), getScreenHeight());
    }
  }
  
  public final boolean isVisible()
  {
    return this.visible;
  }
  
  public final WidgetList getRootContainer()
  {
    return this.rootList;
  }
  
  public final void addItem(Widget widget)
  {
    this.rootList.addItem(widget);
  }
  
  private void removeItem(Widget widget)
  {
    if (this.rootList != null) {
      this.rootList.removeItem(widget);
    }
  }
  
  public final void initLeftCommand()
  {
    // Both command items start with empty text; updateCommands later decides which one sits in the
    // menu bar centre.
    this.leftCommand = new CommandAreaItem(4, this, "");
    this.leftCommand.setMode(1);
  }
  
  public final void initRightCommand()
  {
    this.rightCommand = new CommandAreaItem(5, this, "");
    this.rightCommand.setMode(2);
    // Id 5 is the id that onEvent answers by closing to the home screen and opening MessageCenter.
    this.rightCommand.setCallback(this);
  }
  
  /**
   * With no right command, the left one is always centred. Otherwise the centre button depends on
   * getUnreadTotal: above 0 the right command wins and the left is disabled.
   */
  public final void updateCommands()
  {
    // Returns before touching menuBar, which every branch below uses without a null check. A
    // screen that creates either command must therefore set menuBar before this runs.
    if ((this.rightCommand == null) && (this.leftCommand == null)) {
      return;
    }
    KXMidlet midlet = KXMidlet.getInstance();
    
    // Read once per call, so the command states only follow the count when updateCommands runs
    // again, as it does on every onResult.
    int unreadTotal = midlet.getUnreadTotal();
    if (this.rightCommand == null)
    {
      if ((this.leftCommand != null) && (!this.leftCommand.isEnabled())) {
        this.leftCommand.setEnabled(true);
      }
      this.menuBar.setCenterButton(this.leftCommand);
    }
    else if (unreadTotal > 0)
    {
      if ((this.leftCommand != null) && (this.leftCommand.isEnabled())) {
        this.leftCommand.setEnabled(false);
      }
      if (!this.rightCommand.isEnabled()) {
        this.rightCommand.setEnabled(true);
      }
      this.menuBar.setCenterButton(this.rightCommand);
    }
    else
    {
      if ((this.leftCommand != null) && (!this.leftCommand.isEnabled())) {
        this.leftCommand.setEnabled(true);
      }
      if (this.rightCommand.isEnabled()) {
        this.rightCommand.setEnabled(false);
      }
      this.menuBar.setCenterButton(this.leftCommand);
    }
    repaintScreen();
  }
  
  public final CommandAreaItem getLeftCommand()
  {
    return this.leftCommand;
  }
  
  public final CommandAreaItem getRightCommand()
  {
    return this.rightCommand;
  }
  
  public static int getScreenWidth()
  {
    // Falls back to 240 wide (320 high below) when MainCanvas has no instance.
    MainCanvas canvas = MainCanvas.getInstance();
    if (canvas != null) {
      return canvas.getWidth();
    }
    return 240;
  }
  
  public static int getScreenHeight()
  {
    MainCanvas canvas = MainCanvas.getInstance();
    if (canvas != null) {
      return canvas.getHeight();
    }
    return 320;
  }
  
  public static void repaintScreen()
  {
    MainCanvas canvas = MainCanvas.getInstance();
    if (canvas != null) {
      canvas.repaint();
    }
  }
  
  public final int getPressX()
  {
    return this.pressX;
  }
  
  public final int getDragX()
  {
    return this.dragX;
  }
  
  public final int getDragY()
  {
    return this.dragY;
  }
  
  public final void show(BaseScreen screen)
  {
    if (screen == null) {
      return;
    }
    MainCanvas canvas = MainCanvas.getInstance();
    // The parent link is set before the switch so the child can dismiss back. onResult(2) marks
    // the child active, and onHide then marks this screen inactive.
    screen.parentScreen = this;
    canvas.setPendingScreen(screen);
    canvas.repaint();
    screen.onResult(2, 0, null);
    onHide();
  }
  
  public final boolean dismiss(int resultCode, int resultArg, Event event)
  {
    HomeScreen homeScreen = HomeScreen.getInstance();
    // The home screen and a screen without a parent stay open; false tells the caller that nothing
    // happened.
    if ((this.parentScreen == null) || (homeScreen == this)) {
      return false;
    }
    onHide();
    // This nulls rootList, so a dismissed screen cannot be painted or shown again.
    releaseResources();
    if (3 == resultCode)
    {
      // close the whole chain back to the home screen
      if (this.parentScreen != null) {
        // Example: Home→A→B with B.dismiss(3). A is not home but has a parent, so A.dismiss(3)
        // runs, finds Home as its parent, makes Home pending and sends it onResult(1).
        if (homeScreen == this.parentScreen)
        {
          MainCanvas canvas = MainCanvas.getInstance();
          canvas.setPendingScreen(homeScreen);
          homeScreen.onResult(1, 0, null);
        }
        else if (this.parentScreen.parentScreen != null)
        {
          this.parentScreen.dismiss(3, 0, null);
        }
      }
    }
    else
    {
      // Any other code reaches the parent as a normal result. For example, dismiss(2) from a back
      // command arrives as onResult(2), the same code that show sends.
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setPendingScreen(this.parentScreen);
      canvas.repaint();
      this.parentScreen.onResult(resultCode, resultArg, event);
    }
    // Cleared last because both branches above still read it.
    this.parentScreen = null;
    
    Config.collectGarbage();
    return true;
  }
  
  public final void showCancelPopup(NetRequest request, CommandBar commandBar, String text)
  {
    // While an enabled cancel popup exists the call returns and the new request is not shown. A
    // disabled leftover is dismissed and removed before it is replaced.
    if (this.popupItem != null)
    {
      if (this.popupItem.isEnabled()) {
        return;
      }
      this.popupItem.dismiss();
      this.popupItem.setEnabled(false);
      removeItem(this.popupItem);
      this.popupItem = null;
    }
    this.popupItem = new CancelPopup(-1, this, request, commandBar, text);
    this.popupItem.setEnabled(true);
    addItem(this.popupItem);
  }
  
  public final void sendRequest(NetRequest request, String text, boolean flag)
  {
    show(new ConfirmPopup(this.rootList, text, request, true));
  }
  
  public static NetRequest loadItemImage(NetListener listener, ImageItem item, String url, byte requestMethod, int requestCode)
  {
    if (item != null)
    {
      // Tries ImageLoader first, at the item's size minus 6 pixels each way. On success the image
      // is set and null is returned, so a caller gets a request only when one was queued, with the
      // item as attachment and a ByteImage client.
      Image image = ImageLoader.loadImageFromBytes(url, null, item.getBounds().getWidth() - 6, item.getBounds().getHeight() - 6, false);
      if (image != null)
      {
        item.setImage(image);
        return null;
      }
    }
    NetRequest request = new NetRequest(listener);
    request.requestMethod = requestMethod;
    request.requestCode = requestCode;
    request.url = url;
    request.client = new ByteImage();
    request.attachment = item;
    RequestQueue.getInstance().enqueue(request);
    
    return request;
  }
  
  public final void showMessagePopup(int type, String text, CommandBar commandBar)
  {
    // Hidden screens show nothing, and an existing dialog is replaced rather than stacked.
    if (!this.active) {
      return;
    }
    if (this.dialogItem != null)
    {
      this.dialogItem.setEnabled(false);
      removeItem(this.dialogItem);
      this.dialogItem = null;
    }
    this.dialogItem = new MessagePopup(-1, this, commandBar, type, text);
    this.dialogItem.setEnabled(true);
    addItem(this.dialogItem);
    repaintScreen();
  }
  
  public final void showMessage(int type, String text)
  {
    if (!this.active) {
      return;
    }
    // The dialog is its own screen via show, so this screen stays inactive until the dialog
    // returns a result.
    show(new PopupDialog(this.rootList, type, text));
  }
  
  public final void showConfirm(TaggedResult result, int type, String text, String okText, String cancelText)
  {
    if (!this.active) {
      return;
    }
    show(new ConfirmDialog(this.rootList, result, type, text, okText, cancelText));
  }
  
  public final boolean checkSessionError(ApiResponse response)
  {
    // Returns false only after showing a popup for a session problem. True means the caller should
    // go on handling the response, which is also the answer when the screen is inactive or
    // response is null.
    if (!this.active) {
      return true;
    }
    if (response == null) {
      return true;
    }
    int ret = response.getRet();
    // -22 asks for a fresh login with a confirm tagged 23, which onResult handles like a logout;
    // 8100 shows the server's own error text.
    if (-22 == ret)
    {
      TaggedResult result = new TaggedResult();
      result.index = 23;
      showConfirm(result, 4, "你的登录信息已过期，为了安全起见，请重新登录一下开心网客户端。", "确定", null);
      
      return false;
    }
    if (8100 == ret)
    {
      showMessage(2, response.getError());
      return false;
    }
    return true;
  }
  
  protected final void close()
  {
    // Result 3 unwinds to the home screen, as traced in dismiss.
    dismiss(3, 0, null);
  }
  
  protected final void confirmLogout()
  {
    TaggedResult result = new TaggedResult();
    result.index = 22;
    showConfirm(result, 3, "你确认要注销登录吗？", "确定", "取消");
  }
  
  protected final void confirmExit()
  {
    TaggedResult result = new TaggedResult();
    result.index = 21;
    showConfirm(result, 3, "你确认要退出吗?", "确定", "取消");
  }
  
  public void repaintCanvas()
  {
    MainCanvas canvas = MainCanvas.getInstance();
    if (canvas != null) {
      canvas.repaint();
    }
  }
  
  public final void onSizeChanged(int width, int height)
  {
    // The old buffer is dropped and garbage collected before the new one is allocated, so two
    // full-screen images are never held at once.
    backBuffer = null;
    Config.collectGarbage();
    
    boolean doubleBuffered = false;
    MainCanvas canvas = MainCanvas.getInstance();
    if (canvas != null) {
      doubleBuffered = canvas.isDoubleBuffered();
    }
    if (!doubleBuffered) {
      backBuffer = Image.createImage(width, height);
    }
    if (this.rootList != null) {
      this.rootList.getBounds().setBounds(0, 0, width, height);
    }
    canvas = MainCanvas.getInstance();
    if (canvas != null) {
      canvas.repaint();
    }
  }
  
  public final void handleKey(int keyCode)
  {
    // digit keys 0-9
    if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))
    {
      int handled = 0;
      Widget widget;
      // Offers the digit 0–9 to the selected widget, then to each ancestor, until one consumes it.
      // The KEY_NUM constants are contiguous, so keyCode - KEY_NUM0 is the digit.
      for (widget = this.rootList.getSelected(); widget != null; widget = widget.getParent()) {
        if (widget.onDigitKey(keyCode - Canvas.KEY_NUM0))
        {
          handled = 1;
          break;
        }
      }
      // An unclaimed 5 activates the right command, but only while it is enabled.
      if ((handled == 0) && (Canvas.KEY_NUM5 == keyCode) && (this.rightCommand != null) && (this.rightCommand.isEnabled())) {
        this.rightCommand.activate();
      }
      return;
    }
    switch (keyCode)
    {
    // -1 to -4 map to selectUp, selectDown, selectPrevious and selectNext. Each walk climbs from
    // the selected widget through its parents, passing the child just left as previous, and stops
    // at the first widget that moves the selection.
    case -1: 
    {
      Widget previous = null;
      for (Widget widget = this.rootList.getSelected(); widget != null; widget = widget.getParent())
      {
        if (widget.selectUp(previous)) {
          return;
        }
        previous = widget;
      }
      break;
    }
    case -2: 
    {
      Widget previous = null;
      for (Widget widget = this.rootList.getSelected(); widget != null; widget = widget.getParent())
      {
        if (widget.selectDown(previous)) {
          return;
        }
        previous = widget;
      }
      break;
    }
    case -3: 
    {
      Widget previous = null;
      for (Widget widget = this.rootList.getSelected(); widget != null; widget = widget.getParent())
      {
        if (widget.selectPrevious(previous)) {
          return;
        }
        previous = widget;
      }
      break;
    }
    case -4: 
    {
      Widget previous = null;
      for (Widget widget = this.rootList.getSelected(); widget != null; widget = widget.getParent())
      {
        if (widget.selectNext(previous)) {
          return;
        }
        previous = widget;
      }
      break;
    }
    case -5: 
    {
      // The centre key goes to the selected widget first and reaches the menu bar only if that
      // widget does not consume it.
      Widget selected = this.rootList.getSelected();
      if (selected != null) {
        if (selected.onCenterKey()) {
          return;
        }
      }
      if (this.menuBar != null)
      {
        this.menuBar.onCenterKey();
        return;
      }
      break;
    }
    case -6: 
      // -6 and -7 go to the menu bar's left and right handlers.
      if (this.menuBar != null)
      {
        this.menuBar.onLeftKey();
        return;
      }
      break;
    case -7: 
      if (this.menuBar != null)
      {
        this.menuBar.onRightKey();
      }
      break;
    }
  }
  
  public final void handleKeyRelease(int keyCode)
  {
    switch (keyCode)
    {
    // A release of -1 to -4 runs the same move that handleKey runs for a press.
    case -1: 
    case -2: 
    case -3: 
    case -4: 
      handleKey(keyCode);
      return;
    }
  }
  
  public void handlePointerPressed(int x, int y)
  {
    this.pressedItem = null;
    Widget start = this.rootList.getSelected();
    if (start == null) {
      start = this.rootList;
    }
    // Hit testing starts at the selected widget (or the root) and climbs through parents; the
    // first pickAt that finds a widget wins.
    for (Widget widget = start; widget != null; widget = widget.getParent())
    {
      this.pressedItem = widget.pickAt(x, y);
      if (this.pressedItem != null)
      {
        if (this.pressedItem.requestFocus()) {
          repaintScreen();
        }
        // Both the drag origin and the press origin start at this point.
        this.dragX = x;
        this.pressX = x;
        this.dragY = y;
        this.pressY = y;
        return;
      }
    }
  }
  
  public final void handleDrag(int x, int y)
  {
    // only forward moves of at least 10 pixels
    if ((this.pressedItem != null) && ((x - this.dragX >= 10) || (x - this.dragX <= -10) || (y - this.dragY >= 10) || (y - this.dragY <= -10)))
    {
      // Example: with the last point at (100,100), a move to (105,112) gives dy 12, so the widgets
      // get it and the origin becomes (105,112). A move to (104,108) is ignored.
      for (Widget widget = this.pressedItem; widget != null; widget = widget.getParent()) {
        if (widget.onPointer(x, y)) {
          break;
        }
      }
      this.dragX = x;
      this.dragY = y;
    }
  }
  
  public final void handleDragEnd(int x, int y)
  {
    if (this.pressedItem == null) {
      return;
    }
    // less than 20 pixels from the press position counts as not moved
    boolean moved = true;
    // Example: press at (50,50) and release at (69,31) keeps both offsets within ±19, so moved is
    // false. A release at (69,30) gives dy -20, so moved is true.
    if ((x - this.pressX < 20) && (x - this.pressX > -20) && (y - this.pressY < 20) && (y - this.pressY > -20)) {
      moved = false;
    }
    for (Widget widget = this.pressedItem; widget != null; widget = widget.getParent()) {
      // The release goes to the pressed widget, then to its ancestors, until one handles it; only
      // x is passed along with moved.
      if (widget.onPointerRelease(moved, x)) {
        break;
      }
    }
    this.pressedItem = null;
  }
  
  public void paint(Graphics graphics)
  {
    if (this.rootList != null)
    {
      // With a back buffer the root is drawn off-screen and copied in one drawImage; without one
      // it is drawn straight onto the canvas graphics.
      if (backBuffer != null)
      {
        this.rootList.paint(backBuffer.getGraphics(), 0, 0, 0, 0, getScreenWidth(), getScreenHeight(), false, true);
        
        graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        this.rootList.paint(graphics, 0, 0, 0, 0, getScreenWidth(), getScreenHeight(), false, true);
      }
    }
  }
  
  public void releaseResources()
  {
    // onRelease runs first, while rootList and the popups are still set.
    onRelease();
    if (this.rootList != null)
    {
      this.rootList.release();
      this.rootList = null;
    }
    this.pressedItem = null;
    if (this.dialogItem != null)
    {
      this.dialogItem.release();
      this.dialogItem = null;
    }
    if (this.popupItem != null)
    {
      this.popupItem.release();
      this.popupItem = null;
    }
  }
  
  public void onEvent(Widget widget)
  {
    switch (widget.getId())
    {
    // Id 5 is the right command from initRightCommand: it unwinds this chain to the home screen,
    // then opens MessageCenter from there.
    case 5: 
      dismiss(3, 0, null);
      
      HomeScreen homeScreen = HomeScreen.getInstance();
      homeScreen.show(new MessageCenter());
      break;
    }
  }
  
  public void onItemFocus(Widget widget) {}
  
  public void onItemBlur(Widget widget) {}
  
  public void onResult(int resultCode, int resultArg, Event event)
  {
    // Every result refreshes the commands and reactivates the screen before the confirm outcomes
    // below are checked.
    updateCommands();
    
    this.active = true;
    // The event is cast to TaggedResult only for resultCode 21 with resultArg 1. Its index matches
    // the tag set by confirmExit (21), confirmLogout (22) or checkSessionError (23).
    if ((21 == resultCode) && (1 == resultArg))
    {
      TaggedResult result = (TaggedResult)event;
      if (result == null) {
        return;
      }
      if (21 == result.index)
      {
        // exit: log out on the server, then close the MIDlet
        try
        {
          RequestQueue queue = RequestQueue.getInstance();
          // Pending requests are cancelled before the logout request (code 13, with no listener)
          // is queued.
          queue.cancelAll();
          AppSettings settings = AppSettings.getInstance();
          NetRequest request = new NetRequest(null);
          request.requestCode = 13;
          request.url = KaixinApi.getLogoutUrl(settings.getUid(), settings.getVerify());
          
          request.requestMethod = 0;
          request.client = new ApiResponse();
          queue.enqueue(request);
          try
          {
            // Waits one second after queueing the request before destroying the MIDlet.
            Thread.sleep(1000L);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          KXMidlet midlet = KXMidlet.getInstance();
          if (midlet == null) {
            return;
          }
          try
          {
            midlet.destroyApp(false);
          }
          catch (MIDletStateChangeException e)
          {
            e.printStackTrace();
          }
          midlet.notifyDestroyed();
        }
        catch (Exception e)
        {
          // Any failure on this path still ends the MIDlet.
          if (KXMidlet.getInstance() != null) {
            KXMidlet.getInstance().notifyDestroyed();
          }
        }
      }
      else if ((22 == result.index) || (23 == result.index))
      {
        // logout or expired session: log out and return to the login screen
        RequestQueue queue = RequestQueue.getInstance();
        queue.cancelAll();
        AppSettings settings = AppSettings.getInstance();
        NetRequest request = new NetRequest(null);
        request.requestCode = 13;
        request.url = KaixinApi.getLogoutUrl(settings.getUid(), settings.getVerify());
        
        request.requestMethod = 0;
        request.client = new ApiResponse();
        queue.enqueue(request);
        
        // The session is cleared before the news feed refresh and before the chain closes to the
        // home screen.
        settings.clearSession();
        
        NewsFeedScreen newsFeedScreen = NewsFeedScreen.getInstance();
        
        newsFeedScreen.refreshAllLists();
        
        dismiss(3, 0, null);
        
        MainCanvas canvas = MainCanvas.getInstance();
        LoginScreen loginScreen = LoginScreen.getInstance();
        // True only for an explicit logout (22), not for an expired session (23).
        loginScreen.setLoginFocus(22 == result.index);
        loginScreen.onResult(1, 0, null);
        canvas.setPendingScreen(loginScreen);
        canvas.repaint();
        
        KXMidlet midlet = KXMidlet.getInstance();
        
        // All nine counters are reset to zero.
        midlet.updateCounts(0, 0, 0, 0, 0, 0, 0, 0, 0);
        
        AppSettings.getInstance().saveWithRetry();
        AppSettings.getInstance().saveWithRetry();
      }
    }
  }
  
  public void onHide()
  {
    // Popups and session checks stay off until the next onResult.
    this.active = false;
  }
  
  /**
   * Hook run by releaseResources before the widgets are released; it is empty here.
   */
  protected void onRelease() {}
}
