/*
 * Builds and runs a text-compose screen: a panel pinned above a command bar holds a title, a text
 * editor and a row of optional buttons, and the submit command turns the typed text into one
 * network request chosen by the request's type code. The constructors read `model.type` to pick
 * which buttons appear, the submit label and the editor mode. `onEvent` handles every button and
 * the editor. Picker screens report back through `onResult`, which appends mentions, emoticons or
 * attachments to the editor or model. The shared `Request` model is both the input and the output:
 * its text, attachments and whisper flag are written here before any request is sent.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ComposeScreen
  extends BaseForm
  implements SelectionListener
{
  /**
   * The request being composed. Its `type` drives layout and the submit branch, and its `text`,
   * `attachments` and `whisper` are written back by this screen.
   */
  private Request model = null;
  /**
   * Main text area; every append, limit check and submit reads its text through `getText`.
   */
  private ContentListPanel editor = null;
  /**
   * Panel that holds the title, the editor row and the button row; it is pinned directly above the
   * command bar.
   */
  private ItemList panel = null;
  /**
   * Native full-screen text box, created lazily on first editor activation and reused afterwards.
   */
  private InputBox textBox = null;
  /**
   * Button showing attached images; it exists only while the model has at least one attachment,
   * and `refreshImages` adds or removes it.
   */
  private UnreadBadgeItem imageStrip = null;
  /**
   * Holds either the whisper checkbox or the signature checkbox, whichever the type shows; its
   * checked state is copied to the model on submit.
   */
  private CheckBox whisperBox = null;
  /**
   * Editor mode, passed to the editor and to the emoticon screen.
   */
  private byte mode = 0;
  /**
   * Listener handed to every `NetRequest` built on submit, so it receives the server responses.
   */
  private NetListener parent = null;
  /**
   * Text appended to the message before forwarding (type 209); only the five-argument constructor
   * sets it.
   */
  private String forwardSuffix = null;
  
  /**
   * Fixed-layout variant: the submit label is always the same, the mode is always 2, only the face
   * and friend buttons are added, and no checkbox is created, so `whisperBox` stays null.
   */
  public ComposeScreen(WidgetList widgets, Request request, NetListener listener, String title, String suffix)
  {
    super(widgets);
    this.forwardSuffix = suffix;
    this.model = request;
    this.parent = listener;
    this.mode = 2;
    this.menuBar = new CommandBar(121, this);
    addItem(this.menuBar);
    this.menuBar.setEnabled(true);
    
    CommandAreaItem okCommand = new CommandAreaItem(122, this, "提交");
    okCommand.setCallback(this);
    
    CommandAreaItem cancelCommand = new CommandAreaItem(123, this, "取消");
    cancelCommand.setCallback(this);
    
    this.menuBar.setLeftButton(okCommand);
    okCommand.setEnabled(true);
    this.menuBar.setRightButton(cancelCommand);
    cancelCommand.setEnabled(true);
    
    initLeftCommand();
    
    // The 140 versus 120 height request gives type 201 room for a third row under the buttons; the
    // loaded image's real height then sets the panel's height and position.
    int panelHeight = 120;
    if (this.model.type == 201) {
      panelHeight = 140;
    }
    Image background = ImageLoader.loadImage("/ContentEdit/Panel_Back.png", 0, panelHeight, true);
    // The panel's y is the screen height minus the panel height minus the command bar height. For
    // example, with a 320-high screen, a 120-high background and a 30-high bar, the panel starts
    // at 170.
    this.panel = new ItemList(111, this, 0, 
    
      BaseScreen.getScreenHeight() - background.getHeight() - this.menuBar.getBounds().getHeight(), 
      BaseScreen.getScreenWidth(), background.getHeight(), 0, "/ContentEdit/Panel_Back.png", 
      false, true);
    addItem(this.panel);
    
    // The title takes the top 30 pixels of the panel, which is why the editor below starts at y
    // 30.
    TextLabel titleLabel = new TextLabel(132, this, 10, 0, this.panel.getBounds().getWidth() - 10, 30, 
      title, 0, 0);
    this.panel.addItem(titleLabel);
    
    // The editor starts from the request's existing text, so a reopened or restored draft shows up
    // prefilled.
    this.editor = new ContentListPanel(133, this, 5, 30, BaseScreen.getScreenWidth() - 10, 63, request.text, 
      this.mode, 1);
    int row = this.panel.addRow();
    this.panel.addItemToRow(row, this.editor);
    this.editor.setListener(this);
    // The editor takes focus first so the keypad acts on text rather than on a button.
    this.editor.requestFocus();
    
    row = this.panel.addRow();
    
    UnreadBadgeItem faceButton = new UnreadBadgeItem(142, this, 6, this.editor.getBounds()
      .getBottom() + 2, null, null, "/ContentEdit/Button_Face.png");
    faceButton.setMode(2);
    faceButton.useHighlightColor(15847600);
    // Type 201 splits the free space below the editor into thirds, with 20 pixels held back for
    // the signature row. Other types centre the button in that space. For example, with a 140-high
    // panel, an editor bottom of 93 and a 20-high button, type 201 gives 93 + (140-93-20-20)/3 =
    // 95. With 120 and another type it gives 93 + (120-93-20)/2 = 96.
    if (this.model.type == 201) {
      faceButton.getBounds().setY(
        this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - faceButton.getBounds().getHeight() - 20) / 3);
    } else {
      faceButton.getBounds().setY(
        this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - faceButton.getBounds().getHeight()) / 2);
    }
    this.panel.addItemToRow(row, faceButton);
    faceButton.setListener(this);
    // The next button starts 8 pixels right of the previous one's right edge.
    int x = faceButton.getBounds().getRight() + 8;
    
    UnreadBadgeItem friendButton = new UnreadBadgeItem(145, this, x, this.editor.getBounds()
      .getBottom() + 2, null, null, "/ContentEdit/Button_Friend.png");
    friendButton.setMode(2);
    friendButton.useHighlightColor(15847600);
    if (this.model.type == 201) {
      friendButton.getBounds().setY(
        this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - friendButton.getBounds().getHeight() - 20) / 3);
    } else {
      friendButton.getBounds().setY(
        this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - friendButton.getBounds().getHeight()) / 2);
    }
    this.panel.addItemToRow(row, friendButton);
    friendButton.setListener(this);
  }
  
  /**
   * Result id 11 appends a returned file, 14 appends a friend mention, 13 appends an emoticon, and
   * 15 only redraws the image button. The editor regains focus before any branch runs, and the
   * screen is repainted after every result, including unknown ids.
   */
  public final void onResult(int id, int code, Event data)
  {
    super.onResult(id, code, data);
    this.editor.requestFocus();
    switch (id)
    {
    case 11: 
      FileData file = (FileData)data;
      // A file with no bytes is ignored. `attachments` is dereferenced without a null check here;
      // the picture and camera handlers create the vector before a picker is opened.
      if ((file != null) && (file.bytes != null))
      {
        this.model.attachments.addElement(file);
        refreshImages();
      }
      break;
    case 14: 
      FriendChoice friend = (FriendChoice)data;
      if (friend != null)
      {
        // For example, uid 42 and name x produce the text @42(#x#) at the end of the editor.
        String mention = "@" + friend.uid + "(#" + friend.name + "#)";
        this.editor.setText(this.editor.getText() + mention);
      }
      break;
    case 13: 
      ItemWrapper wrapper = (ItemWrapper)data;
      if (wrapper != null)
      {
        String combined = this.editor.getText() + wrapper.item.text;
        // The 140-character limit covers the existing text plus the emoticon code. If the sum is
        // too long, a popup appears and the editor text is left as it was.
        if (combined.length() > 140) {
          showMessagePopup(4, "最多输入140个字，表情无法添加", this.menuBar);
        } else {
          this.editor.setText(combined);
        }
      }
      break;
    case 15: 
      refreshImages();
      break;
    default:
      break;
    }
    
    BaseScreen.repaintScreen();
  }
  
  /**
   * Type-driven variant: the switch sets the submit label, the editor mode and on/off flags for
   * each button. Types the switch does not list keep an empty label, mode 1 and no buttons.
   */
  public ComposeScreen(WidgetList widgets, Request request, NetListener listener, String title)
  {
    super(widgets);
    this.model = request;
    this.parent = listener;
    String okLabel = "";
    this.mode = 1;
    
    // Each flag is 0 or 1, and each button or checkbox below is built only when its flag is
    // nonzero.
    int showFace = 0;
    int showPicture = 0;
    int showSnap = 0;
    int showWhisper = 0;
    int showFriend = 0;
    int showSignature = 0;
    switch (this.model.type)
    {
    case 201: 
      okLabel = "发表";
      this.mode = 2;
      showSnap = 1;
      showPicture = 1;
      showFace = 1;
      showFriend = 1;
      showSignature = 1;
      showWhisper = 0;
      break;
    case 204: 
      okLabel = "提交";
      this.mode = 1;
      showFace = 1;
      showWhisper = 0;
      showSnap = 0;
      showPicture = 0;
      break;
    case 205: 
      okLabel = "提交";
      this.mode = 1;
      showWhisper = 1;
      showFace = 1;
      showPicture = 0;
      showSnap = 0;
      showFriend = 1;
      break;
    case 206: 
      okLabel = "提交";
      this.mode = 1;
      showFace = 1;
      showWhisper = 0;
      showSnap = 0;
      showPicture = 0;
      break;
    case 207: 
      okLabel = "发布";
      this.mode = 2;
      showFace = 1;
      showWhisper = 0;
      showSnap = 0;
      showPicture = 0;
      break;
    case 208: 
      okLabel = "提交";
      this.mode = 0;
      showWhisper = 0;
      showSnap = 0;
      showPicture = 0;
      showFace = 0;
      break;
    case 209: 
      // forwarding keeps the friend button, then shares the send setup below
      this.mode = 2;
      showFriend = 1;
    case 1108: 
      okLabel = "发送";
      this.mode = 0;
      showWhisper = 0;
      showSnap = 0;
      showPicture = 0;
      showFace = 0;
      break;
    default:
      break;
    }
    // When `Config.enableNotify` is off, the picture button is dropped for every type, even type
    // 201.
    if (!Config.enableNotify) {
      showPicture = 0;
    }
    this.menuBar = new CommandBar(121, this);
    addItem(this.menuBar);
    this.menuBar.setEnabled(true);
    
    CommandAreaItem okCommand = new CommandAreaItem(122, this, okLabel);
    okCommand.setCallback(this);
    
    CommandAreaItem cancelCommand = new CommandAreaItem(123, this, "取消");
    cancelCommand.setCallback(this);
    
    this.menuBar.setLeftButton(okCommand);
    okCommand.setEnabled(true);
    this.menuBar.setRightButton(cancelCommand);
    cancelCommand.setEnabled(true);
    
    initLeftCommand();
    
    int panelHeight = 120;
    if (this.model.type == 201) {
      panelHeight = 140;
    }
    Image background = ImageLoader.loadImage("/ContentEdit/Panel_Back.png", 0, panelHeight, true);
    this.panel = new ItemList(111, this, 0, 
    
      BaseScreen.getScreenHeight() - background.getHeight() - this.menuBar.getBounds().getHeight(), 
      BaseScreen.getScreenWidth(), background.getHeight(), 0, "/ContentEdit/Panel_Back.png", 
      false, true);
    addItem(this.panel);
    
    TextLabel titleLabel = new TextLabel(132, this, 10, 0, this.panel.getBounds().getWidth() - 10, 30, 
      title, 0, 0);
    this.panel.addItem(titleLabel);
    
    this.editor = new ContentListPanel(133, this, 5, 30, BaseScreen.getScreenWidth() - 10, 63, request.text, 
      this.mode, 1);
    int row = this.panel.addRow();
    this.panel.addItemToRow(row, this.editor);
    this.editor.setListener(this);
    this.editor.requestFocus();
    
    row = this.panel.addRow();
    
    // `x` advances only past buttons that were actually added, so the shown buttons pack left from
    // x 6 with 8-pixel gaps, whatever the mix.
    int x = 6;
    if (showFace != 0)
    {
      UnreadBadgeItem button = new UnreadBadgeItem(142, this, 6, this.editor.getBounds()
        .getBottom() + 2, null, null, "/ContentEdit/Button_Face.png");
      button.setMode(2);
      button.useHighlightColor(15847600);
      if (this.model.type == 201) {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight() - 20) / 3);
      } else {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight()) / 2);
      }
      this.panel.addItemToRow(row, button);
      button.setListener(this);
      x = button.getBounds().getRight() + 8;
    }
    if (showPicture != 0)
    {
      UnreadBadgeItem button = new UnreadBadgeItem(143, this, x, this.editor.getBounds()
        .getBottom() + 2, null, null, "/ContentEdit/Button_Picture.png");
      button.setMode(2);
      button.useHighlightColor(15847600);
      if (this.model.type == 201) {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight() - 20) / 3);
      } else {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight()) / 2);
      }
      this.panel.addItemToRow(row, button);
      button.setListener(this);
      x = button.getBounds().getRight() + 8;
    }
    if (showSnap != 0)
    {
      UnreadBadgeItem button = new UnreadBadgeItem(144, this, x, this.editor.getBounds()
        .getBottom() + 2, null, null, "/ContentEdit/Button_Snap.png");
      button.setMode(2);
      button.useHighlightColor(15847600);
      if (this.model.type == 201) {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight() - 20) / 3);
      } else {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight()) / 2);
      }
      this.panel.addItemToRow(row, button);
      button.setListener(this);
      x = button.getBounds().getRight() + 8;
    }
    
    // The friend button is the last left-packed item, so `x` is not advanced after it.
    if (showFriend != 0)
    {
      UnreadBadgeItem button = new UnreadBadgeItem(145, this, x, this.editor.getBounds()
        .getBottom() + 2, null, null, "/ContentEdit/Button_Friend.png");
      button.setMode(2);
      button.useHighlightColor(15847600);
      if (this.model.type == 201) {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight() - 20) / 3);
      } else {
        button.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - button.getBounds().getHeight()) / 2);
      }
      this.panel.addItemToRow(row, button);
      button.setListener(this);
    }
    
    // The whisper checkbox is right-aligned. After it is added, its provisional x of screen width
    // minus 66 is replaced using its own width, so its right edge sits 8 pixels from the screen
    // edge.
    if (showWhisper != 0)
    {
      this.whisperBox = new CheckBox(147, this, BaseScreen.getScreenWidth() - 66, 
        this.editor.getBounds().getBottom() + 2, "悄悄话", null, null);
      this.panel.addItemToRow(row, this.whisperBox);
      this.whisperBox.getBounds().setX(BaseScreen.getScreenWidth() - this.whisperBox.getBounds().getWidth() - 8);
      if (this.model.type == 201) {
        this.whisperBox.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - this.whisperBox.getBounds().getHeight() - 20) / 3);
      } else {
        this.whisperBox.getBounds().setY(
          this.editor.getBounds().getBottom() + (background.getHeight() - this.editor.getBounds().getBottom() - this.whisperBox.getBounds().getHeight()) / 2);
      }
    }
    
    // The signature checkbox reuses `whisperBox`. Type 201 is the only type with this flag, and it
    // never shows the whisper box, so the two do not clash.
    if (showSignature != 0)
    {
      this.whisperBox = new CheckBox(147, this, 6, this.editor.getBounds().getBottom() + 20 + 2, null, 
        "/CheckBox/Signature_Normal.png", "/CheckBox/Signature_Select.png");
      row = this.panel.addRow();
      this.panel.addItemToRow(row, this.whisperBox);
      // The signature box sits in its own row below the buttons, at editor bottom + 2·gap + 20.
      // For example, with a 140-high panel, an editor bottom of 93 and a 20-high box, gap =
      // (140-93-20-20)/3 = 2, giving y 117.
      int gap = (background.getHeight() - this.editor.getBounds().getBottom() - this.whisperBox.getBounds().getHeight() - 20) / 3;
      this.whisperBox.getBounds().setY(this.editor.getBounds().getBottom() + gap * 2 + 20);
    }
  }
  
  /**
   * Dispatches on widget id: 122 submit, 123 cancel, 142 emoticons, 143 picture, 144 camera, 145
   * friends, 146 attached-image viewer, and 133 the editor itself.
   */
  public final void onEvent(Widget widget)
  {
    super.onEvent(widget);
    switch (widget.getId())
    {
    case 122: 
      // For types 201 and 1108 and the others, empty text after trimming stops the submit with a
      // popup. Type 209 instead replaces empty text with a default forward message.
      String text = this.editor.getText().trim();
      if (text == null) {
        return;
      }
      if (this.model.type == 201)
      {
        if (text.length() <= 0)
        {
          showMessagePopup(4, "请输入内容！", this.menuBar);
          return;
        }
      }
      else if (this.model.type == 209)
      {
        if (text.length() <= 0) {
          text = "转发记录";
        }
      }
      else if (text.length() <= 0)
      {
        showMessagePopup(4, "请输入内容！", this.menuBar);
        return;
      }
      // Resources are released and the draft is saved before the request is built, so the text
      // survives even if sending fails.
      releaseResources();
      saveDraft(text);
      this.model.text = text;
      if (this.whisperBox != null) {
        this.model.whisper = this.whisperBox.isChecked();
      }
      // Each branch runs only when `parentScreen` is set. It builds a POST `NetRequest` whose
      // request code equals the type, whose `client` is the response parser, and whose listener is
      // `parent`. Except for 209, it also carries a multipart body tied to a fresh boundary.
      switch (this.model.type)
      {
      case 201: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.requestMethod = 1;
          netRequest.client = new ApiResponse();
          netRequest.requestCode = 201;
          
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          String verify = settings.getVerify();
          String url = null;
          // The URL is built only when a verify token exists; without one, `url` stays null and
          // the request is still sent.
          if ((verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            
            buffer.append("/capi/rest.php?method=record.post");
            buffer.append("&verify=").append(verify);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          // Privacy code 1 is sent when the signature box is checked, otherwise 2. The selected
          // attachments go into the multipart body.
          int privacy = this.whisperBox.isChecked() ? 1 : 2;
          netRequest.postData = KaixinApi.buildPrivacyStatusRequest(settings.getUid(), 
            settings.getVerify(), 1, text, privacy, this.model.attachments, boundary);
          
          this.parentScreen.sendRequest(netRequest, "正在发送...", true);
        }
        break;
      case 204: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.attachment = this.model.attachment;
          netRequest.requestMethod = 1;
          netRequest.client = new ApiResponse();
          netRequest.requestCode = 204;
          // The reply target's `parentId` is taken from the request attachment when it is a
          // `Request`, otherwise from the model.
          Request target = (Request)netRequest.attachment;
          String parentId;
          if (target != null) {
            parentId = target.parentId;
          } else {
            parentId = this.model.parentId;
          }
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          String verify = settings.getVerify();
          String url = null;
          if ((verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            
            buffer.append("/comment/reply.php?");
            buffer.append("&verify=").append(verify);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          
          netRequest.postData = KaixinApi.buildReplyRequest(settings.getUid(), 
            settings.getVerify(), parentId, this.model.recordId, text, boundary);
          
          this.parentScreen.sendRequest(netRequest, "正在回复...", true);
        }
        break;
      case 205: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.attachment = this.model.attachment;
          netRequest.requestMethod = 1;
          netRequest.client = new ApiResponse();
          netRequest.requestCode = 205;
          
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          String verify = settings.getVerify();
          String url = null;
          if ((verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            
            buffer.append("/comment/post.php?");
            buffer.append("&verify=").append(verify);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          
          netRequest.postData = KaixinApi.buildTypedPostRequest(settings.getUid(), 
            settings.getVerify(), this.model.postType, this.model.recordId, this.model.parentId, 
            text, this.model.whisper, boundary);
          
          this.parentScreen.sendRequest(netRequest, "正在提交...", true);
        }
        break;
      case 206: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.attachment = this.model.attachment;
          netRequest.requestMethod = 1;
          netRequest.client = new ApiResponse();
          netRequest.requestCode = 206;
          
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          // Unlike the other branches, this URL comes from a helper given the verify token rather
          // than from an inline buffer.
          netRequest.url = KaixinApi.getPostMessageUrl(settings.getVerify());
          
          netRequest.postData = KaixinApi.buildSendMessageRequest(settings.getUid(), 
            settings.getVerify(), null, this.model.recordId, text, boundary);
          
          this.parentScreen.sendRequest(netRequest, "正在回复...", true);
        }
        break;
      case 207: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.attachment = this.model.attachment;
          netRequest.requestMethod = 1;
          // Status updates parse the response with `SessionSettings`, not `ApiResponse`.
          netRequest.client = new SessionSettings();
          netRequest.requestCode = 207;
          
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          String verify = settings.getVerify();
          String url = null;
          if ((verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            
            buffer.append("/home/update_status.php?");
            buffer.append("&verify=").append(verify);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          
          netRequest.postData = KaixinApi.buildStateRequest(settings.getUid(), 
            settings.getVerify(), text, boundary);
          
          this.parentScreen.sendRequest(netRequest, "正在发布...", true);
        }
        break;
      case 208: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.attachment = this.model.attachment;
          netRequest.requestMethod = 1;
          netRequest.client = new ErrorResult();
          netRequest.requestCode = 208;
          
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          String verify = settings.getVerify();
          String url = null;
          if ((verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            
            buffer.append("/feedback/feedback.php?");
            buffer.append("&verify=").append(verify);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          
          netRequest.postData = KaixinApi.buildCommentRequest(settings.getUid(), 
            settings.getVerify(), text, boundary);
          
          this.parentScreen.sendRequest(netRequest, "正在发布...", true);
        }
        break;
      case 209: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.attachment = this.model.attachment;
          netRequest.requestMethod = 1;
          netRequest.client = new SessionSettings();
          netRequest.requestCode = 209;
          
          // A boundary is set, but no post body is built: uid, verify, content and record id all
          // travel in the query string, with the content URL-encoded.
          netRequest.boundary = KaixinApi.newBoundary();
          
          if (this.forwardSuffix != null)
          {
            // For example, 150 characters with a separator at index 120 are cut to 120 and the
            // loop stops. Text over 140 with no separator is sent at full length.
            text = new StringBuffer(String.valueOf(text)).append(this.forwardSuffix).toString();
            // cut trailing forwarded segments at the '‖' separator until the text fits
            while (text.length() > 140 && text.lastIndexOf(8214) >= 0) {
              text = text.substring(0, text.lastIndexOf(8214));
            }
          }
          String uid = settings.getUid();
          String verify = settings.getVerify();
          String recordId = this.model.recordId;
          
          String url = null;
          if ((verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            buffer.append("/capi/rest.php?method=Record.forward");
            buffer.append("&uid=").append(uid);
            buffer.append("&verify=").append(verify);
            buffer.append("&content=").append(KaixinApi.urlEncode(text));
            buffer.append("&rid=").append(recordId);
            buffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          
          this.parentScreen.sendRequest(netRequest, "正在发布...", true);
        }
        break;
      case 1108: 
        if (this.parentScreen != null)
        {
          AppSettings settings = AppSettings.getInstance();
          NetRequest netRequest = new NetRequest(this.parent);
          netRequest.requestMethod = 1;
          netRequest.client = new DefaultPage();
          netRequest.requestCode = 1108;
          
          String boundary = KaixinApi.newBoundary();
          netRequest.boundary = boundary;
          
          // For this type the model's attachment must be a `FriendEntry`, the person being added.
          FriendEntry friend = (FriendEntry)this.model.attachment;
          String touid = friend.uid;
          
          String uid = settings.getUid();
          String verify = settings.getVerify();
          String url = null;
          // Here both uid and verify must be non-empty before a URL is built.
          if ((uid != null) && (uid.length() > 0) && (verify != null) && (verify.length() > 0))
          {
            StringBuffer buffer = new StringBuffer("http://api.sns.example");
            
            buffer.append("/capi/rest.php?method=friend.addFriend");
            buffer.append("&verify=").append(verify);
            buffer
              .append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = buffer.toString();
          }
          netRequest.url = url;
          
          netRequest.postData = KaixinApi.buildTouidRequest(settings.getUid(), 
            settings.getVerify(), touid, text, null, null, null, boundary);
          
          // The attachment is replaced only after the body is built, with a pair of the sent text
          // and the original friend entry, so the listener gets both.
          Vector attachment = new Vector();
          attachment.addElement(text);
          attachment.addElement(this.model.attachment);
          netRequest.attachment = attachment;
          
          this.parentScreen.sendRequest(netRequest, "正在发送...", true);
        }
        break;
      default:
        break;
      }
      return;
    case 143: 
      // The attachment vector is created on demand. Only one photo is allowed, so any existing
      // attachment blocks another pick with a popup.
      if (this.model.attachments == null) {
        this.model.attachments = new Vector(1);
      }
      if (this.model.attachments.size() > 0) {
        showMessagePopup(4, "最多可选择一张照片", this.menuBar);
        return;
      }
      show(new FilePickerScreen(2, null));
      return;
    case 144: 
      // The camera shares the picture's one-photo limit and the same lazily created vector.
      if (this.model.attachments == null) {
        this.model.attachments = new Vector(1);
      }
      if (this.model.attachments.size() > 0) {
        showMessagePopup(4, "最多可选择一张照片", this.menuBar);
        return;
      }
      show(new CameraScreen(1));
      return;
    case 142: 
      // The emoticon screen receives the editor mode; the chosen code comes back through
      // `onResult` case 13.
      show(new AddEmoticonScreen(this.mode));
      return;
    case 133: 
      // Activating the editor opens a full-screen native text box. On reuse, its title, text,
      // 140-character limit and constraints are reset, because a previous session may have left
      // them changed.
      if (this.textBox == null)
      {
        this.textBox = new InputBox("请输入内容", this.editor.getText(), 140, TextField.ANY);
      }
      else
      {
        this.textBox.setTitle("请输入内容");
        this.textBox.setString(this.editor.getText());
        this.textBox.setMaxSize(140);
        this.textBox.setConstraints(TextField.ANY);
      }
      // The box is tagged with the editor's widget id and reports back to `onInputOk` or
      // `onInputCancel`.
      this.textBox.setTag(widget.getId());
      
      this.textBox.setListener(this);
      
      Display display = Display.getDisplay(KXMidlet.getInstance());
      display.setCurrent(this.textBox);
      return;
    case 145: 
      show(new FriendListScreen(2));
      return;
    case 146: 
      // The image viewer opens on the current attachments starting at index 0.
      show(new ImageViewScreen(2, this.model.attachments, 0, null, -1));
      break;
    case 123: 
      // Cancel keeps the current text in the model and as a draft, then dismisses with result code
      // 1.
      this.model.text = this.editor.getText();
      this.model.text.trim();
      saveDraft(this.editor.getText());
      dismiss(1, 0, null);
      return;
    default:
      break;
    }
  }
  
  /**
   * Copies the native box's text into the editor, then returns the display to the main canvas.
   */
  public final void onInputOk(int value)
  {
    if (this.textBox != null) {
      this.editor.setText(this.textBox.getString());
    }
    Display display = Display.getDisplay(KXMidlet.getInstance());
    display.setCurrent(MainCanvas.getInstance());
    
    BaseScreen.repaintScreen();
  }
  
  /**
   * Returns to the main canvas without touching the editor text.
   */
  public final void onInputCancel()
  {
    Display display = Display.getDisplay(KXMidlet.getInstance());
    display.setCurrent(MainCanvas.getInstance());
    
    BaseScreen.repaintScreen();
  }
  
  /**
   * Stores the text under a cache type chosen by request type. Types 204, 205, 206 and 209 key the
   * draft by `recordId`, so each record keeps its own draft. The other types share one key per
   * type. A null draft or an unlisted type saves nothing.
   */
  private void saveDraft(String draft)
  {
    if (draft == null) {
      return;
    }
    AppSettings settings = AppSettings.getInstance();
    switch (this.model.type)
    {
    case 201: 
      settings.putCacheEntry(AppSettings.writeRecordType, "", draft);
      break;
    case 204: 
      settings.putCacheEntry(AppSettings.messageReplyType, this.model.recordId, draft);
      break;
    case 205: 
      settings.putCacheEntry(AppSettings.commentType, this.model.recordId, draft);
      break;
    case 206: 
      settings.putCacheEntry(AppSettings.smsReplyType, this.model.recordId, draft);
      break;
    case 1108: 
      settings.putCacheEntry(AppSettings.addFriendType, "", draft);
      break;
    case 207: 
      settings.putCacheEntry(AppSettings.updateStateType, "", draft);
      break;
    case 208: 
      settings.putCacheEntry(AppSettings.feedBackType, "", draft);
      break;
    case 209: 
      settings.putCacheEntry(AppSettings.repasteType, this.model.recordId, draft);
      break;
    default:
      break;
    }
  }
  
  private final void refreshImages()
  {
    // Three cases: no attachments removes any image button, a first attachment creates it, and a
    // later change only re-enables it.
    int count = this.model.attachments.size();
    if (count <= 0)
    {
      if (this.imageStrip != null)
      {
        this.imageStrip.setEnabled(false);
        // The editor takes focus before the button is removed, so focus does not rest on a removed
        // item.
        this.editor.requestFocus();
        this.panel.removeItem(this.imageStrip);
        this.imageStrip = null;
      }
    }
    else if (this.imageStrip == null)
    {
      // The button sits 32 pixels from the right screen edge and is centred in the space below the
      // editor, like the other buttons.
      int x = BaseScreen.getScreenWidth() - 32;
      int y = this.editor.getBounds().getBottom() + 3;
      this.imageStrip = new UnreadBadgeItem(146, this, x, y, null, null, "/ContentEdit/Button_ImageContainer.png");
      Image background = ImageLoader.loadImage("/ContentEdit/Panel_Back.png", 0, 0, true);
      this.imageStrip.setMode(2);
      this.imageStrip.useHighlightColor(15847600);
      this.imageStrip.getBounds().setY(this.editor.getBounds().getBottom() + 
        (background.getHeight() - this.editor.getBounds().getBottom() - this.imageStrip.getBounds().getHeight()) / 2);
      this.imageStrip.setListener(this);
      
      // The button is added to row index 1, the same row the constructors use for the face and
      // friend buttons.
      this.panel.addItemToRow(1, this.imageStrip);
    }
    else
    {
      this.imageStrip.setEnabled(true);
    }
    BaseScreen.repaintScreen();
  }
}
