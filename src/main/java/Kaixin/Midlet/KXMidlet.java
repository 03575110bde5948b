/*
 * Boots the app on the first startApp: it shows the shared canvas with a loading screen and loads
 * stored settings. It then switches to the home screen if a complete session was stored, or to the
 * login screen otherwise. A TickTask timer, started and stopped here and by the canvas's show and
 * hide callbacks, periodically calls requestNoticeCounts, whose reply returns through
 * onNetResponse. updateCounts stores fresh counts, plays an alert when the unread total rises and
 * notifies registered listeners. destroyApp stops the timer and saves the settings.
 */
package Kaixin.Midlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlertSound;
import unnamed.BaseScreen;
import unnamed.CountsListener;
import unnamed.FaceRegistry;
import unnamed.HomeScreen;
import unnamed.KaixinApi;
import unnamed.LoadingScreen;
import unnamed.LoginScreen;
import unnamed.NetListener;
import unnamed.NetRequest;
import unnamed.NoticeCounts;
import unnamed.RequestQueue;
import unnamed.TextUtil;


/**
 * Single MIDlet instance that boots the canvas, runs a one-second tick timer, fetches notice
 * counts and fans them out to listeners.
 */
public class KXMidlet extends MIDlet implements NetListener {
	/**
	 * Set at the start of init; startApp treats a non-null value as a sign that the app is already
	 * initialised.
	 */
	private static KXMidlet midlet = null;
	/**
	 * Ticks since the last notice-count request, advanced by TickTask through setPollTicks.
	 */
	private int pollTicks = 0;
	
	private Vector countsListeners = null;
	/**
	 * Last time text seen; TickTask compares the current time against it to detect a change.
	 */
	private String clockText = "";
	/**
	 * Sum of the six positive message-type counts from updateCounts; noticeCount, mentionCount and
	 * repostCount are not included.
	 */
	private int unreadTotal = 0;
	private int messageCount;
	private int boardCount;
	private int commentCount;
	private int systemMessageCount;
	private int boardReplyCount;
	private int commentReplyCount;
	private int noticeCount;
	private int mentionCount;

	private Timer timer = null;

	private TickTask tickTask = null;

	private void init() {
		midlet = this;
		clockText = TextUtil.getCurrentTime();

		MainCanvas canvas = MainCanvas.getInstance();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.setFullScreenMode(true);
		
		LoadingScreen loadingScreen = new LoadingScreen();
		canvas.setPendingScreen(loadingScreen);
		loadingScreen.onResult(1, 0, null);		
		AppSettings settings = AppSettings.getInstance();
		// A successful load means all stored credentials are present, and in that case the login
		// screen is asked for a session check before the home screen is chosen.
		boolean loadSuccess = settings.loadFromStore();
		if(loadSuccess){
			LoginScreen loginScreen = LoginScreen.getInstance();
			loginScreen.requestSessionCheck();
		}
		
		long startLoading = System.currentTimeMillis(); 
		FaceRegistry.getInstance();		
		long interval = System.currentTimeMillis() - startLoading;
		// keep the loading screen up for as long again as the loading took
		if(interval > 0 && interval < 2000) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Only the screen passed last to setPendingScreen is used, and it takes over at the next
		// paint, which the repaint below requests.
		if(loadSuccess){
			HomeScreen homeScreen = HomeScreen.getInstance();
			canvas.setPendingScreen(homeScreen);
			homeScreen.onResult(2, 0, null);
		} else {
			LoginScreen loginScreen = LoginScreen.getInstance();
			canvas.setPendingScreen(loginScreen);
			loginScreen.onResult(2, 0, null);			
		}
		
		canvas.repaint();
		loadingScreen.releaseResources();
	}

	/**
	 * On a later call, init has already set midlet, so this only repaints; the timer is restarted
	 * by MainCanvas.showNotify rather than here.
	 */
	protected void startApp() {
		if(midlet != null) {
			Canvas canvas = MainCanvas.getInstance();
			if (canvas != null) {
				canvas.repaint();
				canvas.serviceRepaints();
			}
			return;
		}
		init();
		startTimer();
	}

