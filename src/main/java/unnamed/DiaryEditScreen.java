/*
 * Lets the user write a diary entry with a title and content, keep it as a draft and publish it
 * over the network. The constructor restores any saved draft and lays out two scrollable sections
 * in one list. Activating a section opens a system text box whose text returns through onInputOk,
 * and an emoticon picked on AddEmoticonScreen returns through onResult. Publishing validates both
 * fields and sends a request whose reply arrives in onNetResponse; leaving with text typed asks
 * whether to keep it as a draft.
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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

public final class DiaryEditScreen extends BaseScreen
  implements ContentListener, NetListener, SelectionListener
{
  private TitleBar       titleBar      = null;
  private CommandAreaItem    optionsButton = null;
  private CommandAreaItem    backButton    = null;
  private CommandAreaItem    selectButton  = null;
  private CommandAreaItem    cancelButton  = null;
  private RowList        popupMenu     = null;
  private MenuItem       publishItem         = null;
  private MenuItem       addEmoticonItem        = null;
  private ItemList   scrollArea     = null;
  private InputBox       textBox       = null;
  private ScrollList       titleSection     = null;
  private ScrollList       contentSection    = null;
  private PagedListPanel        titleRow       = null;
  private PagedListPanel        contentRow      = null;
  private MessageBoard titleField = null;
  private int         titleRowHeight;
  private MessageBoard contentField = null;
  private int         contentAreaHeight;
  private String      diaryTitle = null;
  private String      diaryContent = null;
  /**
   * Set by onItemFocus: true while the content section has focus, which adds the add-emoticon
   * entry to the options menu.
   */
  private boolean 	  addEmoticonChecked = false;
  
  public DiaryEditScreen()
  {
    // The draft is two writeUTF strings, title then content, which is the layout onResult writes
    // for result type 21. If reading fails part-way, the fields keep whatever was read before the
    // failure.
    Object localObject = AppSettings.getInstance().getDiaryDraft();
    if (localObject != null)
    {
      ByteArrayInputStream bytes = 
        new ByteArrayInputStream((byte[])localObject);
      DataInputStream in = new DataInputStream(
        bytes);
      try
      {
        this.diaryTitle = in.readUTF();
        this.diaryContent = in.readUTF();
      }
      catch (Exception e)
      {
      }
    }
    this.titleBar = new TitleBar(111, this, "/TitleBar.png");
    addItem(this.titleBar);
    TextLabel titleLabel = new TextLabel(-1, this, 8, 0, this.titleBar.getBounds().getWidth() - 8, this.titleBar.getBounds().getHeight(), "写日记", 16777215, 0);
    this.titleBar.addItem(titleLabel);
    this.menuBar = new CommandBar(121, this);
    addItem(this.menuBar);
    this.optionsButton = new CommandAreaItem(122, this, "选项");
    this.optionsButton.setCallback(this);
    this.backButton = new CommandAreaItem(123, this, "返回");
    this.backButton.setCallback(this);
    this.selectButton = new CommandAreaItem(124, this, "选择");
    this.selectButton.setCallback(this);
    this.cancelButton = new CommandAreaItem(125, this, "取消");
    this.cancelButton.setCallback(this);
    // The screen starts in normal mode with options and cancel active; select and back stay
    // disabled until the options menu opens.
    this.menuBar.setLeftButton(this.optionsButton);
    this.menuBar.setRightButton(this.cancelButton);
    this.selectButton.setEnabled(false);
    this.backButton.setEnabled(false);
    initLeftCommand();
    initRightCommand();
    // A missing bar counts as zero height, so the list fills the space between the bars that
    // exist.
    int topHeight = this.titleBar != null ? 
      this.titleBar.getBounds().getHeight() : 0;
    int bottomHeight = this.menuBar != null ? 
      this.menuBar.getBounds().getHeight() : 0;
    this.scrollArea = 
      new ItemList(-1, this, 0, topHeight, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight() - topHeight - bottomHeight, 15461355, null, 
      false, false);
    addItem(this.scrollArea);
    int areaWidth = this.scrollArea.getBounds().getWidth();
    // The title section is two normal-font lines tall.
    int titleHeight = TextUtil.getNormalFont().getHeight() << 1;
    this.titleSection = new ScrollList(151, this, 0, 1, areaWidth, titleHeight);
    this.titleSection.setListener(this);
    int titleRowIndex = this.scrollArea.addRow();
    this.scrollArea.addItemToRow(titleRowIndex, this.titleSection);
    this.titleRow = new PagedListPanel(152, this, areaWidth, true);
    Font font = TextUtil.getNormalFont();
    int labelWidth = font.stringWidth("标题：");
    int labelHeight = TextUtil.getNormalFont().getHeight();
    TextLabel titlePrompt = 
      new TextLabel(-1, this, 7, 0, labelWidth, labelHeight, "标题：", 7303023, 0);
    this.titleRow.addChild(titlePrompt);
    this.titleRowHeight = titleHeight;
    int labelRight = titlePrompt.getBounds().getRight();
    int titleFieldWidth = this.titleRow.getBounds().getWidth() - labelRight - 7;
    this.titleField = 
      new MessageBoard(-1, this, labelRight, 0, titleFieldWidth, 268435455);
    this.titleField.setFaceSet(0);
    this.titleField.setGap(0);
    this.titleField.setPadding(0);
    this.titleField.addText(this.diaryTitle != null && this.diaryTitle.length() != 0 ? this.diaryTitle : "", 0, 1);
    // The content is laid out by width. setWidth is given the width here.
    this.titleField.setWidth(this.titleField.getBounds().getWidth());
    this.titleRow.setSummary(this.titleField);
    // Even a short title makes the row fill the whole title section height.
    if (this.titleRow.getBounds().getHeight() < this.titleRowHeight) {
      this.titleRow.getBounds().setHeight(this.titleRowHeight);
    }
    this.titleSection.setFixedStep(TextUtil.getNormalFont().getHeight());
    this.titleSection.appendItem(this.titleRow);
    // The content section starts 3 pixels below the title section and takes the rest of the list
    // height.
    int contentY = this.titleSection.getBounds().getBottom() + 3;
    int contentWidth = this.scrollArea.getBounds().getWidth();
    int contentHeight = this.scrollArea.getBounds().getHeight() - contentY;
    this.contentSection = 
      new ScrollList(161, this, 0, contentY, contentWidth, contentHeight);
    this.contentSection.setListener(this);
    int contentRowIndex = this.scrollArea.addRow();
    this.scrollArea.addItemToRow(contentRowIndex, this.contentSection);
    this.contentRow = new PagedListPanel(162, this, contentWidth, true);
    this.contentAreaHeight = contentHeight;
    this.contentField = new MessageBoard(-1, this, 7, 0, contentWidth - 14, 16777215);
    this.contentField.setFaceSet(1);
    this.contentField.setGap(0);
    this.contentField.setPadding(0);
    // Empty content shows the prompt text instead, in the title prompt's colour, while
    // diaryContent stays null.
    if ((this.diaryContent == null) || (this.diaryContent.length() == 0))
    {
      localObject = "内容：";
      this.contentField.addText((String)localObject, 7303023, 1);
    }
    else
    {
      this.contentField.addText(this.diaryContent, 0, 1);
    }
    this.contentField.setWidth(this.contentField.getBounds().getWidth());
    this.contentRow.setSummary(this.contentField);
    if (this.contentRow.getBounds().getHeight() < this.contentAreaHeight) {
      this.contentRow.getBounds().setHeight(this.contentAreaHeight);
    }
    // Content scrolls in steps of 20 pixels; the title scrolls by one font line.
    this.contentSection.setFixedStep(20);
    this.contentSection.appendItem(this.contentRow);
  }
  
  public final void onEvent(Widget widget) {
	    super.onEvent(widget);
	    // While a popup from the base screen is showing, the buttons here do nothing beyond what
	    // super.onEvent did.
	    if ((this.popupItem != null) && (this.popupItem.isEnabled())) {
	      return;
	    }
	    switch (widget.getId()) {
	    case 122:
	      // Clearing the field first means the menu is rebuilt on every press, so it reflects the
	      // current addEmoticonChecked value.
	      this.popupMenu = null;
	      if (this.popupMenu == null)
	      {
	    	  
	        this.popupMenu = new RowList(131, this, false);
	        addItem(this.popupMenu);
	        //发表
	        this.publishItem = new MenuItem(132, this, "1.发表", 1);
	        this.popupMenu.addRow(this.publishItem);
	        this.publishItem.setListener(this);
	        if (addEmoticonChecked)
	        {
	          this.addEmoticonItem = new MenuItem(133, this, "2.添加表情", 2);
	          this.popupMenu.addRow(this.addEmoticonItem);
	          this.addEmoticonItem.setListener(this);
	        }
	        // Places the menu at the left edge, directly above the command bar.
	        this.popupMenu.placeAt(0, BaseScreen.getScreenHeight() - this.menuBar.getBounds().getHeight() - this.popupMenu.getBounds().getHeight());
	      }
	      if (!this.popupMenu.isEnabled()) {
	        this.popupMenu.setEnabled(true);
	      }
	      // Switches to menu mode, with select on the left and cancel on the right.
	      this.optionsButton.setEnabled(false);
	      this.cancelButton.setEnabled(false);
	      this.menuBar.setLeftButton(this.selectButton);
	      this.selectButton.setEnabled(true);
	      this.menuBar.setRightButton(this.cancelButton);
	      this.cancelButton.setEnabled(true);
	      repaintScreen();
	      break;
	    case 123:
	      break;
	    case 124: 
	      // Select passes key code -5 to handleKey instead of acting on a menu item here.
	      handleKey(-5);
	      break;
	    case 125:
	      // In normal mode (options enabled), cancel means leave the screen. In menu mode it
	      // closes the menu and restores options and cancel.
	      if (this.optionsButton.isEnabled()) {
				if ((this.diaryTitle != null && this.diaryTitle.length() > 0)
						|| (this.diaryContent != null && this.diaryContent.length() > 0)) {
					// The confirm carries the cancel button id 125 in info.index.
					TaggedResult info = new TaggedResult();
					info.index = widget.getId();
					info.data = null;
					
					showConfirm(info, 3, "是否保存为日记草稿", "是",
							"否");
				} else {
					// When nothing has been typed, the stored draft is dropped and the screen
					// closes without asking.
					clearDraft();
					dismiss(1, 0, null);
				}
				return;
			}
	      if (this.popupMenu != null && this.popupMenu.isEnabled()) {
	        this.popupMenu.setEnabled(false);
	      }
	      this.selectButton.setEnabled(false);
	      this.cancelButton.setEnabled(false);
	      this.menuBar.setLeftButton(this.optionsButton);
	      this.optionsButton.setEnabled(true);
	      this.menuBar.setRightButton(this.cancelButton);
	      this.cancelButton.setEnabled(true);
	      repaintScreen();
	      break;
	    case 132: //发表
	    	
	      // Checks run in order and stop at the first failure: blank title, blank content, a title
	      // over 63 characters, then content over 1024. These limits match the text box limits in
	      // showTextEditor.
	      if (DiaryEditScreen.isBlank(this.diaryTitle))
	      {
	        showMessage(2, "日记标题不能为空！");
	      }
	      else if (DiaryEditScreen.isBlank(this.diaryContent))
	      {
	    	  showMessage(2, "日记内容不能为空！");
	      }
	      else if (this.diaryTitle.length() > 63)
	      {
	    	  showMessage(2, "日记标题过长！");
	      }
	      else if (this.diaryContent.length() > 1024)
	      {
	    	  showMessage(2, "日记内容过长！");
	      }
	      else
	      {
		    	AppSettings appSettings = AppSettings.getInstance();
				NetRequest netRequest = new NetRequest(this);
				netRequest.requestMethod = 0;
				netRequest.client = new ApiResponse();
				netRequest.requestCode = 202;
				// The same boundary is set on the request and used to build the body.
				String boundaryKey = KaixinApi.newBoundary();
				netRequest.boundary = boundaryKey;
				
				// The URL is built only when a verify value is stored; otherwise url is left null.
				String hostAddress = appSettings.getVerify();
		        if ((hostAddress == null) || (hostAddress.length() <= 0))
		        {
		          hostAddress = null;
		        }
		        else
		        {
		          StringBuffer urlBuilder = new StringBuffer("http://api.example");
		          urlBuilder.append("/diary/post.php?");
		          urlBuilder.append("&verify=").append(hostAddress);
		          urlBuilder.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
		          hostAddress = urlBuilder.toString();
		        }
		        netRequest.url = hostAddress;
		        // The body carries the uid, verify value, title and content, with no attachments.
		        netRequest.postData = KaixinApi.buildTitleContentRequest(appSettings.getUid(), appSettings.getVerify(), 
		          this.diaryTitle, this.diaryContent, (Vector) null, boundaryKey);
		        
		        // The reply comes back to onNetResponse with request code 202.
		        sendRequest(netRequest, "正在发送...", true);
	      }
	      break;
	    case 133: //添加表情
	      // The chosen emoticon comes back as result type 13 in onResult.
	      show(new AddEmoticonScreen(1));
	    }
	  }
  
  /**
   * Text made only of spaces and newlines counts as blank; for example, a newline followed by two
   * spaces becomes three spaces and is then empty after trim.
   */
  private static boolean isBlank(String text)
  {
    if ((text == null) || (text.length() == 0)) {
      return true;
    }
    text = text.replace('\n', ' ');
    text = text.trim();
    if ((text == null) || (text.length() == 0)) {
      return true;
    }
    return false;
  }
  
  private void showTextEditor(int tag)
  {
    this.textBox = null;
    // Tag 144 edits the title and any other tag edits the content. The tag comes back through
    // onInputOk.
    if (tag == 144) {
      this.textBox = 
        new InputBox("请输入标题", this.diaryTitle == null ? "" : this.diaryTitle, 63, TextField.ANY);
    }
    else {
      this.textBox = 
        new InputBox("请输入内容", this.diaryContent == null ? "" : this.diaryContent, 1024, TextField.ANY);
    }
    // The tag is stored on the box so onInputOk knows which field to update.
    this.textBox.setTag(tag);
    this.textBox.setListener(this);
    // The text box replaces the canvas on the display until onInputOk or onInputCancel puts
    // MainCanvas back.
    Display.getDisplay(KXMidlet.getInstance()).setCurrent(this.textBox);
  }
  
  public final void onInputCancel()
  {
    Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
  }
  
  public final void onInputOk(int tag) {
    String text = this.textBox.getString();
    // Carriage returns become newlines before either field is updated.
    text = text.replace('\r', '\n');
    switch (tag) {
    case 144:
      this.titleField.clearAll();
      if ((text == null) || (text.length() == 0)) {
        this.diaryTitle = null;
        this.titleField.addText("", 0, 1);
      }
      else {
        // The title is kept on one line by turning newlines into spaces.
        this.diaryTitle = text.replace('\n', ' ');
        this.titleField.addText(this.diaryTitle, 0, 1);
      }
      this.titleField.setWidth(this.titleField.getBounds().getWidth());
      // The row height becomes the larger of the field's bottom and the minimum height, and both
      // the row's content and the row get it. For example, a field ending at 60 in a 32-pixel
      // section makes the row 60 tall.
      int titleHeight = this.titleField.getBounds().getBottom() > this.titleRowHeight ? 
        this.titleField.getBounds().getBottom() : this.titleRowHeight;
      this.titleRow.getContent().getBounds().setHeight(titleHeight);
      this.titleRow.getBounds().setHeight(titleHeight);
      break;
    case 145:
      this.contentField.clearAll();
      if ((text == null) || (text.length() == 0)) {
        // Empty content is stored as null and the prompt is shown again.
        this.diaryContent = null;
        this.contentField.addText("内容：", 7303023, 1);
      }
      else {
        // Content keeps its newlines.
        this.diaryContent = text;
        this.contentField
          .addText(text, 0, 1);
      }
      this.contentField.setWidth(this.contentField.getBounds().getWidth());
      int contentHeight = this.contentField.getBounds().getBottom() > this.contentAreaHeight ? 
        this.contentField.getBounds().getBottom() : this.contentAreaHeight;
      this.contentRow.getContent().getBounds().setHeight(contentHeight);
      this.contentRow.getBounds().setHeight(contentHeight);
    }
    
    // After either field is updated, the display returns to the canvas.
    Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
    repaintScreen();
  }
  
  public final void onResult(int type, int result, Event info) {
    super.onResult(type, result, info);
    switch (type) {
    case 13:
      ItemWrapper face = (ItemWrapper)info;
      // The emoticon's text is appended only if the total stays within 1024 characters; 1020
      // characters plus a 5-character code gives 1025, which is refused. When there is no content
      // yet, no length check is made.
      if ((this.diaryContent != null) && (this.diaryContent.length() + face.item.text.length() > 1024)) {
        showMessage(2, "最多输入1024个字");
      }
      else {
        if (this.diaryContent == null) {
          this.diaryContent = face.item.text;
        }
        else {
          this.diaryContent = this.diaryContent.concat(face.item.text);
        }
        // The content field is rebuilt from the full text, and its row is resized the same way as
        // in onInputOk.
        this.contentField.clearAll();
        if ((this.diaryContent == null) || (this.diaryContent.length() == 0)) {
          String str = "内容：";
          this.contentField.addText(str, 3355443, 1);
        }
        else {
          this.contentField.addText(this.diaryContent, 3355443, 1);
        }
        this.contentField.setWidth(this.contentField.getBounds().getWidth());
        int i = this.contentField.getBounds().getBottom() > this.contentAreaHeight ? 
          this.contentField.getBounds().getBottom() : this.contentAreaHeight;
        this.contentRow.getContent().getBounds().setHeight(i);
        this.contentRow.getBounds().setHeight(i);
      }
      break;
    case 21:
      // Result 1 saves the title and content as the draft, writing a null field as an empty
      // string. Any other result drops the draft, and the screen closes in both cases.
      if (1 == result) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(
          bytes);
        try {
          if (this.diaryTitle != null) {
            out.writeUTF(this.diaryTitle);
          }
          else {
            out.writeUTF("");
          }
          if (this.diaryContent != null) {
            out.writeUTF(this.diaryContent);
          }
          else {
            out.writeUTF("");
          }
          byte[] draft = bytes.toByteArray();
          AppSettings.getInstance().setDiaryDraft(draft);
        }
        catch (Exception e) {
        }
      }
      else {
        clearDraft();
      }
      dismiss(1, 0, null);
    }
    
    repaintScreen();
  }
  
  public final void onHide() {
	  
  }
  
  protected final void onRelease() {
	  
  }
  
  /**
   * Clears both fields and removes the stored draft.
   */
  private void clearDraft() {
    this.diaryTitle = null;
    this.diaryContent = null;
    AppSettings settings = AppSettings.getInstance();
    settings.setDiaryDraft(null);
  }
  
  public final void onSelected(AlbumCell row) {
	  }


