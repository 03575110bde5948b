/*
 * Preview page for a picture passed in as bytes. It decodes the picture once to build a framed
 * thumbnail and shows file size and resolution; modes 0 and 1 also add a title field and an album
 * button. The upload command hands the bytes back through dismiss with code -1001 in modes 2 and
 * 3. In other modes it posts them as request 710, whose reply is handled in onNetResponse. The
 * title comes back through onInputOk and the album through onResult. On out-of-memory the
 * constructor returns early with loadFailed set and no widgets built.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class PhotoUploadPage extends BaseScreen implements NetListener, SelectionListener {
	
    /**
     * Mode selects labels and behavior: 0 and 1 upload, 2 and 3 return the bytes; 0 and 2 label
     * the second button for retaking, 1 and 3 for reselecting.
     */
    private int mode;

    private byte[] imageData = null; 
    private Image image = null;
    private int sizeKb = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    
    private Image thumbnail = null;
    private CommandAreaItem uploadButton = null;
    private CommandAreaItem reselectButton = null;
    
    private ItemList panel = null;
    private TextLabel sizeLabel = null;
    private Button albumButton = null;
    private EditField titleInput = null;
    
    private InputBox textBox = null;
    
    private int albumId = -1;
    private String albumName = "手机相册";
    private String title = ""; 
    private String extension = null;
    
    private boolean loadFailed = false;
    public final boolean isLoadFailed() {
		return loadFailed;
	}
    public PhotoUploadPage(int mode, byte[] data, String fileName)
    {
    	this.mode = mode;
    	imageData = data;
    	// Splits at the last dot: cat.photo.jpg gives title cat.photo and extension .jpg; a name
    	// without a dot leaves the title empty and the extension null.
    	if( fileName != null ) {
    		int idx = fileName.lastIndexOf('.');
    		if( idx >= 0 )
    		{
    			title = fileName.substring( 0, idx);
    			extension =  fileName.substring( idx);
    		}
    	}
    	try
    	{
    		image = Image.createImage( imageData, 0, imageData.length );
    	}catch(OutOfMemoryError e) {
    		loadFailed = true;
    		return;
    	}
    	imageWidth = image.getWidth();
    	imageHeight = image.getHeight();
    	
        // Whole kilobytes rounded down but never below 1: 500 bytes shows 1K, 3000 bytes shows 2K.
        sizeKb = imageData.length / 1024;
        sizeKb = sizeKb > 0 ? sizeKb : 1;
        
    	TitleBar titleBar = new TitleBar( 111, this, "/TitleBar.png" );
    	addItem( titleBar );
    	titleBar.setEnabled( true );
    	
    	TextLabel label = new TextLabel( 113, this, 9, 0, titleBar.getBounds().getWidth() - 9, titleBar.getBounds().getHeight(), "照片预览", 0xffffff, 0);
    	titleBar.addItem( label );
    	label.setEnabled( true );
    	
    	menuBar = new CommandBar( 121, this );
    	addItem( menuBar );
    	menuBar.setEnabled( true );
    	
    	if( this.mode != 3 &&  this.mode != 2 )
    		uploadButton = new CommandAreaItem( 122, this, "上传" );
    	else
    		uploadButton = new CommandAreaItem( 122, this, "选择" );
    	uploadButton.setCallback( this );
    	if( this.mode != 0 && this.mode != 2 )
    		reselectButton = new CommandAreaItem( 123, this, "重选" );
    	else
    		reselectButton = new CommandAreaItem( 123, this, "重拍" );
    	reselectButton.setCallback( this );
    	menuBar.setLeftButton( uploadButton );
    	uploadButton.setEnabled( true );
    	menuBar.setRightButton( reselectButton );
    	reselectButton.setEnabled( true );
    	initLeftCommand();
    	initRightCommand();
    	
    	// 图片
        int top = titleBar.getBounds().getHeight();
    	int width = BaseScreen.getScreenWidth();
        int height = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - menuBar.getBounds().getHeight();
    	panel = new ItemList(152, this, 0, top, width, height, 0xececec, null, false, false);
        addItem(panel);

        width = image.getWidth();
        height = image.getHeight();
        int newWidth = width;
        int newHeight = height;
        
        int maxWidth = panel.getBounds().getWidth() - 30; 
        int maxHeight = panel.getBounds().getHeight() / 2;
        // Keeps the aspect ratio until the thumbnail fits within the panel width minus 30 and half
        // the panel height. For example, 640 by 480 into 210 by 130 becomes 210 by 157 after the
        // width step, then 173 by 130 after the height step.
        while( newWidth > maxWidth || newHeight > maxHeight )
        {
        	if( newWidth > maxWidth ) {
        		newHeight = newHeight * maxWidth / newWidth;
        		newWidth = maxWidth; 
        	}
        	if( newHeight > maxHeight ) {
        		newWidth = (newWidth * maxHeight / newHeight);
        		newHeight = maxHeight;
        	}
        }
        try
        {
        	thumbnail = ImageLoader.scaleImage( image, newWidth, newHeight );
        }catch(OutOfMemoryError e) 
        {
        	loadFailed = true;
        	BaseScreen.repaintScreen();
        	return;
        }
        
        // The full-size decode is dropped once the thumbnail exists; imageData is kept because
        // both upload and return need the original bytes.
        image = null;
        
        int border = 7;
        // Centered frame with a 7-pixel border: a light grey outer rectangle, a white one inset by
        // 1 pixel, and the thumbnail 7 pixels inside the outer one at y 15.
        int offset = (panel.getBounds().getWidth() - thumbnail.getWidth()) / 2 - border;
        
        ColorFillItem frame = new ColorFillItem(this, -1, this, offset, 8, 
                thumbnail.getWidth() + border * 2, thumbnail.getHeight() + border * 2, 0xe0e0e0);
        ColorFillItem innerFrame = new ColorFillItem(this, -1, this, offset + 1, 9,
                thumbnail.getWidth() + (border - 1) * 2, thumbnail.getHeight() + (border - 1) * 2, 0xffffff);
        panel.addItem(frame);
        panel.addItem(innerFrame);
        
        int row = panel.addRow();
        ImageItem preview = new ImageItem(-1, this, offset + border, 15, thumbnail.getWidth(),
                thumbnail.getHeight(), false, false);
        preview.setImage(thumbnail);
        panel.addItemToRow(row, preview);

        // 分辨率
        top = preview.getBounds().getBottom() + 15;
        height = TextUtil.getNormalFont().getHeight();
        String text = "大小:" + sizeKb + "K   分辨率:" + imageWidth + "*" + imageHeight;
        width = TextUtil.getNormalFont().stringWidth(text);
        offset = (panel.getBounds().getWidth() - width) / 2;
        sizeLabel = new TextLabel(-1, this, offset, top, width, height, text, 0x666666,
                0);
        panel.addItem(sizeLabel);
        
        if (this.mode == 1 || this.mode == 0) {
            width = BaseScreen.getScreenWidth() - 8 - 8;
            albumButton = new Button(201, this, 8, top, width, albumName, 0,
                    4);
            // The album button is pinned 8 pixels above the panel bottom and the title field 8
            // pixels above the button, so both stay at the bottom whatever the thumbnail size.
            offset = panel.getBounds().getHeight() - 8 - albumButton.getBounds().getHeight();
            albumButton.getBounds().setY(offset);
            albumButton.setListener(this);
            albumButton.setColors(0, 0x336699);

            width = BaseScreen.getScreenWidth() - 8 - 8;
            String titleText = TextUtil.truncateWithEllipsis(title, TextUtil.getNormalFont(),
                    width - 6);
            titleInput = new EditField(143, this, 8, offset, width, height, titleText, false, false, 0);
            // An empty title shows a placeholder in the field while title itself stays empty until
            // a command fills it.
            if(title == null || title.length() <= 0) {
            	 titleInput.setText("无标题");
            }
            offset = albumButton.getBounds().getY() - 8 - titleInput.getBounds().getHeight();
            titleInput.getBounds().setY(offset);
            titleInput.setListener(this);
            
            row = panel.addRow();
            panel.addItemToRow(row, titleInput);
            row = panel.addRow();
            panel.addItemToRow(row, albumButton);
        }
        
    	BaseScreen.repaintScreen();
    	BaseScreen.repaintScreen();
    }
	public final void onEvent(Widget widget) 
	{
		super.onEvent(widget);
	    // While a popup is showing, command ids are not acted on here.
	    if(popupItem != null && popupItem.isEnabled()) {
	      return;
	    }
		switch( widget.getId() )
		{
		case 123:
			dismiss(-1000, -1, null);
			BaseScreen.repaintScreen();
			break;
			
		case 122:
			{
			try 
			{
				if( mode == 3 || mode == 2 )
				{
					FileData data = new FileData();
	                if(title == null || title.length() <= 0) {
	                	title = "无标题";
	                }
					// The returned file name joins title and extension again.
					data.fileName = (title + extension);
					data.bytes = imageData;
				    dismiss(-1001, 0, data);
				}else
				{	
					AppSettings setting = AppSettings.getInstance();
		        	if( title == null || title.length() <= 0 )
		        		title = "无标题";
					NetRequest request = new NetRequest(this);
					request.requestMethod = 0;
					request.client = new ApiResponse();
					
					String uploadTitle = null;
	                // The title goes into the URL only when the file name had an extension; it is
	                // URL-encoded.
	                if(title != null && extension != null) {
	                	uploadTitle = title;
	                }
					request.requestCode = 710;
					String uid = setting.getUid();
					String verify = setting.getVerify();
			        request.retries = 5;

					// Without a stored uid and verify value no URL is built, and the request is
					// sent with a null url.
					if (uid == null || verify == null
						|| uid.length() <= 0 || verify.length() <= 0)
					{
						request.url = null;
					}
					else
					{
						StringBuffer sb;
						sb = new StringBuffer("http://upload.example");
						sb.append("/photo/post.php");
						sb.append("?");
						sb.append("&uid=" + uid);
				       	sb.append("&verify=" + verify);
				       	if (uploadTitle != null) {
				       		sb.append("&title=" + KaixinApi.urlEncode(uploadTitle));
				       	}
				    	// albumId starts at -1, so no album id is sent until one has been picked.
				    	if (albumId > 0) {
				    		sb.append("&albumid=" + albumId);
				    	}
						sb.append("&api_version=1.1");
						sb.append("&version=kjava-1.2.0");
						sb.append("&rt=apple_bin");
						sb.append("&face=1");
						request.url = sb.toString();
					}
					request.postData = imageData;

					sendRequest(request, "上传中...", true);
				}
			} catch( OutOfMemoryError e) {
                showMessage( 4, "内存不足，不能读取图片文件！" );
                e.printStackTrace();
            }
			BaseScreen.repaintScreen();
			}
			break;
		case 201:
			AppSettings setting = AppSettings.getInstance();
			String uid = setting.getUid();
			// onResult's case 22 reads the album choice into albumId and albumName and relabels
			// this button.
			show(new AlbumPage( 1, 0, uid, "选择相册", "" ));
			break;
			
		case 143:
            String name = title;
            if(name == "无标题")
            	name = "";

            // One InputBox is created on first use and reused; tag 144 routes its OK to the title
            // branch of onInputOk.
            if( textBox == null )
            {
            	textBox = new InputBox("请输入图片名称", name, 200, TextField.ANY );
                textBox.setTag(144);
                textBox.setListener( this );
            }else {
            	textBox.setString( name );
            }
            Display.getDisplay(KXMidlet.getInstance()).setCurrent(textBox);
			break;		
		}
	}
	 public final void onInputCancel()
	 {
		 Display.getDisplay(KXMidlet.getInstance()).setCurrent( MainCanvas.getInstance() );
	 }
	 public final void onInputOk(int tag) 
	 {
        switch(tag)
        {
        case 144:
        	// The stored title is the full text; only the field shows it truncated to its width
        	// minus 10.
        	title = textBox.getString();
        	if( title != null && title.length() > 0) 
        		titleInput.setText(TextUtil.truncateWithEllipsis(title, TextUtil.getNormalFont(), titleInput.getBounds().getWidth() - 10));
        	else 
        		titleInput.setText("无标题");
        	break;
        default:
            break;
        }
        // Display returns to the main canvas for any tag.
        javax.microedition.lcdui.Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());    
        BaseScreen.repaintScreen();
	 }
	
  public final void onResult(int requestCode, int resultCode, Event data) 
  {
    super.onResult(requestCode, resultCode, data);

    switch(requestCode) 
    {
    case 21:
      // Result code 1, which ConfirmDialog sends for its left and center buttons, closes this
      // page; any other result opens SharePhotoPage.
      if(1 == resultCode) {
        dismiss(-1000, -1, null);
      }else {
          show(new SharePhotoPage());
      }
      break;

    case 22:
      AlbumChoice choice = (AlbumChoice)data;
      if(choice != null)
      {
        albumId = choice.id;
        albumName = choice.name;
        if(albumButton != null) {
          albumButton.setText(albumName);
        }
      }
      break;
      default:
    }
    BaseScreen.repaintScreen();
  }
  
  public final void onHide() {}