	/**
	 * Stops the tick timer through the canvas's hideNotify.
	 */
	protected void pauseApp() {
		MainCanvas canvas = MainCanvas.getInstance();
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	/**
	 * Stops ticking before saving, then saves with up to three attempts; the save result is
	 * ignored.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		stopTimer();
		AppSettings setting = AppSettings.getInstance();
		setting.saveWithRetry();
	}

	/**
	 * The null check keeps repeated calls, such as one from each showNotify, from starting a
	 * second timer. The first tick comes after one second, then one follows every second.
	 */
	public final void startTimer() {
		if (tickTask == null) {
			tickTask = new TickTask(this);
			timer = new Timer();
			timer.schedule(tickTask, 1000, 1000);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so both objects are dropped here and
	 * startTimer builds new ones.
	 */
	public final void stopTimer() {
		if (timer != null)
			timer.cancel();
		if (tickTask != null)
			tickTask.cancel();
		timer = null;
		tickTask = null;
	}

	
	public final int getUnreadTotal() {
		return this.unreadTotal;
	}
	
	public final int getMessageCount() {
		return this.messageCount;
	}
	
	public final int getBoardCount() {
		return this.boardCount;
	}
	
	public final int getCommentCount() {
		return this.commentCount;
	}
	
	public final int getSystemMessageCount() {
		return this.systemMessageCount;
	}
	
	public final int getBoardReplyCount() {
		return this.boardReplyCount;
	}
	
	public final int getCommentReplyCount() {
		return this.commentReplyCount;
	}
	
	public final int getNoticeCount() {
		return this.noticeCount;
	}
	
	public final int getMentionCount() {
		return this.mentionCount;
	}
	
	public final int getRepostCount() {
		return this.repostCount;
	}
	
	public final String getClockText() {
		return clockText;
	}
	
	/**
	 * Captions of SystemMessagePage's tabs, with their unread counts when there are any.
	 */
	public final String getNoticeTitle() {
		return this.noticeCount > 0 ? "通知(" + this.noticeCount + ")" : "通知";
	}
	
	public final String getMentionTitle() {
		return this.mentionCount > 0 ? "@提到我(" + this.mentionCount + ")" : "@提到我";
	}
	
	public final String getRepostTitle() {
		return this.repostCount > 0 ? "转发(" + this.repostCount + ")" : "转发";
	}
	
	/**
	 * Listeners are kept in the order they were added, and a listener added twice is notified
	 * twice.
	 */
	public final void addCountsListener(CountsListener listener) {
		if(countsListeners == null) {
			countsListeners = new Vector(10, 10);
		}
		countsListeners.addElement(listener);
	}
	
	public final void removeCountsListener(CountsListener listener) {
		if(countsListeners == null) return;
		countsListeners.removeElement(listener);
	}
	
	/**
	 * Request code 25 is what onNetResponse matches to recognise this reply; uid and verify come
	 * from the stored session.
	 */
	public final void requestNoticeCounts() {
		AppSettings settings = AppSettings.getInstance();
		String uid = settings.getUid();
		String verify = settings.getVerify();

		NetRequest request = new NetRequest(this);
		request.requestMethod = 2;
		request.requestCode = 25;
		request.url = KaixinApi.getNewNoticeNumUrl(uid, verify);
		request.client = new NoticeCounts();
		RequestQueue queue = RequestQueue.getInstance();
		queue.enqueue(request);
	}
	
	public final void onNetError(NetRequest request) {
	}
	
	/**
	 * Replies with any other request code are ignored. The notices are loaded only when the parsed
	 * ret value is 1, and 0 is returned in every case.
	 */
	public final int onNetResponse(NetRequest request) {
		if(25 == request.requestCode){
			NoticeCounts response = (NoticeCounts) request.client;
			response.parse(request.data);
			if(1 == response.getRet()){
				response.loadNotices();
			}
		}
		return 0;
	}
	
	public final void updateCounts(
		int messageCount, int boardCount, int commentCount, int systemMessageCount,
		int boardReplyCount, int commentReplyCount, int noticeCount,
		int mentionCount, int repostCount) {
		// Negative counts add nothing to the total: counts 2, -1, 3, 0, 0, 0 give 5.
		int newTotal = (messageCount > 0 ? messageCount : 0) + (boardCount > 0 ? boardCount : 0) + (commentCount > 0 ? commentCount : 0) + (systemMessageCount > 0 ? systemMessageCount : 0) 
		+ (boardReplyCount > 0 ? boardReplyCount : 0) + (commentReplyCount > 0 ? commentReplyCount : 0);
		this.messageCount = messageCount;
		this.boardCount = boardCount;
		this.commentCount = commentCount;
		this.systemMessageCount = systemMessageCount;
		this.boardReplyCount = boardReplyCount;
		this.commentReplyCount = commentReplyCount;
		this.noticeCount = noticeCount;
		this.mentionCount = mentionCount;
		this.repostCount = repostCount;
		// This block runs only when the total changes. A rise plays the alert if notify is on, and
		// in either case the current screen refreshes its commands.
		if(newTotal != this.unreadTotal) {
			if(newTotal > this.unreadTotal) {
				AppSettings settings = AppSettings.getInstance();
				if(settings.isOptionNotify()) {
					AlertSound.playAlertSound();
				}
			}
			this.unreadTotal = newTotal;
			MainCanvas canvas = MainCanvas.getInstance();
			BaseScreen form = canvas.getCurrentScreen();
			if(form != null) {
				form.updateCommands();
			}
		}
		
		if(countsListeners != null) {
			int listenerNum = countsListeners.size();
			// Iterating from the end means a listener that removes only itself inside setCounts
			// does not make the loop skip another listener.
			for(int index = listenerNum - 1; index >= 0; index--) {
				CountsListener listener = (CountsListener)countsListeners.elementAt(index);
				if(listener != null) {
					listener.setCounts(messageCount, boardCount, commentCount, systemMessageCount, boardReplyCount, commentReplyCount);
				}
			}
		}
	}
	
	public static KXMidlet getInstance() {
		return midlet;
	}
	private int repostCount;

	/**
	 * Package-level accessors used by TickTask, which runs on the event thread through
	 * callSerially.
	 */
	static int getPollTicks(KXMidlet owner) {
		return owner.pollTicks;
	}

	static void setPollTicks(KXMidlet owner, int ticks) {
		owner.pollTicks = ticks;
	}

	static void setClockText(KXMidlet owner, String clockText) {
		owner.clockText = clockText;
	}
}