@Override
public void onItemFocus(Widget item) {
	super.onItemFocus(item);
	// Only the focused section is visible. Focusing the content enables the add-emoticon menu
	// entry, and focusing the title disables it.
	if (item == this.titleSection) {
		this.titleSection.setVisible(true);
		addEmoticonChecked = false;
	} else if (item == this.contentSection) {
		this.contentSection.setVisible(true);
		addEmoticonChecked = true;
	}
	repaintScreen();
}

@Override
public void onItemBlur(Widget item) {
	super.onItemBlur(item);
	if (item == this.titleSection) {
		this.titleSection.setVisible(false);
	} else if (item == this.contentSection) {
		this.contentSection.setVisible(false);
	}
	repaintScreen();
}	
	@Override
	public void onItemActivated(ScrollList list, AlbumCell item) {
		// Activations are ignored while a popup is showing.
		if (this.popupItem != null) {
			if (this.popupItem.isEnabled()) {
				return;
			}
		}
		int id = item.getId();
		// Row 152 opens the title editor with tag 144, and row 162 opens the content editor with
		// tag 145.
		switch (id) {
		case 152:
			showTextEditor(144);
			break;
		case 162:
			showTextEditor(145);
			break;
		
		}
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onNetError(NetRequest request) {
		
		// Error type 3 shows nothing, type 1 shows a timeout message, and any other type shows a
		// failure message.
		if (3 != request.errorType)
		    if (1 == request.errorType)
		        showMessage(4, "网络连接超时，请稍候重试！");
		    else
		    {
		    	int code = request.statusCode;
		    	showMessage(4, "日记发表失败！");
		    }
		
	}

	@Override
	public int onNetResponse(NetRequest request) {
		if (request.requestCode == 202) {
			ApiResponse response = request.client;
			// If checkSessionError returns false, the reply is not handled further.
			response.parse(request.data);
			if (!checkSessionError(request.client))
			    return 0;
			int ret = response.getRet();
			// ret 1 means the entry was posted, so the draft is cleared and the screen closes with
			// type 40. ret -6 means posting too often, and any other value is a failure.
			if (1 == ret)
			{
			    clearDraft();
			    dismiss(40, 0, null);
			} else if (ret == -6) {
				showMessage(4, "日记发表频率过快！");
			} else {
				showMessage(4, "日记发表失败！");
			} 
		} 
		// Always returns 0.
		return 0;
	}
	
}
