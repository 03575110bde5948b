/*
 * Builds a settings screen with three rows: two on/off toggles and an image path, each showing its
 * current value in a button on the right. Pending copies of the values are loaded from
 * AppSettings.getInstance() and changed when rows are activated. paint turns them into button
 * texts before every draw. Leaving by back or by the popup menu compares the pending values with
 * the stored ones and shows a confirm prompt when they differ; onResult then stores them if
 * accepted and carries out the delayed exit action.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends BaseScreen implements ContentListener {
	
    public final void onHide() {
    }
	
    protected final void onRelease() {
    }
    /**
     * Its length fixes the number of rows, toggle slots and value buttons.
     */
    private final String[] optionLabels = new String[]{"1.\u65b0\u6d88\u606f\u81ea\u52a8\u63d0\u9192",
            "2.\u663e\u793a\u56fe\u7247\u7f29\u7565\u56fe", "3.\u56fe\u7247\u4fdd\u5b58\u8def\u5f84"};

    // value texts come in pairs per toggle option: off, on
    private final String[] valueLabels = new String[]{"\u5173\u95ed", "\u5f00\u542f", "\u9ed8\u8ba4\u4e0d\u52a0\u8f7d",
            "\u9ed8\u8ba4\u52a0\u8f7d", ".", ""};
    
    
    /**
     * Filled from settings, given a default in the constructor when blank, and replaced by a
     * FileData result in onResult.
     */
    private String imagePath = "";
    
    /**
     * Pending values of rows 0 and 1, compared with AppSettings to detect unsaved edits.
     */
    private boolean[] toggleStates = new boolean[this.optionLabels.length];
    
    /**
     * One value button per row, ids 251 plus the row index, whose text paint rewrites before each
     * draw.
     */
    private Button[] valueItems;

    
    /**
     * Options (122) and back (125) occupy the command bar normally, while select (123) and cancel
     * (124) replace them when the popup is open.
     */
    private CommandAreaItem optionsButton = null;
    private CommandAreaItem selectButton = null;
    private CommandAreaItem cancelButton = null;
    private CommandAreaItem backButton = null;
    
    /**
     * Created on the first options press and after that only enabled or disabled.
     */
    private RowList popupMenu = null;
    
    private ScrollList settingsList = null;

    public final void onEvent(Widget widget) {
        super.onEvent(widget);
        switch (widget.getId()) {
            // Builds the popup once, with its bottom edge on top of the command bar (screen 320,
            // popup 80, bar 30 give y 210), then shows it and swaps the bar to select and cancel.
            case 122: 
                if (this.popupMenu == null) {
                    this.popupMenu = new RowList(142, this, false);
                    this.addItem(this.popupMenu);
                    MenuItem item1 = new MenuItem(143, this, "1.\u9009\u62e9", 1);
                    MenuItem item2 = new MenuItem(144, this, "2.\u8fd4\u56de\u4e3b\u83dc\u5355", 2);
                    MenuItem item3 = new MenuItem(145, this, "3.\u6ce8\u9500\u767b\u5f55", 3);
                    MenuItem item4 = new MenuItem(146, this, "4.\u9000\u51fa", 4);
                    this.popupMenu.addRow(item1);
                    this.popupMenu.addRow(item2);
                    this.popupMenu.addRow(item3);
                    this.popupMenu.addRow(item4);
                    item1.setListener(this);
                    item2.setListener(this);
                    item3.setListener(this);
                    item4.setListener(this);
                    this.popupMenu.placeAt(0, getScreenHeight() - this.popupMenu.getBounds().getHeight() - this.menuBar.getBounds().getHeight());
                }
                if (this.popupMenu != null) {
                    this.popupMenu.setEnabled(true);
                }
                this.optionsButton.setEnabled(false);
                this.backButton.setEnabled(false);
                this.menuBar.setLeftButton(this.selectButton);
                this.menuBar.setRightButton(this.cancelButton);
                this.selectButton.setEnabled(true);
                this.cancelButton.setEnabled(true);
                repaintScreen();
                return;

            // Select takes the same path as the popup's first item, id 143.
            case 123: 
                this.handleKey(-5);
                return;

            case 124: 
                // Undoes case 122: hides the popup and restores the options and back pair.
                if (this.popupMenu != null) {
                    this.popupMenu.setEnabled(false);
                }
                this.selectButton.setEnabled(false);
                this.cancelButton.setEnabled(false);
                this.optionsButton.setEnabled(true);
                this.backButton.setEnabled(true);
                this.menuBar.setLeftButton(this.optionsButton);
                this.menuBar.setRightButton(this.backButton);
                repaintScreen();
                return;
            // Back and the last three popup items all leave the screen, so they share the
            // unsaved-changes check.
            case 125:
            case 144:
            case 145:
            case 146:
                // Unsaved edits are detected by comparing local state with the stored settings.
                Kaixin.Midlet.AppSettings settings = Kaixin.Midlet.AppSettings.getInstance();
                boolean isChanged = this.toggleStates[0] != settings.isOptionNotify()
                        || this.toggleStates[1] != settings.isOptionThumbnails()
                        || !this.imagePath.equals(settings.getImagePath());
                if (isChanged) {
                    TaggedResult action;
                    (action = new TaggedResult()).index = widget.getId();
                    action.data = null;
                    showConfirm(action, 3, "\u662f\u5426\u4fdd\u5b58\u8bbe\u7f6e", "\u786e\u5b9a", "\u53d6\u6d88");
                    return;
                }
                // Nothing changed, so the chosen action runs at once.
                switch (widget.getId()) {
                    case 125: 
                        dismiss(1, 0, null);
                        repaintScreen();
                        return;
                    case 144: 
                        this.close();
                        repaintScreen();
                        return;
                    case 145: 
                        this.confirmLogout();
                        return;
                    case 146: 
                        this.confirmExit();
                        return;
                }
                return;

            case 143: 
                this.handleKey(-5);
                return;

            // A value button activates whichever row is selected in the list; the button's own id
            // does not choose the row.
            case 251: 
            case 252: 
            case 253: 
                this.onItemActivated(this.settingsList, this.settingsList.getItem(this.settingsList
                        .getSelectedIndex()));
                return;

        }
    }

    /**
     * Row 2 opens a file picker started at the current path, and rows 0 and 1 flip their pending
     * toggle. Only local state changes here; AppSettings is written in onResult.
     */
    public final void onItemActivated(ScrollList list, AlbumCell row) {
        int index;
        if ((index = list.getSelectedIndex()) < 0 || index >= this.toggleStates.length) {
            return;
        }
        if (index == 2) {
            this.show(new FilePickerScreen(1, this.imagePath));
        } else {
            this.toggleStates[index] = !this.toggleStates[index];
        }
        // Only the row's button is asked to repaint; paint sets its new text.
        this.valueItems[index].requestRepaint();
    }

    public final void onStart() {
    }

    public final void onStop() {
    }

    public final void onSelected(AlbumCell row) {
    }

    /**
     * Builds the title bar, the command bar and a scroll list with one row per option, then loads
     * the settings and fills in a blank image path.
     */
    public OptionsScreen() {
        super();
        this.valueItems = new Button[this.optionLabels.length];
        
        TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
        this.addItem(titleBar);
        
        TextLabel title = new TextLabel(112, this, 9, 0, titleBar.getBounds().getWidth(), titleBar.getBounds().getHeight(), 
        		"\u8bbe\u7f6e", 16777215, 0);
        
        title.setEnabled(true);
        titleBar.addItem(title);
        this.menuBar = new CommandBar(121, this);
        this.menuBar.setEnabled(true);
        this.addItem(this.menuBar);
        // Ids 122-125 given here are the ones onEvent dispatches on.
        this.optionsButton = new CommandAreaItem(122, this, "\u9009\u9879");
        this.selectButton = new CommandAreaItem(123, this, "\u9009\u62e9");
        this.cancelButton = new CommandAreaItem(124, this, "\u53d6\u6d88");
        this.backButton = new CommandAreaItem(125, this, "\u8fd4\u56de");
        this.optionsButton.setCallback(this);
        this.selectButton.setCallback(this);
        this.cancelButton.setCallback(this);
        this.backButton.setCallback(this);
        this.optionsButton.setEnabled(true);
        this.backButton.setEnabled(true);
        this.menuBar.setLeftButton(this.optionsButton);
        this.menuBar.setRightButton(this.backButton);
        this.initLeftCommand();
        this.initRightCommand();
        int i = titleBar.getBounds().getBottom();
        // The list area takes the height left between the title bar and the command bar: 320 - 30
        // - 30 = 260.
        int j = getScreenHeight() - titleBar.getBounds().getHeight() - this.menuBar.getBounds().getHeight();
        ItemList listArea = new ItemList(-1, this, 0, i, getScreenWidth(), 
        		j, 0, null, false, false);
        
        this.addItem(listArea);
        this.settingsList = new ScrollList(201, this, 0, 0, listArea.getBounds().getWidth(), 
        		listArea.getBounds().getHeight());
        
        this.settingsList.setEnabled(true);
        this.settingsList.setListener(this);
        listArea.addItem(this.settingsList);
        if (this.settingsList != null) {
            this.settingsList.reset();
            Font font;
            // i is reused here for the font height; i2, that height plus 4 pixels, is the label
            // line height and also the value button's y.
            int i2 = 4 + (i = (font = TextUtil.getNormalFont()).getHeight());
            int k = -1;
            // k ends up as the pixel width of the widest value text.
            for (int l = 0; l < this.valueLabels.length; ++l) {
                if (k < (j = font.stringWidth(this.valueLabels[l]))) {
                    k = j;
                }
            }
            // the value column fits the widest value text, but is at least 60 pixels wide
            int l;
            if ((l = 20 + k) < 60) {
                l = 60;
            }
            // One row per option, with ids 202+k for rows and 251+k for buttons, matching the
            // cases in onEvent.
            for (k = 0; k < this.optionLabels.length; ++k) {
                AlbumCell row;
                (row = new AlbumCell(k + 202, this, this.settingsList.getBounds().getWidth(), 
                		true)).setEnabled(true);
                Widget label = new TextLabel(-1, this, 9, 0, this.settingsList.getBounds().getWidth(), i2, 
                		this.optionLabels[k], 0, 0);
                row.addItem(label);
                label.setEnabled(true);
                // Buttons are right-aligned with a 5-pixel margin: screen width 240 and column
                // width 60 put x at 175.
                this.valueItems[k] = new Button(k + 251, this, getScreenWidth() - l - 5, 0, 
                		l, "", 0, 1);
                this.valueItems[k].getBounds().setY(i2);
                this.valueItems[k].getBounds().setWidth(l);
                this.valueItems[k].setColors(6052956, 3368601);
                this.valueItems[k].setEnabled(true);
                this.valueItems[k].setListener(this);
                row.addItem(this.valueItems[k]);
                if (this.valueItems[k] != null) {
                    // Row height covers the label line, the button below it and 4 pixels of
                    // padding.
                    row.getBounds().setHeight(i2 + this.valueItems[k].getBounds().getHeight() + 4);
                }
                this.settingsList.appendItem(row);
            }
            
        }

        this.loadSettings();
        Vector roots;
        if (this.imagePath != null && this.imagePath.trim().length() == 0) {
			roots = PngFiles.listRootUrls();
			String defaultPath = "file:///";
			String path = "";
			if (roots != null && roots.size() > 0) {
				path = (String) roots.elementAt(0);
			}
			path = path != null ? path.trim() : defaultPath;
			this.imagePath = path;
			Kaixin.Midlet.AppSettings appSettings = Kaixin.Midlet.AppSettings.getInstance();
			appSettings.setImagePath(path);
		}
        repaintScreen();
    }
    
    /**
     * Id 21 answers the save prompt: result 1 stores and saves the pending values, and either way
     * the recorded exit action runs next. Any other result leaves without saving. Id 12 takes a
     * new path from a FileData result, and id 2 reloads the stored settings.
     */
    public final void onResult(final int id, final int result, final Event data) {
        super.onResult(id, result, data);
        if (21 == id) {
            if (1 == result) {
                Kaixin.Midlet.AppSettings settings = Kaixin.Midlet.
                		AppSettings.getInstance();
                settings.setOptionNotify(this.toggleStates[0]);
                settings.setOptionThumbnails(this.toggleStates[1]);
                settings.setImagePath(this.imagePath);
                settings.saveWithRetry();
            }
            switch (((TaggedResult) data).index) {
                case 125: 
                    dismiss(1, 0, null);
                    break;
                case 144: 
                    this.close();
                    break;
                case 145: 
                    this.confirmLogout();
                    break;
                case 146: 
                    this.confirmExit();
                    break;
            }
        } else if (12 == id) {
            this.imagePath = ((FileData) data).path;
        } else if (2 == id) {
            this.loadSettings();
        }
        repaintScreen();
    }
    
    /**
     * Refreshes the button texts from pending state just before drawing, so edits show on the next
     * repaint.
     */
    public final void paint(final Graphics graphics) {
        String path;
        for (int i = 0; i < this.optionLabels.length; ++i) {
            if (this.valueItems[i] != null) {
                // Row 2 drops everything up to and including the first PngFiles.rootPrefix, then
                // shortens the path to fit its button.
                if (2 == i) {
                    path = this.imagePath;
                    int fileRootIndex;
                    if ((fileRootIndex = path.indexOf(PngFiles.rootPrefix)) >= 0) {
                    	
                        path = this.imagePath.substring(fileRootIndex + PngFiles.rootPrefix.length());
                    }
                    int maxWidth = this.valueItems[i].getBounds().getWidth() - 1;
                    String shownPath;
                    if (path == null) {
                        shownPath = null;
                    } else if (maxWidth <= 0) {
                        shownPath = path;
                    } else {
                        Font font = TextUtil.getNormalFont();
                        int textWidth = font.stringWidth(path);
                        int ellipsisWidth = font.stringWidth("...");
                        String cut = path;
                        // A path narrower than the button is shown whole. Otherwise characters are
                        // removed from its end until the text plus "..." fits: with maxWidth 59
                        // and an ellipsis width of 9, the text is cut to 50 pixels or less.
                        if (textWidth < maxWidth) {
                            shownPath = path;
                        } else {
                            // drop trailing characters until the text and the ellipsis fit
                            while (textWidth + ellipsisWidth > maxWidth && cut.length() > 0) {
                                cut = cut.substring(0, cut.length() - 1);
                                textWidth = font.stringWidth(cut);
                            }
                            shownPath = cut + "...";
                        }
                    }
                    this.valueItems[i].setText(shownPath);
                } else {
                    // Toggle rows use index 2*i, plus 1 when on, so row 1 switched on shows
                    // valueLabels[3].
                    this.valueItems[i].setText(this.valueLabels[(i << 1) + (i >= 0 && i <= 1 ? (this.toggleStates[i] ? 1 : 0) : 0)]);
                }
            }
        }
        super.paint(graphics);
    }
    
    /**
     * Overwrites all pending values with the stored ones; this runs at construction and for result
     * id 2.
     */
    private void loadSettings() {
        Kaixin.Midlet.AppSettings settings;
        this.toggleStates[0] = (settings = Kaixin.Midlet.AppSettings.getInstance())
        		.isOptionNotify();
        this.toggleStates[1] = settings.isOptionThumbnails();
        this.imagePath = settings.getImagePath();
    }

}
