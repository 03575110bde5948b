/*
 * Shows a string in a focusable panel: a MessageBoard sits inside a ListScroller inset by a
 * style-specific padding, and a scrollbar is drawn beside it. Style 1 frames the panel with left,
 * middle and right images, swapping to selected images when focused, and takes its height from
 * them; style 2 paints a grey box with a white rounded inset that gains a blue edge when focused;
 * other styles paint no frame. The constructor builds the scroller and text view and then calls
 * setText, which lays the text out and resets the scroll position. Navigation calls go to the
 * scroller, and activation goes to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContentListPanel extends WidgetContainer {
	
	/**
	 * Chosen once in the constructor; the constructor, setText and paintContent each switch on it.
	 */
	private int style = 0;
	private Listener listener;
	private MessageBoard textView;
	private ListScroller scroll;
	private String text;
	private Image leftNormal;
	private Image leftSelected;
	private Image rightNormal;
	private Image rightSelected;
	private Image midNormal;
	private Image midSelected;
	
	/**
	 * Assigned only in the constructor, where it is set true; paintBackground draws the scrollbar
	 * only while it is true.
	 */
	private boolean scrollable;
	// Scrollbar on the right
	private int scrollbarWidth;
	// Internal top, bottom, left, right padding space in pixels
	private int padding;
	
	public ContentListPanel(int id, BaseScreen parent, int x, int y, int width, int height, String content, int faceSet, int style) {
		
		super(id, parent);
		textView = null;
		text = "";
		listener = null;
		leftNormal = null;
		rightNormal = null;
		midNormal = null;
		leftSelected = null;
		rightSelected = null;
		midSelected = null;
		scroll = null;
		scrollable = true;
		scrollbarWidth = 0;
		// Internal padding space
		padding = 0;
		
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
		this.style = style;
		switch(style){
		case 1: // editor style
			// Initialize resources
			leftNormal = ImageLoader.loadImage("/ContentEdit/Edit_Left_Nor.png", 0, 0, true);
			leftSelected = ImageLoader.loadImage("/ContentEdit/Edit_Left_Sel.png", 0, 0, true);
			rightNormal = ImageLoader.loadImage("/ContentEdit/Edit_Right_Nor.png", 0, 0, true);
			rightSelected = ImageLoader.loadImage("/ContentEdit/Edit_Right_Sel.png", 0, 0, true);
			// The middle image is requested at the width left between the caps, e.g. 240 - 10 - 10
			// = 220 for a 240-pixel panel with 10-pixel caps.
			midNormal = ImageLoader.loadImage("/ContentEdit/Edit_Mid_Nor.png", bounds.getWidth() - leftNormal.getWidth() - rightNormal.getWidth(), 0, true);
			midSelected = ImageLoader.loadImage("/ContentEdit/Edit_Mid_Sel.png", bounds.getWidth() - leftSelected.getWidth() - rightSelected.getWidth(), 0, true);
			// The height passed by the caller is replaced with the left cap's height, so style 1
			// panels are always as tall as that image.
			bounds.setHeight(leftNormal.getHeight());
			padding = 6;
			break;
		case 2: // popup style
			// Style 2 falls into default, which only breaks, so its padding stays 11.
			padding = 11;
		default:
			break;
		}
		// Setup the scroller
		scroll = new ListScroller(this, -1, screen, padding, padding, bounds.getWidth() - 2 * padding, bounds.getHeight() - 2 * padding);
		addChild(scroll);
		// Create the text view
		Image img = ImageLoader.loadImage("/Scrollbar/MixContent_Top.png", 0, 0, true);
		// scrollbarWidth stays 0 if the image fails to load, and then the text gets the full
		// scroller width.
		if(img != null) scrollbarWidth = img.getWidth()+2;
		// The text view leaves the scrollbar width plus 2 more pixels free on the right.
		textView = new MessageBoard(-1, screen, 0, 0, scroll.getBounds().getWidth() - scrollbarWidth - 2, scroll.getBounds().getHeight());
		textView.setViewHeight(scroll.getBounds().getHeight());
		textView.setPadding(0);
		textView.setFaceSet(faceSet);
		textView.setGap(0);
		textView.setFullHeight(true);
		scroll.onSelect(textView);
		scroll.setEnabled(true);
		// setText runs last because it needs the text view, the scroller and scrollbarWidth to be
		// ready.
		setText(content);
	}
	
	public final MessageBoard getTextView() { return textView; }
	
	public final ListScroller getScroll() { return scroll; }
	
	public final void setListener(Listener listener) { this.listener = listener; }
	
	/**
	 * Replaces the whole text, then lays it out again with a width of panel width minus twice the
	 * padding (12 or 22) minus the scrollbar: 240 - 22 - 8 = 210 for style 2 with an 8-pixel bar.
	 */
	public final void setText(String content) {
		text = content;
		textView.clearAll();
		textView.addDetail(text, 1);
		switch(style){
		case 1:
			textView.setWidth(bounds.getWidth() - 12 - scrollbarWidth);
			break;
		case 2:
			textView.setWidth(bounds.getWidth() - 22 - scrollbarWidth);
			break;
		default:break;
		}
		textView.relayout();
		// Moving the text view back to y 0 scrolls to the top; the scroller height is then reset
		// from the current panel height.
		textView.getBounds().setY(0);
		scroll.getBounds().setHeight(getBounds().getHeight() - 2 * padding);
		textView.setViewHeight(scroll.getBounds().getHeight());
	}
	
	public final String getText() { return text; }
	
	/**
	 * Drops the text, listener, text view and image references; scroll is kept, so the select
	 * methods still delegate after this.
	 */
	protected final void clear() {
		textView = null;
		text = null;
		listener = null;
		leftNormal = null;
		leftSelected = null;
		rightNormal = null;
		rightSelected = null;
		midNormal = null;
		midSelected = null;
	}
	
	/**
	 * Every activation notifies the listener if one is set and always reports it as
	 * handled.
	 */
	protected final boolean onActivate() {
		if(listener != null) listener.onEvent(this);
		return true;
	}
	
	protected final boolean canFocus() { return true; }
	
	protected final void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		switch(style){
		case 1:
			// Style 1 draws nothing unless all six images loaded; the left cap sits at x, the
			// right cap is aligned to the right edge, and the middle starts where the current left
			// cap ends.
			if( (leftNormal != null) && (rightNormal != null) && (midNormal != null)
					&& (leftSelected != null) && (rightSelected != null) && (midSelected != null)){
				// Left
				g.drawImage(focused ? leftSelected : leftNormal, x, y, Graphics.TOP | Graphics.LEFT);
				// Right
				g.drawImage(focused ? rightSelected : rightNormal, x + bounds.getWidth() - (focused ? rightSelected.getWidth() : rightNormal.getWidth()), y, Graphics.TOP | Graphics.LEFT);
				// Mid
				g.drawImage(focused ? midSelected : midNormal, x + (focused  ? leftSelected.getWidth() : leftNormal.getWidth()), y, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 2:
			// The grey fill covers the bounds; the rounded box is inset 8 pixels, so a 200 by 100
			// panel gets a 184 by 84 box at (8, 8).
			g.setColor(222, 222, 222);
			g.fillRect(x,y,bounds.getWidth(),bounds.getHeight());
			if(focused){
				g.setColor(147,186, 214);
				g.fillRoundRect(x + 9 - 1, y + 9 - 1, bounds.getWidth() - 16, bounds.getHeight() - 16, 7, 7);
				g.setColor(255,255,255);
				// When focused, the white box is drawn 1 pixel inside the blue one, which leaves a
				// 1-pixel blue edge.
				g.fillRoundRect(x + 9 - 1 + 1, y + 9 - 1 + 1, bounds.getWidth() - 16 - 2, bounds.getHeight() - 16 - 2, 7, 7);
			}else{
				g.setColor(255,255,255);
				g.fillRoundRect(x + 9 - 1, y + 9 - 1, bounds.getWidth() - 16, bounds.getHeight() - 16, 7, 7);
			}
			break;
		default:break;
		}
	}
	
	protected final void paintBackground(Graphics g, int x, int y, int clipY, int clipHeight) {
		if (scrollable && scroll != null && children != null && children.size() >= 0) {
			// Update scroller cursor bar
			int contentTop = 0;
			int contentBottom = 0;
			int viewHeight = scroll.getBounds().getHeight();
			int scrollY = scroll.getBounds().getY();
			int scrollRight = scroll.getBounds().getRight();
			// Scroll extent comes only from the text view: its top counts when above 0 (scrolled
			// up), its bottom when below 0.
			Widget firstItem = textView;
			if (firstItem != null) {
				if (firstItem.getBounds().getY() < 0)
					contentTop = firstItem.getBounds().getY();
				if (firstItem.getBounds().getBottom() > 0)
					contentBottom = firstItem.getBounds().getBottom();
			}
			int contentHeight = contentBottom - contentTop;
			// Without a positive content height no scrollbar is drawn, which also keeps the thumb
			// division from dividing by zero.
			if (contentHeight <= 0) return;
			
			// The track image is as tall as the view and is right-aligned to the scroller's right
			// edge, shifted down by clipY.
			Image back = ImageLoader.loadImage("/Scrollbar/MixContent_Back.png", 0, viewHeight, true);
	        g.drawImage(back, x + scrollRight - back.getWidth(), y + clipY + scrollY, Graphics.TOP | Graphics.LEFT);

	        Image top = ImageLoader.loadImage("/Scrollbar/MixContent_Top.png", 0, 0, true);
	        Image bottom = ImageLoader.loadImage("/Scrollbar/MixContent_Bottom.png", 0, 0, true);
	        
	        // The thumb height is in proportion to the visible part: a 100-pixel view over 400
	        // pixels gives 100 * 100 / 400 = 25; the result is then held between 10 and the view
	        // height.
	        int thumbHeight = viewHeight * viewHeight / contentHeight;
	        if (thumbHeight < 10) thumbHeight = 10;
	        if (thumbHeight > viewHeight) thumbHeight = viewHeight;
	        int thumbOffset = 0;
	        // The thumb offset is the fraction scrolled times the free track. For example, contentTop
	        // -150 with view 100, content 400 and thumb 25 gives 150*75/300 = 37.
	        if (contentHeight != viewHeight) thumbOffset = -contentTop * (viewHeight - thumbHeight) / (contentHeight - viewHeight);
	        if (thumbOffset < 0) thumbOffset = 0;

	        int thumbX = x + scrollRight - top.getWidth();
	        int thumbY = y + scrollY + thumbOffset + clipY;
	        g.drawImage(top, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
	        thumbY += top.getHeight();
	        // The middle piece fills the thumb height minus the two caps, so the three pieces
	        // stack to the thumb height.
	        Image middle = ImageLoader.loadImage("/Scrollbar/MixContent_Mid.png", 0, thumbHeight - top.getHeight()
	                - bottom.getHeight(), true);
	        g.drawImage(middle, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
	        thumbY += middle.getHeight();
	        g.drawImage(bottom, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * It's up to the scroller to decide whether the selection works
	 */
	public final boolean selectPrevious(Widget prev) { 
		if(scroll == null) return false;
		else
			return scroll.selectPrevious(prev);
	}
	
	/**
	 * selectNext, selectUp and selectDown forward to the scroller in the same way and return false
	 * when there is none.
	 */
	public final boolean selectNext(Widget next) { 
		if(scroll == null) return false;
		else
			return scroll.selectNext(next);
	}
	
	public final boolean selectUp(Widget up) { 
		if(scroll == null) return false;
		else
			return scroll.selectUp(up); 
	}
	
	public final boolean selectDown(Widget down) { 
		if(scroll == null) return false;
		else
			return scroll.selectDown(down); 
	}
	
}
