/*
 * Shows a three-tab feed of friends' activity ("all", "important", "organizations") as a singleton
 * screen that is built lazily. requestHomeFeed sends one batched request for all three tabs.
 * onNetResponse (code 101) resets every list, caches each tab's raw section and builds cells only
 * for the visible tab; onTabSelected builds any other tab from that cache the first time it is
 * shown. A "view more" button (id 262) pages the current tab using the ctime of its last feed cell
 * (codes 102–104). Selecting a cell stores it in selectedItem, swaps the soft keys and adds action
 * buttons; onEvent dispatches those buttons by id, and each action reads the cell's
 * DocumentContext tag.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 好友分享
public final class NewsFeedScreen extends BaseScreen implements ContentListener, NetListener, ActionListener
{
	/**
	 * The single shared screen. getInstance creates it on first use, and releaseResources sets it
	 * back to null.
	 */
	private static NewsFeedScreen instance = null;
	
	public static NewsFeedScreen getInstance( )
	{
		if ( instance == null )
		{
			instance = new NewsFeedScreen( );
		}
		
		return instance;
	}

	//: ---- constructors
	protected NewsFeedScreen( )
	{
		// Widget ids 121–125 are the values onEvent switches on: 122 options, 123 back, 124
		// select, 125 cancel. The menu bar is added first and its height is later subtracted from
		// the screen height to size the tab bar and the options menu.
		menuBar = new CommandBar( 121, this );
		addItem( menuBar );
		menuBar.setEnabled( true );
		
		optionsCommand = new CommandAreaItem( 122, this, "选项" );
		optionsCommand.setCallback( this );
		
		backCommand = new CommandAreaItem( 123, this, "返回" );
		backCommand.setCallback( this );
		
		selectCommand = new CommandAreaItem( 124, this, "选择" );
		selectCommand.setCallback( this );
		
		cancelCommand = new CommandAreaItem( 125, this, "取消" );
		cancelCommand.setCallback( this );
		
		// The idle layout is options on the left and back on the right; select/cancel replace them
		// while the options menu or a selected cell is active, and case 125 and onStart put the
		// idle pair back.
		menuBar.setLeftButton( optionsCommand );
		menuBar.setRightButton( backCommand );
		
		// 布置左右菜单按钮
		initLeftCommand( );
		initRightCommand( );
		
		// The tab bar fills the whole screen above the menu bar; every list below is placed under
		// the tab strip with the remaining height.
		this.tabBar = new TabBar( 251, this, 0, 0, getScreenWidth( ), getScreenHeight( ) - menuBar.getBounds( ).getHeight( ), "/TabCtrl/Logo.png" );
		this.tabBar.setListener( this );
		addItem( this.tabBar );
		
		this.allFeedList = new ScrollList( 252, this, 0, this.tabBar.getBarHeight( ), this.tabBar.getBounds( ).getWidth( ), this.tabBar.getBounds( ).getHeight( ) - this.tabBar.getBarHeight( ) );
		this.allFeedList.setListener( this );
		
		Renderer tab;
		
		// Tabs are added in the order all, important, organizations, so tab index 0/1/2 matches
		// the feed cache slot, the section index in response 101 and the paging codes 102/103/104.
		tab = new Renderer( null, this.allFeedList, "全部" );
		this.tabBar.addItem( tab );
		
		this.importantFeedList = new ScrollList( 253, this, 0, this.tabBar.getBarHeight( ), this.tabBar.getBounds( ).getWidth( ), this.tabBar.getBounds( ).getHeight( ) - this.tabBar.getBarHeight( ) );
		this.importantFeedList.setListener( this );
		
		tab = new Renderer( null, this.importantFeedList, "重要" );
		this.tabBar.addItem( tab );
		
		this.orgFeedList = new ScrollList( 254, this, 0, this.tabBar.getBarHeight( ), this.tabBar.getBounds( ).getWidth( ), this.tabBar.getBounds( ).getHeight( ) - this.tabBar.getBarHeight( ) );
		this.orgFeedList.setListener( this );
		
		tab = new Renderer( null, this.orgFeedList, "机构" );
		this.tabBar.addItem( tab );
		
		// contentBottomY is the list height minus the Back image height, e.g. 260 - 30 = 230; it
		// caps the summary board height and sets the thumbnail view height in createFeedItem and
		// onItemActivated.
		Image img = ImageLoader.loadImage( "/OperatorBar/Back.png", 0, 0, true );
		this.contentBottomY = allFeedList.getBounds( ).getHeight( ) - img.getHeight( );
		
		this.tabBar.selectItem( 0 );
	}
	
	public final void refreshAllLists( )
	{
		// Resets the three tab lists; a missing tab or missing content is skipped. The loop bound
		// 3 matches the three tabs added in the constructor.
		ScrollList list;
		Renderer tab;
		
		for ( int i = 0; i < 3; i++ )
		{
			tab = this.tabBar.getItem( i );
			if ( tab != null )
			{
				list = ( ScrollList ) tab.getContent( );
				if ( list != null )
				{
					list.reset( );
				}
			}
		}
	}
	
	public final void onShow( ) {}
	
	//: ---- overrides
	protected final void onRelease( ) {}
	
	// Dismissing releases the widget list, so the next getInstance builds the screen afresh.
	public final void releaseResources( )
	{
		super.releaseResources( );
		instance = null;
	}
	
	/*: ---- interface handlers methods---- */
	public final void onEvent( Widget source )
	{
		// The base screen handles the event first; the switch below then acts on this screen's own
		// widget ids.
		super.onEvent( source );
		
		switch( source.getId( ) )
		{
		case 122:
		{
			// The options menu is created once and then reused. It is positioned just above the
			// menu bar: with a 320 px screen, a 30 px menu bar and a 120 px menu, oy = 320 - 30 -
			// 120 = 170.
			if ( this.optionsMenu == null )
			{
				this.optionsMenu = new RowList( 132, this, false );
				addItem( optionsMenu );
				
				MenuItem item;
				
				item = new MenuItem( 133, this, "1.刷新", 1 );
				optionsMenu.addRow( item );
				item.setListener( this );
				
				item = new MenuItem( 134, this, "2.返回主菜单", 2 );
				optionsMenu.addRow( item );
				item.setListener( this );
				
				item = new MenuItem( 135, this, "3.注销登录", 3 );
				optionsMenu.addRow( item );
				item.setListener( this );
				
				item = new MenuItem( 136, this, "4.退出", 4 );
				optionsMenu.addRow( item );
				item.setListener( this );
				
				int ox = 0;
				int oy = getScreenHeight( ) - menuBar.getBounds( ).getHeight( ) - optionsMenu.getBounds( ).getHeight( );
				
				optionsMenu.placeAt( ox, oy );
			}
			
			// While the menu is open, options/back are disabled and select/cancel take their
			// soft-key slots, so the same two keys now confirm or close the menu.
			optionsMenu.setEnabled( true );
			optionsCommand.setEnabled( false );
			this.backCommand.setEnabled( false );
			menuBar.setLeftButton( selectCommand );
			selectCommand.setEnabled( true );
			menuBar.setRightButton( cancelCommand );
			cancelCommand.setEnabled( true );
			repaintScreen( );
		}
			break;
			
		case 123:
			dismiss( 1, 0, null );
			break;

		case 124:
			// 以确认键处理本次选择
			handleKey( -5 );
			break;

		case 125:
			// Cancel closes the options menu if it exists, collapses any selected cell, and
			// restores the idle options/back soft keys.
			if ( this.optionsMenu != null )
			{
				this.optionsMenu.setEnabled( false );
			}
			
			if ( this.selectedItem != null )
			{
				this.selectedItem.collapse( );
			}

			selectCommand.setEnabled( false );
			cancelCommand.setEnabled( false );
			menuBar.setLeftButton( optionsCommand );
			optionsCommand.setEnabled( true );
			menuBar.setRightButton( this.backCommand );
			this.backCommand.setEnabled( true );
			repaintScreen( );
			break;

		case 133:
			// 刷新首页动态
			requestHomeFeed( );
			break;
			
		case 134:
			close( );
			break;
			
		case 135:
			// 注销
			confirmLogout( );
			break;
			
		case 136:
			// 退出
			confirmExit( );
			break;

		case 142:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			// Button 142 ("收起") only collapses the expanded cell, which leaves the selection soft
			// keys in place.
			selectedItem.collapse( );
		}
			break;

		case 143:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			// Comment, view-comments, image, repost and diary actions all take users[0] as the
			// owner. That slot is filled first, from the 1018 forwarder or else the title's names.
			DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
			if( extra != null && extra.users != null && extra.users.size( ) > 0 )
			{
				StampedText userinfo = ( StampedText ) extra.users.elementAt( 0 );
				if( userinfo != null )
				{
					// 传递相关属性到评论发布窗口
					String confirmMsg = "对" + TextUtil.abbreviate( userinfo.name ) + "的";
					// Only types 2 (diary), 3 (status) and 1018 (record) get a noun; for any other
					// type the prompt has no noun before "评论".
					switch ( extra.type )
					{
					case 2:
						confirmMsg += "日记";
						break;

					case 3:
						confirmMsg += "状态";
						break;

					case 1018:
						confirmMsg += "记录";
						break;
					}
					confirmMsg += "评论";
					
					ComposeScreen next;
					Request data;
					AppSettings settings;
					
					settings = AppSettings.getInstance( );
					
					data = new Request( );
					// Request type 205 is the comment post. The draft text is looked up by comment
					// type and record id, so an unsent comment on the same record reappears; the
					// comment cache is cleared after a successful 205 in onNetResponse.
					data.type = 205;
					data.postType = extra.type;
					data.parentId = String.valueOf( userinfo.uid );
					// For type 1018 this id is the forward id that createFeedItem stored in place
					// of the original id.
					data.recordId = String.valueOf( extra.id );
					data.text = settings.getCacheValue( AppSettings.commentType , data.recordId );
					
					next = new ComposeScreen( rootList, data, this, confirmMsg );
					this.show( next );
				}
			}
			
			selectedItem.collapse( );
		}
			break;
			
		case 201:
		{
			DocumentContext extra;
			StampedText owner;
			if( selectedItem != null && ( extra = ( DocumentContext ) selectedItem.getTag( ) ) != null
					&& extra.users != null && extra.users.size( ) > 0
					&& ( owner = ( StampedText ) extra.users.elementAt( 0 ) ) != null )
			{
				// Opens the comment list with the feed type, the owner's uid and the whole
				// context; nothing is shown if the cell has no users.
				int tag = extra.type;
				AppSettings.getInstance( );
				long ownerUid = owner.uid;
				NewsCommentPage newTab = new NewsCommentPage( tag, ownerUid, extra );
				this.show( newTab );
			}
			selectedItem.collapse( );
		}
			break;

		case 202:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
			if( extra != null )
			{
				String confirmMsg = "转发记录";
				// Share text is built from the summary and is null when the summary is null;
				// ComposeScreen receives it together with the prompt.
				String shareMsg = buildShareText( extra );
				
				ComposeScreen next;
				Request data;
				AppSettings settings;
				
				settings = AppSettings.getInstance( );
				
				data = new Request( );
				// Request type 209 is the repost; its draft is looked up in the repost cache by
				// record id.
				data.type = 209;
				data.recordId = String.valueOf( extra.id );
				data.text = settings.getCacheValue( AppSettings.repasteType , data.recordId );
				
				next = new ComposeScreen( rootList, data, this, confirmMsg, shareMsg );
				this.show( next );
			}
			selectedItem.collapse( );
		}
			break;
			
		case 144:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
			StampedText userinfo;
			if( extra != null && extra.users != null && extra.users.size( ) > 0
					&& ( userinfo = ( StampedText ) extra.users.elementAt( 0 ) ) != null )
			{
				// The image source is picked in a fixed priority: forwarded-source images, then
				// the feed's own images, then photos with a large URL. onSelected checks the same
				// order to decide whether to show button 144, so the button only appears when one
				// of these branches can open a viewer.
				if( extra.source != null && extra.source.images != null && extra.source.images.size( ) > 0 )
				{
					ImageViewScreen next = new ImageViewScreen( 1, extra.source.images, 0, String.valueOf( userinfo.uid ), -1 );
					this.show( next );
				}
				else if( extra.images != null && extra.images.size( ) > 0 )
				{
					ImageViewScreen next = new ImageViewScreen( 1, extra.images, 0, String.valueOf( userinfo.uid ), -1 );
					this.show( next );
				}
				else if( extra.photos != null && extra.photos.size( ) > 0 )
				{
					// Only photos with a non-empty large URL are passed on. The viewer opens at
					// index 0, which is therefore always a viewable photo; if none qualify,
					// nothing opens.
					Vector resultList = new Vector( );
					for ( int i = 0; i < extra.photos.size( ); i++ )
					{
						PhotoRecord item = ( PhotoRecord ) extra.photos.elementAt( i );
						if( item != null && item.large != null && item.large.length( ) > 0 )
						{
							resultList.addElement( item );
						}
					}
					if( resultList.size( ) > 0 )
					{
						// 只有在存在有效大图信息的时候打开查看
						ImageViewScreen next = new ImageViewScreen( 4, resultList, 0, String.valueOf( userinfo.uid ), -1 );
						this.show( next );
					}
				}
			}
			selectedItem.collapse( );
		}
			break;
			
		case 145:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
			StampedText userinfo;
			if( extra != null && extra.users != null && extra.users.size( ) > 0
					&& ( userinfo = ( StampedText ) extra.users.elementAt( 0 ) ) != null )
			{
				// Button 145 appears only for type 1088 and lists reposts for the owner (users[0])
				// using the cell's repostData.
				RepostListScreen next = new RepostListScreen( String.valueOf( userinfo.uid ), userinfo.name, extra.repostData );
				this.show( next );
			}
			selectedItem.collapse( );
		}
			break;
			
		case 146:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
			StampedText userinfo;
			if( extra != null && extra.users != null && extra.users.size( ) > 0
					&& ( userinfo = ( StampedText ) extra.users.elementAt( 0 ) ) != null )
			{
				AppSettings settings = AppSettings.getInstance( );
				// The diary page URL uses the WAP verify value instead of the API verify.
				// platformRequest hands it to the device; any exception it throws is turned into a
				// "link failed" message.
				String diaryPageUrl = KaixinApi.getDiaryViewUrl( String.valueOf( userinfo.uid ), settings.getWapVerify( ), String.valueOf( extra.id ) );
				try
				{
					MIDlet midlet = KXMidlet.getInstance( );
					midlet.platformRequest( diaryPageUrl );
				}
				catch ( Exception e )
				{
					this.showMessage( 4, "链接打开失败" );
				}
			}

			selectedItem.collapse( );
		}
			break;
			
		case 147:
		{
			if( selectedItem == null )
			{
				break;
			}
			
			DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
			if( extra != null )
			{
				long voteId = extra.id;
				
				AppSettings settings = AppSettings.getInstance( );
				String uid = settings.getUid( );
				String verify = settings.getVerify( );
				
				// Voting needs a second lookup: code 2001 fetches a uid for the vote, and the vote
				// id rides along in attachment so onNetResponse can build the WAP vote URL.
				NetRequest request = new NetRequest( this );
				request.requestMethod = 1;
				request.requestCode = 2001;
				request.url = KaixinApi.getVoteDetailUrl( uid, verify, voteId );
				request.client = new FriendUid( );
				request.attachment = String.valueOf( voteId );
				this.showCancelPopup( request, this.menuBar, "正在载入" );
			}
			
			selectedItem.collapse( );
		}
			break;

		case 262:
		{
			// Ignored while a popup (such as the loading popup) is shown, so repeated presses
			// cannot queue duplicate page requests.
			if ( this.popupItem != null && this.popupItem.isEnabled( ) )
			{
				break;
			}
			
			int tabIndex = this.tabBar.getSelectedIndex( );
			
			Renderer tab;
			ScrollList list;
			AlbumCell item;
			DocumentContext doc;
			int startidx;
			
			// The last cell in the list is this "view more" cell, so getItemCount() - 2 is the
			// last feed cell; its ctime is the paging cursor. Paging stops when that cell has no
			// tag or its ctime is not positive.
			if ( ( tab = this.tabBar.getItem( tabIndex ) ) != null
					&& ( list = ( ScrollList ) tab.getContent( ) ) != null
					&& ( item = list.getItem( list.getItemCount( ) - 2 ) ) != null
					&& ( doc = ( DocumentContext ) item.getTag( ) ) != null
					&& ( startidx = doc.ctime ) > 0 )
			{
				AppSettings settings = AppSettings.getInstance( );
				String uid = settings.getUid( );
				String verify = settings.getVerify( );
				
				NetRequest request = new NetRequest( this );
				request.requestMethod = 1;
				
				// 20 entries per page; the three tabs differ only by flag ("all", none, "star"),
				// the same order requestHomeFeed uses in its batch.
				switch ( tabIndex )
				{
				case 0:
					request.requestCode = 102;
					request.url = KaixinApi.getPagedListUrl( uid, verify, 20, -1, -1, startidx, -1, -1, "all", true );
					break;
					
				case 1:
					request.requestCode = 103;
					request.url = KaixinApi.getPagedListUrl( uid, verify, 20, -1, -1, startidx, -1, -1, null, true );
					break;
					
				case 2:
					request.requestCode = 104;
					request.url = KaixinApi.getPagedListUrl( uid, verify, 20, -1, -1, startidx, -1, -1, "star", true );
					break;
				}
				
				request.client = new FeedItem( );
				showCancelPopup( request, this.menuBar, "正在载入" );
			}
		}
			break;
			
		default:
			// Ids from 148 up are the home-page buttons added in onSelected, and id - 148 indexes
			// users; e.g. id 150 opens users[2]. An index past the end of users opens nothing.
			if ( source.getId( ) >= 148 )
			{
				// 查看对应用户的首页
				DocumentContext extra;
				if ( this.selectedItem != null && ( extra = ( DocumentContext ) this.selectedItem.getTag( ) ) != null )
				{
					int index = source.getId( ) - 148;
					
					if ( extra.users != null && index < extra.users.size( ) )
					{
						StampedText userinfo = ( StampedText ) extra.users.elementAt( index );
						if ( userinfo != null )
						{
							String uid = String.valueOf( userinfo.uid );
							HomePage page = new HomePage( uid, userinfo.name );
							this.show( page );
						}
					}
				}
				
				selectedItem.collapse( );
			}
			break;
		}
	}
	
	private static String buildShareText( DocumentContext doc )
	{
		if ( doc == null || doc.summary == null )
		{
			return null;
		}
		
		StringBuffer sb = new StringBuffer( );
		
		// append source
		sb.append( "‖" );
		sb.append( "@" );
		sb.append( doc.fuid );
		sb.append( "：" );
		
		TextSegment segment = null;
		
		Vector segments = FeedItem.parseEntries( doc.summary );
		
		for ( int i = 0; i < segments.size( ); i++ )
		{
			segment = ( TextSegment ) segments.elementAt( i );
			if( segment.value != 0L )
			{
				if( segment.kind == 0 || segment.kind == -1 )
				{
					sb.append( segment.value );
				}
				else if( segment.kind == -101 )
				{
					sb.append( segment.text );
					if( segment.text.equals( "‖" ) )
					{
						sb.append( "@" );
					}
				}
			}
			else
			{
				sb.append( segment.suffix );
			}
		}
		
		return sb.toString( );
	}
	
	public final void onResult( int type, int statusCode, Event data )
	{
		// The base class handles the result first. For result type 2, when no popup is active, a
		// fresh feed request is sent only if feed cache slot 0 is empty; otherwise the cached tabs
		// are relied on.
		super.onResult( type, statusCode, data );
		
		this.repaintScreen( );
		
		if ( 2 == type 
		        && ( this.popupItem == null || this.popupItem.isEnabled( ) == false ) 
		)
		{
			AppSettings settings = AppSettings.getInstance( );
			byte[] data2 = settings.getFeedCache( 0 );
			if ( data2 == null )
			{
				this.requestHomeFeed( );
			}
		}
	}
	
	public final void onStart( )
	{
		// Each start drops the selection and restores the idle options/back soft keys, whatever
		// state the screen was left in.
		selectCommand.setEnabled( false );
		cancelCommand.setEnabled( false );
		menuBar.setLeftButton( optionsCommand );
		optionsCommand.setEnabled( true );
		menuBar.setRightButton( backCommand );
		backCommand.setEnabled( true );
		this.selectedItem = null;
	}
	
	public final void onStop( )
	{}
	
	public final void onHide( )
	{}
	
	public final void onNetError( NetRequest request )
	{
		// errorType 3 produces no message, 1 is reported as a timeout, and every other type gets
		// the generic network error.
		if ( 3 != request.errorType )
		{
			if ( 1 == request.errorType )
			{
				this.showMessage( 4, "网络连接超时，请稍候重试！" );
				return;
			}
			
			int statusCode = request.statusCode;
			this.showMessage( 4, "网络连接出错，请稍候重试！" );
		}
	}
	
	public final int onNetResponse( NetRequest request )
	{
		// Always returns 0. The payload is parsed into the client first; then, in order, the
		// expired-login code -22 (checked only for FeedItem clients), the session check and the
		// return code decide what happens. Only ret 1 is a success.
		if ( request == null || request.client == null || request.data == null )
		{
			return 0;
		}
		
		request.client.parse( request.data );
		
		int ret = 0;
		// 检查是否过期错误
		ret = request.client instanceof FeedItem ? ( ( FeedItem ) request.client ).getContentRet( ) : ret;
		if ( ret == -22 )
		{
			// Index 23 tags the confirm dialog so the base screen can tell this expiry prompt
			// apart from other confirmations.
			TaggedResult sig = new TaggedResult( );
			sig.index = 23;
			
			String prompt = "你的登录信息已过期，为了安全起见，请重新登录一下乐友网客户端。";
			this.showConfirm( sig, 4, prompt, "确定", null );
			return 0;
		}
		
		// 检查是否会话错误
		if ( this.checkSessionError( request.client ) == false )
		{
			return 0;
		}
		
		// 获取返回码
		ret = request.client.getRet( );
		if ( ret == 1 )
		{
			AppSettings settings;
			
			if ( request.requestCode == 205 )
			{
				settings = AppSettings.getInstance( );
				// A posted comment no longer needs its draft, so the comment cache is cleared.
				settings.removeCacheEntry( AppSettings.commentType );
				
				this.showMessagePopup( 1, "发布成功", this.menuBar );
			}
			else if ( 209 == request.requestCode )
			{
				this.showMessagePopup( 1, "发布成功", this.menuBar );
			}
			else if ( request.requestCode == 22 )
			{
				ImageItem img;
				ByteImage byteImage;
				Image image;
				
				int nWidthLess = 6;
				int nHeightLess = 6;
				
				int width  = 0;
				int height = 0;

				// Code 22 is a thumbnail load started by loadItemImage; attachment is the
				// ImageItem to fill. The image is scaled to that item's bounds minus 6 px in each
				// direction, e.g. 45x35 becomes 39x29.
				img = ( ImageItem ) request.attachment;
				width = img.getBounds( ).getWidth( ) - nWidthLess;
				height = img.getBounds( ).getHeight( ) - nHeightLess;

				byteImage = ( ByteImage ) request.client;
				image = byteImage.createImage( request.url, width, height, true );
				
				if ( null != image && null != img ) 
				{
					img.setImage( image );
					this.repaintScreen( );
				}
			}
			else if ( 101 == request.requestCode )
			{
				// Full refresh: each list is reset, then filled from its own section of the
				// batched reply.
				FeedItem pkg = ( FeedItem ) request.client;
				settings = AppSettings.getInstance( );
				int tabIndex = tabBar.getSelectedIndex( );
				
				for ( int i = 0; i < 3; i++ )
				{
					Renderer tab = this.tabBar.getItem( i );
					if ( tab == null )
					{
						continue;
					}
					
					ScrollList list = ( ScrollList ) tab.getContent( );
					if ( list == null )
					{
						continue;
					}
					
					list.reset( );
					
					boolean hasFeed = false;
					int head;
					int section;
					// getContents gives the root and getContentId(head, i) gives tab i's section;
					// a negative index at either step leaves the tab empty.
					if ( ( head = pkg.getContents( ) ) >= 0 && ( section = pkg.getContentId( head, i ) ) >= 0 )
					{
						if ( i == 0 )
						{
							// Nickname and logo are taken from tab 0's section only.
							settings.setNickname( pkg.getRealName( section ) );
							settings.setLogo( pkg.getLogo( section ) );
							pkg.getNote( section );
						}
						
						int news;
						if ( ( news = pkg.getNews( section ) ) >= 0 && pkg.getIntValue( news, 0 ) >= 0 )
						{
							hasFeed = true;
							
							// 缓存各标签页的原始数据
							byte[] blobs = pkg.getBlob( news );
							if ( blobs != null && blobs.length > 0 )
							{
								// Each tab's raw section is cached in feed cache i. onTabSelected
								// rebuilds an empty tab from this cache, and onResult only starts
								// a refresh when slot 0 is still empty.
								settings.setFeedCache( blobs, i );
							}
							
							// Only the visible tab is built now; the others are built from cache
							// in onTabSelected. A full page of 20 or more entries earns a "view
							// more" cell.
							if ( i == tabIndex && this.buildFeedItems( pkg, news, list ) >= 20 )
							{
								this.addViewMoreItem( list );
							}
						}
					}
					
					// build no data item
					if ( !hasFeed )
					{
						// The empty placeholder reuses id 261, which onItemActivated and
						// onSelected ignore and which buildFeedItems removes before new cells are
						// appended. Tab 2 gets the "not in any organization" wording.
						AlbumCell empty = new AlbumCell ( 261, this, list.getBounds( ).getWidth( ), false );
						empty.getBounds( ).setHeight( list.getBounds( ).getHeight( ) );
						list.appendItem( empty );
						
						String prompt = "目前没有好友动态";
						if ( i == 2 )
						{
							prompt = "目前您还没有加入任何机构";
						}
						
						TextLabel promptLabel = new TextLabel( -1, this, 0, 0, empty.getBounds( ).getWidth( ), empty.getBounds( ).getHeight( ), prompt, 0x999999, 1 );
						empty.addItem( promptLabel );
					}
				}
			}
			else if ( 102 == request.requestCode )
			{
				// Codes 102–104 append the next page to their list; buildFeedItems first removes
				// the old "view more" cell, and a new one is added only if this page was full as
				// well.
				FeedItem pkg = ( FeedItem ) request.client;
				int index = pkg.getNews( 0 );
				index = this.buildFeedItems( pkg, index, this.allFeedList );
				if ( index >= 20 )
				{
					this.addViewMoreItem( this.allFeedList );
				}
			}
			else if ( 103 == request.requestCode )
			{
				FeedItem pkg = ( FeedItem ) request.client;
				int index = pkg.getNews( 0 );
				index = this.buildFeedItems( pkg, index, this.importantFeedList );
				if ( index >= 20 )
				{
					this.addViewMoreItem( this.importantFeedList );
				}
			}
			else if ( 104 == request.requestCode )
			{
				FeedItem pkg = ( FeedItem ) request.client;
				int index = pkg.getNews( 0 );
				index = this.buildFeedItems( pkg, index, this.orgFeedList );
				if ( index >= 20 )
				{
					this.addViewMoreItem( this.orgFeedList );
				}
			}			
			else if ( 2001 == request.requestCode )
			{
				FriendUid pkg = ( FriendUid ) request.client;
				// The vote page URL combines the returned uid, the WAP verify value and the vote
				// id carried in attachment.
				String url = pkg.getFriendUid( );
				url = KaixinApi.getVoteDetailWapUrl( url, AppSettings.getInstance( ).getWapVerify( ), ( String ) request.attachment );
				
				try
				{
					MIDlet midlet = KXMidlet.getInstance( );
					midlet.platformRequest( url );
				}
				catch ( Exception e )
				{
					e.printStackTrace( );
					this.showMessage( 4, "链接打开失败" );
				}
			}
		}
		else
		{
			// A failed comment uses a modal message, a failed repost a popup above the menu bar,
			// and any other failure a generic "failed to get data" message.
			if ( request.requestCode == 205 )
			{
				this.showMessage( 4, "发布失败" );
			}
			else if ( 209 == request.requestCode )
			{
				this.showMessagePopup( 1, "发布失败", this.menuBar );
			}
			else
			{
				this.showMessage( 4, "获取数据失败!" );
			}
		}
		
		this.repaintScreen( );
		
		return 0;
	}

	public final void onTabSelected( TabBar tabs, Renderer item )
	{
		// Tabs that already have cells are left alone. An empty tab is built from its feed cache
		// slot, with the parsed cached section read from offset 0; if the slot is empty, the tab
		// stays blank until a refresh.
		if ( item == null )
		{
			return;
		}
		
		ScrollList list = ( ScrollList ) item.getContent( );
		if ( list == null )
		{
			return;
		}
		
		int count = list.getItemCount( );
		if ( count <= 0 )
		{
			int tab = this.tabBar.indexOf( item );
			
			AppSettings settings;
			byte[] data;
			int itemCount = 0;
			
			settings = AppSettings.getInstance( );
			data = settings.getFeedCache( tab );
			
			// 用缓存数据构建列表
			if ( data != null )
			{
				FeedItem pkg = new FeedItem( );
				pkg.parse( data );
				itemCount = this.buildFeedItems( pkg, 0, list );
				
				if( itemCount >= 20 )
				{
					if( itemCount >= 20 )
					{
						this.addViewMoreItem( list );
					}	
				}
				this.repaintScreen( );
			}
		}
	}

	public final void onItemActivated( ScrollList src, AlbumCell item )
	{
		// Nothing happens while a popup is shown, or for the id 261 placeholder/"view more" cell;
		// any other cell is treated as a PagedListPanel from createFeedItem.
		if ( this.popupItem != null && this.popupItem.isEnabled( ) )
		{
			return;
		}
		
		if ( src == null || item == null )
		{
			return;
		}
		
		if ( 261 == item.getId( ) )
		{
			return;
		}
		
		PagedListPanel holder = ( PagedListPanel ) item;
		DocumentContext container = ( DocumentContext ) holder.getTag( );
		MessageBoard message = holder.getSummary( );
		if ( container == null || message == null )
		{
			return;
		}
		
		final byte CONTENT_IMAGEVIEW_MAXCOUNT = 3;
		
		// Thumbnails are added on expand only if the feed has any image list and the summary
		// reports images as visible.
		boolean enableFeedImage = ( container.photos != null || container.images != null || ( container.source != null && container.source.images != null ) ) && message.isImagesVisible( );
		
		if( enableFeedImage )
		{
			// 图片区域的高度
			message.setViewHeight( this.contentBottomY - 35 - 5 );
			message.hideImages( false );
			message.setWidth( message.getBounds( ).getWidth( ) );
			
			// 每一条动态最多显示 3 幅缩略图
			int imgCount = 0;
			// Thumbnails start at the summary's left edge just below it and advance by 45 + 7 = 52
			// px: x0, x0 + 52, x0 + 104.
			int x = message.getBounds( ).getX( );
			int y = message.getBounds( ).getBottom( );
			final int gap = 7;
			
			// The three sources are filled in order against one shared count, e.g. 2 source images
			// plus 4 own images give 2 + 1 thumbnails; source images go into the summary board at
			// position 3, the rest into the cell's content.
			if( container.source != null && container.source.images != null )
			{
				KaixinApi photo;

				int albumCount = container.source.images.size( );
				for ( int i = 0; i < albumCount && imgCount < CONTENT_IMAGEVIEW_MAXCOUNT; i++ )
				{
					photo = ( KaixinApi ) container.source.images.elementAt( i );
					if( photo == null )
					{
						continue;
					}

					ImageItem img = new ImageItem( -1, this, x, y, 45, 35, true, true );

					// request image
					loadItemImage( this, img, photo.thumbnail, ( byte ) 2, 22 );
					message.addButton( img, 3 );
					x += img.getBounds( ).getWidth( ) + gap;
					
					++imgCount;
				}
			}
			
			// draw photo list
			if( container.images != null )
			{
				KaixinApi photo;
				
				int photoCount2 = container.images.size( );
				for ( int i = 0; i < photoCount2 && imgCount < CONTENT_IMAGEVIEW_MAXCOUNT; i++ )
				{
					photo = ( KaixinApi ) container.images.elementAt( i );
					if( photo == null )
					{
						continue;
					}

					ImageItem img = new ImageItem( -1, this, x, y, 45, 35, true, true );

					// request image
					loadItemImage( this, img, photo.thumbnail, ( byte ) 2, 22 );
					holder.addContentItem( img );
					x += img.getBounds( ).getWidth( ) + gap;
					
					++imgCount;
				}
			}
			
			if( container.photos != null )
			{
				PhotoRecord photo;
				
				int photoCount = container.photos.size( );
				for ( int i = 0; i < photoCount && imgCount < CONTENT_IMAGEVIEW_MAXCOUNT; i++ )
				{
					photo = ( PhotoRecord ) container.photos.elementAt( i );
					if( photo == null )
					{
						continue;
					}
					ImageItem img = new ImageItem( -1, this, x, y, 45, 35, true, true );
					// A photo without a thumbnail shows a privacy hint (2 password, 1
					// friends-only); for any other privacy value the empty slot is still placed
					// and counted.
					if ( photo.thumbnail != null && photo.thumbnail.length( ) > 0 )
					{	
						loadItemImage( this, img, photo.thumbnail, ( byte ) 2, 22 );
					}
					else
					{
						if ( photo.privacy == 2 )
						{
							Image passwordHint = ImageLoader.loadImage( "/News/Picture_Password.png", img.getBounds( ).getWidth( ) - 6, img.getBounds( ).getHeight( ) - 6, true );
							img.setImage( passwordHint );
						}
						else if ( photo.privacy == 1 )
						{
							Image friendsOnlyHint = ImageLoader.loadImage( "/News/Picture_FriendOnly.png", img.getBounds( ).getWidth( ) - 6, img.getBounds( ).getHeight( ) - 6, true );
							img.setImage( friendsOnlyHint );
						}
					}
					holder.addContentItem( img );
					x += img.getBounds( ).getWidth( ) + gap;
					
					++imgCount;
				}
			}
		}
		
		holder.expand( );
	}
	
	private static void appendRichText( Vector segments, MessageBoard target, int position, DocumentContext doc, boolean ignoreMode )
	{
		// Appends parsed segments to the board and records linked people in doc.users as it goes.
		// Callers run it for the title, then the summary, then the forwarded source, which fixes
		// the order of users that onSelected's home-page buttons and the users[0] owner lookups
		// rely on. Each segment's text and suffix must be non-null.
		if ( segments == null || target == null || doc == null )
		{
			return;
		}
		
		if ( segments != null )
		{
			int count = segments.size( );
			
			for ( int i = 0; i < count; i++ )
			{
				TextSegment chunk = ( TextSegment ) segments.elementAt( i );
				if ( chunk == null )
				{
					continue;
				}
				
				if ( chunk.text.length( ) > 0 )
				{
					// Kinds 0 and -1 are people: the link-coloured text is shown and a user with
					// uid = value is added; -1 also gets a star icon. Kind -101 uses value as the
					// text colour, -102 shows a location icon and hint, and any other kind is
					// drawn in the link colour without recording a user.
					if ( chunk.kind == 0 )
					{
						// 名字作为可点击的用户信息记录下来
						target.addText( chunk.text, 0x576B95, position );
						StampedText user = doc.newUser( );
						user.name = chunk.text.trim( );
						user.uid = chunk.value;
						doc.addUser( user );
					}
					else if ( -1 == chunk.kind )
					{
						// 星标用户，名字后附加星标图标
						target.addText( chunk.text, 0x576B95, position );
						StampedText user = doc.newUser( );
						user.name = chunk.text.trim( );
						user.uid = chunk.value;
						doc.addUser( user );
						target.addScaledImage( ImageLoader.loadImage( "/News/Star.png", 0, 0, true ), 1 );
						target.addSeparator( ( byte ) 5, 1 );
					}
					else if( chunk.kind == -101 )
					{
						target.addText( chunk.text, ( int ) chunk.value, position );
					}
					else if( chunk.kind == -102 )
					{
						Image locHint = ImageLoader.loadImage( "/location.png", 0, 0, true );
						
						target.setFaceSet( 3 );
						target.addScaledImage( locHint, 3 );
						target.addSeparator( ( byte ) 5, 3 );
						target.addHint( chunk.text, position );
					}
					else
					{
						target.addText( chunk.text, 0x576B95, position );
					}
				}
				
				if ( chunk.suffix.length( ) > 0 )
				{
					// Suffixes are black except for diary (2) and record (1018) summaries, which
					// are drawn in grey; title and source passes use ignoreMode true and stay
					// black.
					if ( ignoreMode || ( 2 != doc.type && 1018 != doc.type ) )
					{
						target.addText( chunk.suffix, 0x000000, position );
					}
					else
					{
						target.addText( chunk.suffix, 0x333333, position );
					}
				}
			}
		}
	}
	
	public final void onSelected( AlbumCell widget )
	{
		// Null and id 261 cells are ignored. The cell becomes selectedItem even if its tag or
		// summary is missing, but buttons and soft keys change only when both exist.
		if ( widget == null )
		{
			return;
		}

		// 避免因为动态没有加载完而触发选择事件，造成异常
		if ( 261 == widget.getId( ) )
		{
			return;
		}
		
		selectedItem = ( PagedListPanel ) widget;
		DocumentContext extra = ( DocumentContext ) selectedItem.getTag( );
		MessageBoard message = selectedItem.getSummary( );

		if ( extra != null && message != null )
		{
			this.optionsCommand.setEnabled( false );
			this.backCommand.setEnabled( false );
			this.menuBar.setLeftButton( this.selectCommand );
			this.selectCommand.setEnabled( true );
			this.menuBar.setRightButton( this.cancelCommand );
			this.cancelCommand.setEnabled( true );
			
			// Buttons by id: 142 always, 202 for 1018, 143/201 for 2, 1018 and 3, 144 when a large
			// image exists, 145 for 1088, 146 for 2, 147 for 1016, then 148 + i for each named
			// user.
			selectedItem.addOperatorButton( 142, "收起", this );
			
			if ( extra.type == 1018 )
			{
				selectedItem.addOperatorButton( 202, "转发", this );
			}				
			
			if( extra.type == 2 || extra.type == 1018 || extra.type == 3 )
			{
				selectedItem.addOperatorButton( 143, "评论", this );
				selectedItem.addOperatorButton( 201, "查看评论", this );
			}
			
			// 存在可查看的大图时提供预览
			boolean hasLargeImage = false;
			if( extra.source != null && extra.source.images != null && extra.source.images.size( ) > 0 )
			{
				hasLargeImage = true;
			}
			else if( extra.images != null && extra.images.size( ) > 0 )
			{
				hasLargeImage = true;
			}
			else if( extra.photos != null )
			{
				PhotoRecord photo;
				for( int i = 0; i < extra.photos.size( ); i++ )
				{
					photo = ( PhotoRecord ) extra.photos.elementAt( i );
					if( photo != null && photo.large != null && photo.large.length( ) > 0 )
					{
						hasLargeImage = true;
						break;
					}
				}
			}
			if( hasLargeImage )
			{
				selectedItem.addOperatorButton( 144, "查看大图", this );
			}
			
			if( extra.type == 1088 )
			{
				selectedItem.addOperatorButton( 145, "查看转帖", this );
			}
			
			// 支持查看日记
			if( extra.type == 2 )
			{
				selectedItem.addOperatorButton( 146, "查看日记", this );
			}
			
			// 支持查看投票
			if( extra.type == 1016 )
			{
				selectedItem.addOperatorButton( 147, "查看投票", this );
			}
			
			//查看首页
			if ( extra.users != null )
			{
				StampedText userinfo;
				int count = extra.users.size( );
				for ( int i = 0; i < count; i++ )
				{
					userinfo = ( StampedText ) extra.users.elementAt( i );
					if ( userinfo != null && userinfo.name.length( ) > 0 )
					{
						String firstName = TextUtil.abbreviate( userinfo.name );
						String homePageLabel = firstName + "的首页";
						// The id uses the raw index i even when users with empty names are
						// skipped, so id - 148 in onEvent still points at the same users entry.
						selectedItem.addOperatorButton( i + 148, homePageLabel, this );
					}
				}
			}
		}
	}
			
	/*: ---- private methods. ---- */
	// 发送新的请求获取好友动态
	public final void requestHomeFeed( )
	{
		// Requests the first page (20 entries) for all three tabs in one call. The inner query is
		// URL-encoded once and listed three times, separated by commas, with flags all, none and
		// star in tab order; response 101 reads the sections back by the same index. Without a uid
		// and verify value, the URL is null.
		AppSettings settings = AppSettings.getInstance( );
		String uid = settings.getUid( );
		String verify = settings.getVerify( );
		
		NetRequest request = new NetRequest( this );
		request.requestMethod = 1;
		request.requestCode = 101;
		
		int newsNum = 20;
		String url;
		if ( uid != null && verify != null && uid.length( ) > 0 && verify.length( ) > 0 )
		{
			StringBuffer sb = new StringBuffer( );
			sb.append( "/kxapi/home/index_kx.php?" );
			sb.append( "&uid=" ).append( uid );
			sb.append( "&verify=" ).append( verify );
			sb.append( "&n=" ).append( newsNum );
			sb.append( "&format=" ).append( 1 );
			sb.append( "&face=1" );
			sb.append( "&api_version=1.1&version=kjava-1.2.0" );
			String encoded = KaixinApi.urlEncode( sb.toString( ) );
			
			// 三个标签页的请求合并为一次批量请求
			StringBuffer batch = new StringBuffer( "http://feed.example" );
			batch.append( "/kxapi/update.php?&urls=" );
			batch.append( encoded );
			batch.append( KaixinApi.urlEncode( "&flag=all" ) );
			batch.append( "," );
			batch.append( encoded );
			batch.append( "," );
			batch.append( encoded );
			batch.append( KaixinApi.urlEncode( "&flag=star" ) );
			batch.append( "&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1" );
			url = batch.toString( );
		}
		else
		{
			url = null;
		}
		
		request.url = url;
		request.client = new FeedItem( );
		this.showCancelPopup( request, menuBar, "正在载入" );
	}
	
	// 构建好友动态条目并添加进列表
	private final int buildFeedItems( FeedItem decoder, int offset, ScrollList list )
	{
		// Returns 0 for bad arguments. Otherwise the trailing id 261 cell (placeholder or "view
		// more") is removed, one cell is appended per entry until getIntValue returns a negative
		// index, and the number of entries read is returned. Callers compare that count with the
		// page size 20.
		if( decoder == null || offset < 0 || list == null )
		{
			return 0;
		}
		
		AlbumCell target;
		target = list.getItem( list.getItemCount( ) - 1 );
		if ( target != null && 261 == target.getId( ) )
		{
			list.removeItem( list.indexOf( target ) , true );
		}
		
		PagedListPanel generated;
		
		int count = 0;
		int feed = 0;
		for ( ; ( feed = decoder.getIntValue( offset, count ) ) >= 0; count++ )
		{
			generated = this.createFeedItem( decoder, feed, list );
			// Only the first new cell (count 0) takes focus and is scrolled into view; a null
			// result is skipped but still counted.
			if( generated == null || count != 0 )
			{
				continue;
			}
			
			generated.requestFocus( );
			generated.scrollIntoView( );
		}
		
		return count;
	}
	
	private final PagedListPanel createFeedItem( FeedItem decoder, int offset, ScrollList parent )
	{
		// Builds one feed cell from the entry at offset and appends it to parent. It fills a
		// DocumentContext tag (type, ids, counts, users, replies, images, photos, forwarded
		// source) and a MessageBoard summary. Callers must not append the returned cell again.
		if ( decoder == null || offset < 0 || parent == null )
		{
			return null;
		}
		
		final int LEFT_PADDING = 7;
		final int RIGHT_PADDING = 7;
		final int TOP_PADDING = 5;
		
		AppSettings settings = AppSettings.getInstance( );
		
		int width = parent.getBounds( ).getWidth( );
		PagedListPanel row = new PagedListPanel( -1, this, width, true );
		DocumentContext extra = new DocumentContext( );
		row.setTag( extra );

		//: parse base header info
		extra.privacy = decoder.getPrivacy( offset );							//< 隐私参数
		extra.type = decoder.getNtype( offset );								//< 内容类型
		extra.ctime = decoder.getCtime( offset );								//< 内容时间
		extra.id = decoder.getId( offset );										//< 内容标识
		extra.fuid = decoder.getFuid( offset );
		decoder.isStar( offset );
		
		//解析评论、赞等数量
		extra.commentCount = decoder.getCnum( offset );
		// Negative counts from the decoder are clamped to 0 so the display never shows a negative
		// number.
		extra.commentCount = extra.commentCount > 0 ? extra.commentCount : 0;
		extra.upCount = decoder.getUpnum( offset );
		extra.upCount = extra.upCount > 0 ? extra.upCount : 0;
		extra.tnum = decoder.getTnum( offset );
		extra.tnum = extra.tnum > 0 ? extra.tnum : 0;
		
		decoder.getFlogo( offset );
		
		ImageItem feedTypeIcon;
		feedTypeIcon = new ImageItem( -1, this, LEFT_PADDING, 8, 18, 16, false, false );
		row.setHeader( feedTypeIcon );
		
		String statusInfo = "";
		Image iconImage;
		// The icon depends on the type; unknown types use the default icon. A password-protected
		// diary (privacy 2) also sets a status line shown below.
		switch ( extra.type )
		{
		case 1:
			iconImage = ImageLoader.loadImage( "/News/Newstype_picture.png", 0, 0, true );
			break;

		case 2:
			iconImage = ImageLoader.loadImage( "/News/Newstype_Diary.png", 0, 0, true );
			if( extra.privacy == 2 )
			{
				statusInfo = "此日记凭密码访问";
			}
			break;

		case 3:
			iconImage = ImageLoader.loadImage( "/News/Newstype_State.png", 0, 0, true );
			break;

		case 1016:
			iconImage = ImageLoader.loadImage( "/News/Newstype_Vote.png", 0, 0, true );
			break;
			
		case 1018:
			iconImage = ImageLoader.loadImage( "/News/Newstype_Record.png", 0, 0, true );
			break;
			
		case 1088:
			iconImage = ImageLoader.loadImage( "/News/Newstype_Repase.png", 0, 0, true );
			break;
			
		default:
			iconImage = ImageLoader.loadImage( "/News/Newstype_Default.png", 0, 0, true );
			break;
		}
		
		if ( null != iconImage )
		{
			feedTypeIcon.setImage( iconImage );
		}
		
		// Content starts 7 px right of the 18 px icon at x 7, i.e. at 32; with a 240 px row the
		// board is 240 - 32 - 7 = 201 px wide and at most contentBottomY tall.
		int startX = feedTypeIcon.getBounds( ).getRight( ) + 7;					//< 动态条目内容开始绘制的位置
		
		MessageBoard summaryBoard = new MessageBoard( -1, this, startX, TOP_PADDING, row.getBounds( ).getWidth( ) - startX - RIGHT_PADDING, this.contentBottomY );
		if ( 2 == extra.type )
		{
			summaryBoard.setFaceSet( 1 );
		}
		else
		{
			summaryBoard.setFaceSet( 2 );
		}
		
		int iColorMain = 0x576B95;
		int iColorSub = 0x999999;
		
		// For type 1018 the forwarding user is added to users[0], before the names in the title and
		// the summary. So comment, repost and home-page actions target that user.
		if ( extra.type == 1018 )
		{
			StampedText userinfo = extra.newUser( );
			userinfo.name = decoder.getFname( offset );
			userinfo.uid = decoder.getFuid( offset );
			extra.addUser( userinfo );
		}
		
		//: 动态标题部分
		Vector titleSegments = null;
		// The title must be non-null; parsing it adds the title's people to users.
		extra.title = decoder.getTitle( offset );
		if ( extra.title.length( ) > 0 )
		{
			titleSegments = FeedItem.parseEntries( extra.title );
			if ( titleSegments != null )
			{
				appendRichText( titleSegments, summaryBoard, 1, extra, true );
			}
		}
		
		//summary
		extra.summary = decoder.getIntro( offset );
		// Status text (type 3) is added as a plain title without parsing, so it adds no users.
		if ( 3 == extra.type )
		{
			summaryBoard.setFaceSet( 1 );
			summaryBoard.addTitle( extra.summary, false, 1 );
		}
		else
		{
			Vector summarySegments = FeedItem.parseEntries( extra.summary );
			if ( summarySegments != null )
			{
				// With a title, a colon separates it from the summary. A record without a title
				// prints the forwarder's name first instead.
				if ( titleSegments != null )
				{
					summaryBoard.addText( ":", 0, 1 );
					if ( extra.type != 1018 )
					{
						summaryBoard.setFaceSet( 1 );
					}
				}
				else if ( extra.type == 1018 )
				{
					summaryBoard.addText( decoder.getFname( offset ), iColorMain, 1 );
					summaryBoard.addText( ":", 0, 1 );
				}
				
				appendRichText( summarySegments, summaryBoard, 1, extra, false );
			}
		}
		
		//: record replies
		int replyList = decoder.getReplist( offset );
		if ( replyList >= 0 )
		{
			int position;
			// Each reply is stored and its title added as truncated text until the decoder runs
			// out of indices.
			for ( int i = 0; ( position = decoder.getIntValue( replyList, i ) ) >= 0; i++ )
			{
				TimedText record = extra.newReply( );
				extra.addReply( record );
				
				record.id = decoder.getIdAlt( position );
				record.title = decoder.getTitleAlt2( position );
				decoder.getCategory( position );

				summaryBoard.setFaceSet( 1 );
				summaryBoard.addTruncatedText( record.title, 1 );
			}
		}
		
		if( statusInfo.length( ) > 0 )
		{
			summaryBoard.addScaledImage( ImageLoader.loadImage( "/News/News_Key.png", 0, 0, true ), 2 );
			summaryBoard.addSeparator( ( byte ) 5, 2 );
			summaryBoard.addText( statusInfo, iColorSub, 2 );
			summaryBoard.setFaceSet( 2 );
		}
		
		if ( extra.type == 2 || extra.type == 1018 || extra.type == 3 )
		{
			Image thumbUpHint = ImageLoader.loadImage( "/News/Icon_Zan.png", 0, 0, true );
			
			summaryBoard.addScaledImage( ImageLoader.loadImage( "/News/Icon_Comment.png", 0, 0, true ), 2 );
			summaryBoard.addSeparator( ( byte ) 3, 2 );
			// Counts over 99 are shown as "99+", e.g. 150 → "99+", 99 → "99".
			summaryBoard.addText( extra.commentCount > 99 ? "99+" : String.valueOf( extra.commentCount ), iColorMain, 2 );
			summaryBoard.addSeparator( ( byte ) 15, 2 );
			summaryBoard.addScaledImage( thumbUpHint, 2 );
			summaryBoard.addSeparator( ( byte ) 3, 2 );
			summaryBoard.addText( extra.upCount > 99 ? "99+" : String.valueOf( extra.upCount ), iColorMain, 2 );
			summaryBoard.setFaceSet( 2 );
		}
		
		//summary info
		extra.subInfo = decoder.getSource( offset );
		// The source text is always added; the time follows only when it is non-empty.
		summaryBoard.addText( extra.subInfo, iColorSub, 2 );
		extra.timeText = decoder.getStimeStr( offset );
		if( extra.timeText.length( ) > 0 )
		{
			summaryBoard.addSeparator( ( byte ) 5, 2 );
			summaryBoard.addText( extra.timeText, iColorSub, 2 );
		}
		
		if( extra.type == 2 || extra.type == 1018 || extra.type == 3 )
		{
			summaryBoard.addText( " |", iColorSub, 2 );
			summaryBoard.addText( " 评论(" + ( extra.commentCount > 99 ? "99+" : String.valueOf( extra.commentCount ) ) + ")", iColorSub, 2 );
			summaryBoard.addText( " 赞(" + ( extra.upCount > 99 ? "99+" : String.valueOf( extra.upCount ) ) + ")", iColorSub, 2 );
		}
		
		//: album content
		int imageList = decoder.getImages( offset );
		if ( imageList >= 0 )
		{
			int position;
			// Images are kept only when hasUrls accepts them, so the images list may end up empty
			// while still non-null.
			for ( int i = 0; ( position = decoder.getIntValueAlt( imageList, i ) ) >= 0; i++ )
			{
				KaixinApi imageInfo = extra.newImage( );
				imageInfo.thumbnail = decoder.getThumbnail( position );
				imageInfo.large = decoder.getLarge( position );
				if( imageInfo.hasUrls( ) )
				{
					extra.addImage( imageInfo );
				}
			}
		}
		
		int photoList = decoder.getImglist( offset );
		if ( photoList >= 0 )
		{
			int position;
			for ( int i = 0; ( position = decoder.getIntValueOther( photoList, i ) ) >= 0; i++ )
			{
				// Every photo entry is added whatever its URLs; thumbnails and viewers filter them
				// later.
				PhotoRecord photo = extra.newPhoto( );
				photo.id = decoder.getPid( position );
				photo.title = decoder.getTitleAlt( position );
				photo.thumbnail = decoder.getThumbnailAlt( position );
				photo.large = decoder.getLargeAlt( position );
				photo.privacy = decoder.getPrivacyAlt( position );
				decoder.getAlbumId( position );
				decoder.getAlbumTitle( position );
				decoder.getPicnum( position );
				decoder.getPos( position );
				decoder.getCtimeAlt( position );
				extra.addPhoto( photo );
			}
		}
		
		//: 记录类型的转发来源
		if ( extra.type == 1018 )
		{
			// For type 1018 the forward id replaces the id read earlier.
			extra.id = decoder.getRid( offset );
			
			// The source part exists only when the entry has sub-info; its location is appended to
			// its summary before parsing, so both render in one pass.
			int dataSegment = decoder.getSubInfo( offset );
			if ( dataSegment >= 0 )
			{
				extra.createSource( );
				decoder.getRid( dataSegment );
				extra.source.summary = decoder.getIntro( dataSegment );
				extra.source.location = decoder.getLocation( dataSegment );
				int imgSegment = decoder.getImages( dataSegment );
				int index = 0;
				int position;
				while ( ( position = decoder.getIntValueAlt( imgSegment, index++ ) ) >= 0 )
				{
					KaixinApi img = extra.source.newImage( );
					img.thumbnail = decoder.getThumbnail( position );
					img.large = decoder.getLarge( position );
					if( img.hasUrls( ) )
					{
						extra.source.addImage( img );
					}
				}
				
				// The summary board is limited to one third of the screen height once a forwarded
				// source is shown.
				summaryBoard.setMaxHeight( getScreenHeight( ) / 3 );						//< 限制来源部分的高度
				Vector entries = FeedItem.parseEntries( String.valueOf( extra.source.summary ) + extra.source.location );
				appendRichText( entries, summaryBoard, 3, extra, true );
			}
		}
		
		// When this setting is on, up to 3 thumbnails (45x35, 7 px apart) are laid out at build
		// time. When it is off, only a thumbnail marker is shown, and onItemActivated adds the real
		// images when the cell is expanded.
		if( settings.isOptionSound( ) )
		{
			final byte CONTENT_IMAGEVIEW_MAXCOUNT = 3;
			final int gap = 7;
			
			// 每一条动态只支持最多 3 幅缩略图
			int imgCount = 0;
			
			// Same layout as onItemActivated: 35 px thumbnails and a 5 px gap below
			// contentBottomY, 52 px steps from the board's left edge.
			summaryBoard.setViewHeight( this.contentBottomY - 35 - 5 );
			summaryBoard.setWidth( summaryBoard.getBounds( ).getWidth( ) );
			summaryBoard.hideImages( false );
			
			int x = summaryBoard.getBounds( ).getX( );
			int y = summaryBoard.getBounds( ).getBottom( );
			
			// Here forwarded-source images and own images are exclusive (else if), while photos
			// still fill any of the 3 slots that remain.
			if( extra.source != null )
			{
				if( extra.source.images != null )
				{
					KaixinApi photo;
					int albumCount = extra.source.images.size( );
					for ( int i = 0; i < albumCount && imgCount < CONTENT_IMAGEVIEW_MAXCOUNT; i++ )
					{
						photo = ( KaixinApi ) extra.source.images.elementAt( i );
						if( photo == null )
						{
							continue;
						}
						
						ImageItem img = new ImageItem( -1, this, x, y, 45, 35, true, true );
						
						// request image
						loadItemImage( this, img, photo.thumbnail, ( byte ) 2, 22 );
						summaryBoard.addButton( img, 3 );
						// The board is laid out again after each button so the next one sees
						// updated bounds.
						summaryBoard.relayout( );
						x += img.getBounds( ).getWidth( ) + gap;
						
						++imgCount;
					}
				}
			}
			// draw photo list
			else if( extra.images != null )
			{
				KaixinApi photo;
				int photoCount2 = extra.images.size( );
				for ( int i = 0; i < photoCount2 && imgCount < CONTENT_IMAGEVIEW_MAXCOUNT; i++ )
				{
					photo = ( KaixinApi ) extra.images.elementAt( i );
					if( photo == null )
					{
						continue;
					}
					
					ImageItem img = new ImageItem( -1, this, x, y, 45, 35, true, true );
					
					// request image
					loadItemImage( this, img, photo.thumbnail, ( byte ) 2, 22 );
					row.addContentItem( img );
					x += img.getBounds( ).getWidth( ) + gap;
					
					++imgCount;
				}
			}
			
			if( extra.photos != null )
			{
				PhotoRecord photo;
				int photoCount = extra.photos.size( );
				for ( int i = 0; i < photoCount && imgCount < CONTENT_IMAGEVIEW_MAXCOUNT; i++ )
				{
					photo = ( PhotoRecord ) extra.photos.elementAt( i );
					if( photo == null )
					{
						continue;
					}
					ImageItem img = new ImageItem( -1, this, x, y, 45, 35, true, true );
					if ( photo.thumbnail != null && photo.thumbnail.length( ) > 0 )
					{
						loadItemImage( this, img, photo.thumbnail, ( byte ) 2, 22 );
					}
					else if ( photo.privacy == 2 )
					{
						Image passwordHint = ImageLoader.loadImage( "/News/Picture_Password.png", img.getBounds( ).getWidth( ) - 6, img.getBounds( ).getHeight( ) - 6, true );
						img.setImage( passwordHint );
					}
					else if ( photo.privacy == 1 )
					{
						Image friendsOnlyHint = ImageLoader.loadImage( "/News/Picture_FriendOnly.png", img.getBounds( ).getWidth( ) - 6, img.getBounds( ).getHeight( ) - 6, true );
						img.setImage( friendsOnlyHint );
					}
					row.addContentItem( img );
					x += img.getBounds( ).getWidth( ) + gap;
					
					++imgCount;
				}
			}
			
			row.setSummary( summaryBoard );
		}
		else
		{
			// 首页图片的缩略图标记
			if ( extra.source != null && extra.source.images != null )
			{
				summaryBoard.setFaceSet( 2 );
				summaryBoard.addImage( ImageLoader.loadImage( "/News/Thumbnail.png", 0, 0, true ), 3 );
			}
			else if ( extra.images != null || extra.photos != null )
			{
				summaryBoard.setFaceSet( 2 );
				summaryBoard.addImage( ImageLoader.loadImage( "/News/Thumbnail.png", 0, 0, true ), 2 );
			}
			summaryBoard.relayout( );
			row.setSummary( summaryBoard );
		}
		
		parent.appendItem( row );
		
		return row;
	}
	
	private final void addViewMoreItem( ScrollList list )
	{
		// Replaces any trailing id 261 cell with a new one holding button 262. The cell keeps id
		// 261 so taps and selections on it are ignored and the next page build removes it. Its
		// height is the button height plus 2 × 9 px margins.
		if ( list == null )
		{
			return;
		}
		
		AlbumCell last = list.getItem( list.getItemCount( ) - 1 );
		if ( last != null && 261 == last.getId( ) )
		{
			list.removeItem( list.indexOf( last ), true );
		}
		
		int width = list.getBounds( ).getWidth( );
		AlbumCell cell = new AlbumCell( 261, this, width, false );
		
		final int BUTTON_MARGINS = 9;
		Button btn;
		btn = new Button( 262, this, BUTTON_MARGINS, BUTTON_MARGINS, list.getBounds( ).getWidth( ) - 2 * BUTTON_MARGINS, "查看更多", 0, 2 );
		btn.setColors( 0x576B95, 0xffffff );
		btn.setListener( this );
		cell.addItem( btn );
		list.appendItem( cell );
		
		cell.getBounds( ).setHeight( btn.getBounds( ).getHeight( ) + 2 * BUTTON_MARGINS );
	}

	/**
	 * The tab bar owns the three lists below; their order fixes tab indices 0–2.
	 */
	private TabBar tabBar = null;
	private ScrollList allFeedList = null;
	private ScrollList importantFeedList = null;
	private ScrollList orgFeedList = null;
	
	/**
	 * Soft-key commands; onEvent and onStart enable only one pair at a time, options/back or
	 * select/cancel.
	 */
	private CommandAreaItem optionsCommand = null;
	private CommandAreaItem backCommand = null;
	private CommandAreaItem selectCommand = null;
	private CommandAreaItem cancelCommand = null;

	/**
	 * Created on the first options press and reused afterwards.
	 */
	private RowList optionsMenu = null;
	/**
	 * List height minus the Back image height, set in the constructor.
	 */
	private int contentBottomY = 0;
	/**
	 * The cell the action buttons act on; set by onSelected and cleared by onStart.
	 */
	private PagedListPanel selectedItem = null;
	
}
