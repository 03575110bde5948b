/*
 * A widget that draws one image centred in fixed bounds, with an optional grey fill and frame. It
 * can take focus and be activated only while a listener is set, and activation hands the widget
 * itself to that listener. clear drops both the image and the listener, which makes the widget
 * unfocusable again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Widget {
    private Listener listener = null;
    protected Image image = null;
    private boolean bordered = false;
    private boolean filled = false;
    
    public ImageItem(int id, BaseScreen screen, int x, int y, int width, int height, boolean border, boolean fill)
    {
	super(id, screen);
	
	bounds.setX(x);
	bounds.setY(y);
	bounds.setWidth(width);
	bounds.setHeight(height);
	
	bordered = border;
	filled = fill;
    }
    
    public final void setListener(Listener listener)
    {
	this.listener = listener;
    }
    
    public void setImage(Image image)
    {
	this.image = image;
    }
    
    public Image getImage()
    {
	return image;
    }

    protected void clear() {
	listener = null;
	image = null;
    }
    
    protected final boolean onActivate() {
	if(listener != null) {
	    listener.onEvent(this);
	    return true;
	}

	return false;
    }

    protected boolean canFocus() {
	return listener != null? true : false;
    }
    
    protected void paintContent(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
	if(image != null) {
	    // Centring example: with bounds of 60 by 40 and a 40 by 20 image, the image is drawn at x
	    // + 10, y + 10; a larger image gets a negative offset and overflows on both sides.
	    g.drawImage(image, x + ((bounds.getWidth() - image.getWidth()) / 2), y + ((bounds.getHeight() - image.getHeight()) / 2), Graphics.TOP | Graphics.LEFT); // draw image
	}
	else if(filled) {
	    g.setColor(0xDF, 0xDF, 0xDF);
	    // With a frame, the fill is inset 3 pixels on each side so the frame drawn below stays
	    // visible around it.
	    if(bordered) g.fillRect(x + 3, y + 3, bounds.getWidth() - 6, bounds.getHeight() - 6);
	    else g.fillRect(x, y, bounds.getWidth(), bounds.getHeight());
	}
	
	if(bordered) {
	    if(focused) g.setColor(0xE8, 0xB1, 0x7B);
	    else g.setColor(0xD2, 0xD2, 0xD2);
	    
	    // When filled and holding an image, the frame hugs the image with a 3 pixel margin instead
	    // of following the bounds; the - 1 keeps the outline inside, since drawRect covers width +
	    // 1 by height + 1 pixels.
	    if(filled && image != null) g.drawRect(x + ((bounds.getWidth() - image.getWidth()) / 2) - 3, y + ((bounds.getHeight() - image.getHeight()) / 2) - 3, image.getWidth() + 6 - 1, image.getHeight() + 6 - 1);
	    else g.drawRect(x, y, bounds.getWidth() - 1, bounds.getHeight() - 1);
	}	
    }
}
