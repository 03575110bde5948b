/*
 * Builds a fixed information screen: a title bar with a caption, a command bar whose right button
 * goes back, and a scroll list filling the space between them. The list holds nine full-width
 * cells that alternate a bold heading label with a message board of indented body text. This
 * screen is passed as parent to every widget and as callback to the back item, so pressing it
 * reaches onEvent, which dismisses the screen; onResult repaints after a result is handled.
 */
package unnamed;

public final class AboutScreen extends BaseScreen
{
	public AboutScreen()
    {
        // The title bar is built first because the caption is sized from its bounds and the list's
        // top and height are computed from it.
        TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
        addItem(titleBar);

        TextLabel title = new TextLabel(112, this, 9, 0, titleBar.getBounds().getWidth(), titleBar.getBounds().getHeight(), "关于", 16777215, 0);
        title.setEnabled(true);
        titleBar.addItem(title);

        // menuBar is an inherited field; it must exist before the list is built, because the list
        // height subtracts its height.
        menuBar = new CommandBar(121, this);
        menuBar.setEnabled(true);
        addItem(menuBar);

        // Id 122 is the one value onEvent matches to close the screen.
        CommandAreaItem backItem = new CommandAreaItem(122, this, "返回");
        backItem.setCallback(this);
        menuBar.setRightButton(backItem);
        
        initLeftCommand();
        initRightCommand();

        int listY = titleBar.getBounds().getBottom();
        // The list takes what the two bars leave, starting at the title bar's bottom: a 320-pixel
        // screen with 30-pixel bars gives 320 - 30 - 30 = 260 pixels.
        int listHeight = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
        ScrollList scrollList = new ScrollList(201, this, 0, listY, BaseScreen.getScreenWidth(), listHeight);
        // The scroll step is set to the line height of the normal font, the font the body text
        // uses.
        scrollList.setFixedStep(TextUtil.getNormalFont().getHeight());
        addItem(scrollList);

        // Cells use id -1, which onEvent never matches, so they take part in no command handling;
        // heading cells hold a single label switched to the bold font.
        AlbumCell cell1 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        TextLabel tip1_1 = new TextLabel(-1, this, 0, 0, cell1.getBounds().getWidth(), 25, "版本声明", 0x333333, 1);
        tip1_1.setFont(TextUtil.getBoldFont());
        cell1.addItem(tip1_1);
        scrollList.appendItem(cell1);
        
        AlbumCell cell2 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        TextLabel tip2_1 = new TextLabel(-1, this, 6, 0, cell2.getBounds().getWidth(), 25, "版本：", 0x000000, 0);
        tip2_1.setFont(TextUtil.getBoldFont());
        cell2.addItem(tip2_1);
        scrollList.appendItem(cell2);
        
        AlbumCell cell3 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        // Each message board starts as tall as the whole list; its text gets a leading two-space
        // indent.
        MessageBoard tipText3 = new MessageBoard(-1, this, 0, 0, cell3.getBounds().getWidth(), scrollList.getBounds().getHeight());
        tipText3.addStyledText("  示例社区Kjava客户端1.2.0正式版", 0, TextUtil.getNormalFont(), 0);
        // The width is passed to setWidth, matching how ContentListPanel lays out its text views.
        tipText3.setWidth(tipText3.getBounds().getWidth());
        cell3.addItem(tipText3);
        scrollList.appendItem(cell3);
        
        AlbumCell cell4 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        TextLabel tip4_1 = new TextLabel(-1, this, 6, 0, cell4.getBounds().getWidth(), 25, "版权所有：", 0x333333, 0);
        tip4_1.setFont(TextUtil.getBoldFont());
        cell4.addItem(tip4_1);
        scrollList.appendItem(cell4);
        
        AlbumCell cell5 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        MessageBoard tipText5 = new MessageBoard(-1, this, 0, 0, cell5.getBounds().getWidth(), scrollList.getBounds().getHeight());
        tipText5.addStyledText("  示例软件工作室", 0, TextUtil.getNormalFont(), 0);
        tipText5.setWidth(tipText5.getBounds().getWidth());
        cell5.addItem(tipText5);
        scrollList.appendItem(cell5);
        
        AlbumCell cell6 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        TextLabel tip6_1 = new TextLabel(-1, this, 6, 0, cell6.getBounds().getWidth(), 25, "客服热线: ", 0x333333, 0);
        tip6_1.setFont(TextUtil.getBoldFont());
        cell6.addItem(tip6_1);
        scrollList.appendItem(cell6);
        
        AlbumCell cell7 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        MessageBoard tipText7 = new MessageBoard(-1, this, 0, 0, cell7.getBounds().getWidth(), scrollList.getBounds().getHeight());
        tipText7.addStyledText("  000-0000-000", 0, TextUtil.getNormalFont(), 0);
        tipText7.setWidth(tipText7.getBounds().getWidth());
        cell7.addItem(tipText7);
        scrollList.appendItem(cell7);
        
        AlbumCell cell8 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        TextLabel tip8_1 = new TextLabel(-1, this, 6, 0, cell8.getBounds().getWidth(), 25, "Email: ", 0x333333, 0);
        tip8_1.setFont(TextUtil.getBoldFont());
        cell8.addItem(tip8_1);
        scrollList.appendItem(cell8);
        
        AlbumCell cell9 = new AlbumCell(-1, this, BaseScreen.getScreenWidth(), false);
        MessageBoard tipText9 = new MessageBoard(-1, this, 0, 0, cell9.getBounds().getWidth(), scrollList.getBounds().getHeight());
        tipText9.addStyledText("  support@app.example", 0, TextUtil.getNormalFont(), 0);
        tipText9.setWidth(tipText9.getBounds().getWidth());
        cell9.addItem(tipText9);
        scrollList.appendItem(cell9);
	}   

    /**
     * super.onEvent runs for every widget before the id check; every id other than 122 returns
     * right after it.
     */
    public final void onEvent(Widget widget)
    {
        super.onEvent(widget);
        switch (widget.getId())
        {
            default:
                return;

            case 122: 
                // Closes the screen through the inherited dismiss with arguments 1, 0 and a null
                // event.
                dismiss(1, 0, null);
                break;
        }
    }

    public final void onResult(int i, int j, Event event)
    {
        // The parent handles the result first; the whole screen is then repainted.
        super.onResult(i, j, event);
        BaseScreen.repaintScreen();
    }

    public final void onHide()
    {
    }

    public final void onRelease()
    {
    }
}
