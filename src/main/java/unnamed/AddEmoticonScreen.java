/*
 * Shows a grid of emoticons, lets the user pick one and hands the choice back to the screen that
 * opened it. The constructor builds the title bar and a command bar with select and cancel, then
 * createEmoticonContent splits the space between them into a grid area and a hint strip. The hint
 * strip is sized so that the grid holds only whole cells. Select wraps the grid's selected item
 * and dismisses the screen with it; cancel dismisses with no data.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class AddEmoticonScreen extends BaseScreen
{
  private TitleBar     titleBar     = null;
  private CommandAreaItem  addButton    = null;
  private CommandAreaItem  cancelButton = null;
  private TextLabel    hintLabel    = null;
  private FaceGrid emoticonGrid;
  private int      gridColumns;
  private int      gridRows;
  private int      gridX;
  private int      gridY;
  /**
   * Cells are 80 by 80 pixels; the constructor enlarges them to 120 on screens at least 480 pixels
   * wide.
   */
  private int cellWidth = 80;
  private int cellHeight = 80;
  
  public AddEmoticonScreen(int sourceId)
  {	  
	if (BaseScreen.getScreenWidth() >= 480)
	{
		cellWidth = 120;
		cellHeight = 120;
	}
    this.titleBar = new TitleBar(110, this, "/TitleBar.png");
    addItem(this.titleBar);
    String title = "添加表情";
    Font font = TextUtil.getNormalFont();
    int titleW = font.stringWidth(title);
    // Centres the title text horizontally inside the title bar.
    int x = (this.titleBar.getBounds().getWidth() - titleW) / 2;
    TextLabel titleLabel = 
      new TextLabel(112, this, x, 
      0, this.titleBar.getBounds().getWidth() - x, this.titleBar.getBounds().getHeight(), title, 16777215, 0);
    this.titleBar.addItem(titleLabel);
    this.menuBar = new CommandBar(200, this);
    addItem(this.menuBar);
    this.addButton = new CommandAreaItem(201, this, "选择");
    this.addButton.setCallback(this);
    this.cancelButton = new CommandAreaItem(202, this, "取消");
    this.cancelButton.setCallback(this);
    this.menuBar.setLeftButton(this.addButton);
    this.menuBar.setRightButton(this.cancelButton);
    initLeftCommand();
    BaseScreen.repaintScreen();
    createEmoticonContent(sourceId);
  }
  
  private void createEmoticonContent(int sourceId) {
    AddEmoticonScreen screen = this;
    // the hint bar takes at least 28 pixels plus whatever is left below the last full row of cells
    int availableHeight = screen.menuBar.getBounds().getY() - 28 - screen.titleBar.getBounds().getBottom();
    // Example with the title bar ending at 40, the menu bar starting at 400 and 80-pixel cells:
    // 332 pixels are available, giving 4 rows and 12 spare pixels, so the hint strip is 40 tall
    // and starts at 360.
    int rowCount = availableHeight / screen.cellHeight;
    int realContentHeight = 28 + (availableHeight - rowCount * screen.cellHeight );
    int hintY = screen.menuBar.getBounds().getY() - realContentHeight;
    
    Box hintBox = new Box(screen, 300, screen, 0, hintY , BaseScreen.getScreenWidth(), realContentHeight, 0xececec);
    screen.addItem(hintBox);
    int contentY = screen.titleBar.getBounds().getBottom();
    int contentH = hintBox.getBounds().getY() - contentY;
    // The panel spans from the title bar to the hint strip, so its height is always a whole number
    // of cells.
    Widget contentPanel = new Box(screen, 300, screen, 0, contentY, BaseScreen.getScreenWidth(), contentH, 16777215);
    screen.addItem(contentPanel);
    int iconWidth = this.cellWidth;
    int iconHeight = this.cellHeight;
    int contentHeight = contentPanel.getBounds().getHeight();
    int availableWidth  = BaseScreen.getScreenWidth();
    screen.gridColumns = availableWidth  / iconWidth;
    screen.gridRows = contentHeight / iconHeight;
    // Centres the grid horizontally: a 250-wide screen with 80-pixel cells gives 3 columns and a
    // 5-pixel left offset. The vertical offset comes out as zero because the panel height is
    // already a multiple of the cell height.
    int gridStartX = contentPanel.getBounds().getX() + (contentPanel.getBounds().getWidth() - iconWidth * screen.gridColumns ) / 2;
    int gridStartY = contentPanel.getBounds().getY() + (contentPanel.getBounds().getHeight() - iconHeight * screen.gridRows) / 2;
    screen.gridX = gridStartX;
    screen.gridY = gridStartY;
    screen.emoticonGrid = new FaceGrid(screen, 400, screen, gridStartX, gridStartY, screen.gridColumns * iconWidth , screen.gridRows * iconHeight, sourceId);
    screen.addItem(screen.emoticonGrid);
    screen.emoticonGrid.setEnabled(true);
    int hintBoxHeight = hintBox.getBounds().getHeight();
    int cellCount = screen.gridColumns * screen.gridRows;
    String hintString;
    // Grids of nine cells or fewer get the hint about jumping between areas with the number keys.
    // A grid that overflows also mentions paging with the 0 key.
    if (cellCount <= 9) {
      if (screen.emoticonGrid.hasOverflow()) {
      	hintString = "按数字键跳转区域，按0键翻页";
      }
      else
    	  hintString = "按数字键跳转区域";
    }
    else if (screen.emoticonGrid.hasOverflow()) {
    	hintString = "按0键翻页";
    } else {
    	hintString = "请选择添加的表情";
    }
    Font hintFont = TextUtil.getNormalFont();
    int hintTextWidth = hintFont.stringWidth(hintString);
    int hintTextX = (hintBox.getBounds().getWidth() - hintTextWidth) / 2;
    int hintTextHeight = TextUtil.getNormalFont().getHeight();
    // The hint text is measured and centred within the hint box, since it is added to that box as
    // a child.
    int hintTextY = (hintBoxHeight - hintTextHeight) / 2;
    screen.hintLabel = new TextLabel(310, screen, hintTextX, hintTextY, hintTextWidth, hintTextHeight, hintString, 6710886, 0);
    hintBox.addChild(screen.hintLabel);
    screen.hintLabel.setEnabled(true);
    BaseScreen.repaintScreen();
    
  }
  
  public final void onResult(int requestCode, int resultCode, Event event) {
	  super.onResult(requestCode, resultCode, event);
	  repaintScreen();
  }

  public final void onHide() {
	  
  }
  
  protected final void onRelease() {
	  
  }
  
  public final void onEvent(Widget widget) {
    super.onEvent(widget);
    switch (widget.getId()) {
    case 201:
      sendSelectedEmoticon();
      repaintScreen();
      break;
    case 202:
      // Cancel closes with result -1 and no data.
      dismiss(1, -1, null);
      repaintScreen();
      break;
    }
  }
  
  public final void sendSelectedEmoticon() {
    FaceItem selectedItem = this.emoticonGrid.getSelectedItem();
    ItemWrapper info = new ItemWrapper();
    info.item = selectedItem;
    // Result type 13 with the wrapped item is what DiaryEditScreen.onResult reads to append the
    // emoticon's text.
    dismiss(13, 0, info);
  }

  /**
   * Static accessors that expose this screen's cell size within the package.
   */
  static int getCellWidth(AddEmoticonScreen screen) {
    return screen.cellWidth;
  }

  static int getCellHeight(AddEmoticonScreen screen) {
    return screen.cellHeight;
  }
}
