/*
 * Acts as the one full-screen canvas and forwards paint, key, pointer and size events to whichever
 * BaseScreen is current. Screens are switched with setPendingScreen, and the switch takes effect
 * at the next paint, so getCurrentScreen returns the old screen until then. Showing and hiding the
 * canvas start and stop the KXMidlet tick timer.
 */
package Kaixin.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;


public final class MainCanvas extends Canvas
{
    private static MainCanvas instance = null;

    private BaseScreen currentScreen = null;        
    /**
     * Set by setPendingScreen, then moved into currentScreen and cleared at the start of paint.
     */
    private BaseScreen pendingScreen = null;
    
    /**
     * Last width passed to sizeChanged; it stays 0 until the platform calls that method.
     */
    private int width = 0;
    
    protected MainCanvas()
    {
        setFullScreenMode(true);
    }

    public final void setPendingScreen(BaseScreen screen) {
    	this.pendingScreen = screen;
    }

    public final BaseScreen getCurrentScreen() {
        return this.currentScreen;
    }
    
    public final int getLastWidth() {
    	return this.width;
    }
    
    protected final void showNotify()
    {        
        this.setFullScreenMode(true);
        KXMidlet.getInstance().startTimer();
        
        if (currentScreen != null)
        {
            currentScreen.repaintCanvas();
        }
    }

    protected final void hideNotify()
    {
        KXMidlet.getInstance().stopTimer();        
    }

    protected final void keyPressed(int keyCode)
    {
        if (currentScreen != null)
        {
            currentScreen.handleKey(keyCode);
        }
    }

    protected final void keyReleased(int keyCode)
    {
    }
    
    /**
     * Key releases are dropped, while repeats go to the screen's handleKeyRelease.
     */
    protected final void keyRepeated(int keyCode) {
        if (currentScreen != null)
        {
        	currentScreen.handleKeyRelease(keyCode);
        }
    }

    protected final void paint( Graphics g )
    {
    	if(this.pendingScreen != null) {
    		this.currentScreen = this.pendingScreen;
    		this.pendingScreen = null;
    	}
        if (currentScreen != null)
        {
            currentScreen.paint(g);
        }
    }
    
    protected final void sizeChanged(int w, int h) {
		this.width = w;
		if(currentScreen != null) {
			currentScreen.onSizeChanged(w, h);
		}
    }

    protected final void pointerPressed(int x, int y)
    {
    	if (currentScreen != null) {
    		currentScreen.handlePointerPressed(x, y);
    	}
    }

    protected final void pointerReleased(int x, int y)
    {   
    	if (currentScreen != null)
        {
        	// A pointer release is delivered to the screen as the end of a drag.
        	currentScreen.handleDragEnd(x, y);
        }
    }
    protected final void pointerDragged(int x, int y)
    {
    	if (currentScreen != null) {
    		currentScreen.handleDrag(x, y);
    	}
    }
    
    public static final MainCanvas getInstance() {
        if (instance == null)
        {
            instance = new MainCanvas();
        }

        return instance;
    }
}
