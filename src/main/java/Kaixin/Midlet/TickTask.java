/*
 * Drives the app's periodic work: each tick counts toward the next notice-count request, updates
 * the clock text and prompts the current screen's command widgets to repaint.
 */
package Kaixin.Midlet;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

import unnamed.BaseScreen;
import unnamed.CommandAreaItem;
import unnamed.TextUtil;
import unnamed.Widget;

/**
 * Runs once a second on the timer thread, and hands its work to the phone's event thread, where
 * the screens are changed and painted.
 */
final class TickTask extends TimerTask {
	private KXMidlet owner = null;
	
	
	TickTask(KXMidlet context) {
		owner = context;
	}
	
	public void run() {
		Display.getDisplay(owner).callSerially(new Runnable() {
			public void run() {
				tick();
			}
		});
	}

	private void tick() {
		KXMidlet.setPollTicks(owner, KXMidlet.getPollTicks(owner) + 1);
		// re-request the notice counts every 300 ticks
		if(KXMidlet.getPollTicks(owner) > 300) {
	    	KXMidlet.setPollTicks(owner, 0);
	    	owner.requestNoticeCounts();
		}
        
        String currentTime = TextUtil.getCurrentTime();
        if(!currentTime.equals(owner.getClockText())) {
        	KXMidlet.setClockText(owner, currentTime);
        	MainCanvas canvas = MainCanvas.getInstance();
			BaseScreen currentScreen = canvas.getCurrentScreen();
			if(currentScreen != null) {
				// Both widget updates apply only when the screen's isVisible returns false.
				if(!currentScreen.isVisible()) {
					Widget leftCmd = currentScreen.getLeftCommand();
					if(leftCmd != null && leftCmd.isEnabled())
						leftCmd.requestRepaint();
				}
			}
		}
        
		if(owner.getUnreadTotal() > 0) {
			MainCanvas canvas = MainCanvas.getInstance();
			BaseScreen currentScreen = canvas.getCurrentScreen();
			if(currentScreen != null) {
				if(!currentScreen.isVisible()) {
					CommandAreaItem rightCmd = currentScreen.getRightCommand();
					if(rightCmd != null && rightCmd.isEnabled()) {
	                    // While unread items exist, the right command's frame advances by one on
	                    // each tick and the widget is repainted.
	                    rightCmd.setFrame(rightCmd.getFrame() + 1);
	                    rightCmd.requestRepaint();
					}
				}
			}
		}
	}
}