protected final void onRelease()
  {
    image = null;
    thumbnail = null;
    imageData = null;
  }

  public final void onNetError(NetRequest request) {
    // Error type 3 shows nothing, type 1 reports a timeout, and any other type a generic
    // connection error.
    if (3 != request.errorType) {
      if (1 == request.errorType) {
        String text = "网络连接超时，请稍候重试！";
        showMessage(4, text);
        return;
      }
      int errorCode = request.statusCode;
      String text = "网络连接出错，请稍候重试！";
      showMessage(4, text);
    }
  }

  public final int onNetResponse(NetRequest request) {
    if(request.requestCode == 710) {// 上传图片
      ApiResponse client = request.client;
      client.parse(request.data);
      // A session error stops handling here.
      if (!checkSessionError(request.client)) {
        return 0;
      }
      if(1 == client.getRet())
      {
        String message = "上传成功！";
        TaggedResult data;
        data = new TaggedResult();
        data.index = 201;
        data.data = null;
        // After a successful upload the confirm offers to keep taking or picking photos; other
        // modes show nothing.
        if (mode == 0) {
       	 showConfirm(data, 1, message, "继续拍照", 
        	 		"返回");
        } else if (mode == 1) {
        	 showConfirm(data, 1, message, "继续选照片", 
        	 		"返回");
        }
      }else {
        String message = "上传失败！";
        showMessage(4, message);
      }
    }
    return 0;
  }
}
