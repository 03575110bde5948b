/*
 * Runs network requests one at a time on a single background thread fed by two queues. enqueue
 * puts requests with requestMethod 2 in priorityQueue and all others in normalQueue, then wakes
 * the thread. run takes the newest normal request, or else the oldest priority request, and drives
 * one HttpFetchThread per attempt with polling, retries and a 180-second deadline. Outcomes reach
 * the listener through callListener, which runs it on the display event thread and waits. A
 * request's cancelled flag is set before its listener is told, and complete skips requests that
 * are already flagged. A response listener that returns 1 triggers renewVerify, which logs in for
 * a fresh token before the request is sent again.
 */
package unnamed;

import java.util.Vector;

/**
 * 网络请求队列 单例模式 后台轮询
 */
public final class RequestQueue extends Thread {
	private static RequestQueue instance;

	/*
	 * 两种队列：普通队列 和 优先处理的队列 normalQueue &priorityQueue
	 */
	private Vector normalQueue = new Vector();

	/**
	 * Holds method-2 requests only. It is capped at 800 and is emptied whenever a request from a
	 * different listener arrives.
	 */
	private Vector priorityQueue = new Vector();

	private boolean running = false;

	/**
	 * Whether workers go through the proxy. It starts from the stored setting and is flipped and
	 * saved after an attempt ends with result 4.
	 */
	private boolean proxyMode = false;

	/**
	 * Set when the running request is cancelled and cleared at the start of each request.
	 * renewVerify polls it to abandon its login attempts.
	 */
	private boolean currentCancelled = false;

	/**
	 * The request the queue thread is running; it is null while idle.
	 */
	private NetRequest current;

	private int counter = 0;

	protected static long bytesReceived = 0;

	/**
	 * The worker of the current attempt. cancel() aborts it when it is serving the cancelled
	 * request.
	 */
	private HttpFetchThread currentWorker = null;

	/***************************************************************************
	 * 得到单一实例
	 */
	public static RequestQueue getInstance() {
		// The first call also starts the queue thread, so requests begin to run as soon as they
		// are enqueued.
		if (instance == null) {
			instance = new RequestQueue();
			// The starting proxy mode is the stored one.
			instance.proxyMode = Kaixin.Midlet.AppSettings.getInstance().isProxyMode();
			instance.start();
		}
		return instance;
	}

	/***************************************************************************
	 * 构造器
	 */
	protected RequestQueue() {
	}


	/**
	 * Only the first cancel of a request returns true and reports errorType 3. Later calls still
	 * abort a running worker but return false. The method locks the queue object, which run also
	 * locks while clearing current.
	 */
	public synchronized boolean cancel(NetRequest request) {
		if (request == null) {
			return false;
		}
		boolean wasCancelled = request.cancelled;
		request.cancelled = true;
		if (currentWorker != null && currentWorker.getRequest() == request) {
			currentWorker.abort(request);
		}
		if (!wasCancelled) {
			request.errorType = 3;
			// 此时已标记为取消，直接通知监听者
			if (request.listener != null && request.requestCode != 22 && request.requestCode != 13) {
				request.cancelled = true;
				request.listener.onNetError(request);
			}
			if (request == current) {
				// This flag stops a login renewal that is running for this request.
				currentCancelled = true;
			}
			removeTask(request);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 取消所有请求
	 */
	public final void cancelAll() {
		// The running request goes through cancel. Queued normal requests are reported with
		// errorType 3. Priority requests are dropped without any report.
		if (current != null) {
			cancel(current);
		}
		synchronized (normalQueue) {
			for (int i = 0; i < normalQueue.size(); i++) {
				NetRequest r = (NetRequest) normalQueue.elementAt(i);
				r.errorType = 3;
				// complete reports only requests not already flagged as cancelled.
				complete(r);
			}
			normalQueue.removeAllElements();
		}
		synchronized (priorityQueue) {
			priorityQueue.removeAllElements();
		}
	}


	/**
	 * 向适当的队列进行添加 add 操作
	 * 
	 * @param request
	 */
	public final synchronized void enqueue(NetRequest request) {

		try {
			/** 根据请求的优先级，加入相应的队列* */
			if (request.requestMethod == 2) {
				// A method-2 request from a different listener than the last queued one clears the
				// queue first. For example, with A1 and A2 from listener A queued, adding B1
				// leaves only B1.
				synchronized (priorityQueue) {
					/** 把相同的异步请求删除掉* */
					counter++;
					if (counter > 20000) {
						counter = 0;
					}
					if (priorityQueue.size() > 0) {
						NetRequest r = (NetRequest) priorityQueue.elementAt(priorityQueue.size() - 1);
						if (!r.listener.equals(request.listener)) {
							priorityQueue.removeAllElements();
						}
					}
					priorityQueue.addElement(request);

					//超过大小删除最老的请求
					while (priorityQueue.size() > 800) {
						// The oldest requests beyond 800 are dropped without telling their
						// listeners.
						priorityQueue.removeElementAt(0);
					}
				}
			} else {
				synchronized (normalQueue) {
					// Any non-method-2 request cancels the running request, unless that request
					// has requestMethod 1.
					if (current != null && current.requestMethod != 1) {
						cancel(current);
					}
					counter++;
					if (counter > 20000) {
						counter = 0;
					}
					normalQueue.addElement(request);
					//超过大小删除最老的请求
					while (normalQueue.size() > 200) {
						// The oldest requests beyond 200 are reported with errorType 3 before they
						// are removed.
						NetRequest r = (NetRequest) normalQueue.elementAt(0);
						r.errorType = 3;
						complete(r);
						normalQueue.removeElementAt(0);
					}
				}
			}
			synchronized (this) {
				try {
					// Wakes run() if it is waiting. enqueue already holds this monitor, as notify
					// requires.
					notify();
				} catch (Exception e) {
				}
			}
		} catch (Exception exception) {
		}
	}



	/**
	 * 从队列中取得当前任务
	 */
	private NetRequest nextTask() {
		try {
			// 优先处理普通任务
			synchronized (normalQueue) {
				if (normalQueue.size() > 0) {
					int i = normalQueue.size() - 1;
					// Normal requests are taken newest-first: with A then B queued, B runs before
					// A. The request stays queued until removeTask removes it.
					return (NetRequest) normalQueue.elementAt(i);
				}
			}
			synchronized (priorityQueue) {
				if (priorityQueue.size() > 0) {
					// Priority requests are taken oldest-first.
					return (NetRequest) priorityQueue.elementAt(0);
				}
			}
		} catch (Exception exception) {
		}
		return null;
	}


	/**
	 * 将处理完成后的任务删除
	 * 
	 * @param r
	 */
	private void removeTask(NetRequest r) {
		if (r == null) {
			return;
		}
		try {
			/** 从相应的队列中删除该请求 * */
			if (current.requestMethod == 2) {
				synchronized (priorityQueue) {
					for (int i = 0; i < priorityQueue.size(); i++) {
						NetRequest r2 = (NetRequest) priorityQueue.elementAt(i);
						// Requests are matched by identity, and only the first match is removed.
						if (r == r2) {
							priorityQueue.removeElementAt(i);
							break;
						}
					}
				}
			} else {
				synchronized (normalQueue) {
					for (int i = 0; i < normalQueue.size(); i++) {
						NetRequest r2 = (NetRequest) normalQueue.elementAt(i);
						if (r == r2) {
							normalQueue.removeElementAt(i);
							break;
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}


	public final void run() {
		running = true;
		while (running) {
			current = null;
			current = nextTask();
			if (current != null) {// 获取到当前任务
				// 执行
				boolean complete = false;
				byte result = 0;
				currentCancelled = false;
				int count = 0;
				long currentTimeMillis = System.currentTimeMillis();
				// One deadline covers every attempt of this request, counted from when it was
				// taken.
				long timeout = currentTimeMillis + 180000L;
				// With retries of 0 or less, no attempt is made and the request is removed without
				// any listener call.
				int retries = current.retries;

				while (count++ < retries && !complete && result != 1 && !current.cancelled) {
					try {
						currentWorker = null;
						// Each attempt gets a new worker, given the 1-based attempt number.
						currentWorker = new HttpFetchThread(current, count);
						currentWorker.setUseProxy(proxyMode);
						currentWorker.start();
						while (!currentWorker.isFinished() && !current.cancelled) {
							if (System.currentTimeMillis() > timeout) {
								complete = true;
								currentWorker.cancel();
								current.errorType = 1;
								current.data = null;
								complete(current);
								removeTask(current);
								currentWorker = null;
								break;
							}
							// The worker's state is polled every 100 ms.
							Thread.sleep(100);
						}
						// A null worker means the timeout branch has already reported the request.
						if (currentWorker == null || current.cancelled || currentWorker.isCancelled()) {
							complete = true;
							break;
						}
						result = currentWorker.getResult();

						if (result == 1) {
							int retry = 0;
							try {
								NetRequest request = current;
								if (request != null && request.listener != null && request.requestCode != 13 && !request.cancelled) {
									// The flag is set before onNetResponse so that complete() will not
									// also call onNetError for this request.
									request.cancelled = true;
									retry = callListener(request, true);
								}
							} catch (Exception ex) {
							}
							// An onNetResponse result of 1 asks for a new token. On success the retry
							// count is reset and the request is sent again from the start.
							if (retry == 1) {
								String verify = renewVerify();
								if (verify != null) {
									result = 0;
									count = 0;
									current.cancelled = false;
									continue;
								} else {
									current.errorType = 2;
									complete(current);
								}
							}

							complete = true;
							break;
						} else if (result == 3) {
							complete = true;
							break;
						}
						if (count >= retries) {
							// The finally block repeats this call. The cancelled flag set by the
							// first call turns the second into a no-op.
							complete(current);
						}
					} catch (Exception exception) {
						// exception reading the data!
						exception.printStackTrace();
					} finally {
						// 无连接时切换代理模式
						if (count > 0 && currentWorker != null) {
							// Result 4 flips proxyMode for the next attempts and saves the new
							// value.
							if (currentWorker.getResult() == 4) {
								proxyMode = !proxyMode;
								Kaixin.Midlet.AppSettings.getInstance().setProxyMode(proxyMode);
							}
						}
						if (currentWorker != null) {
							// The worker is cancelled after every attempt, including a successful
							// one.
							currentWorker.cancel();
						}
						if (count >= retries) {
							complete(current);
						}
					}
				}
				//把当前任务结束掉
				removeTask(current);
				// cancel() may still be reporting this request to its listener on another thread
				synchronized (this) {
					// Holds the same lock as cancel(), so current is not cleared while cancel is
					// working on it.
					if (current != null) {
						current.reset();
						current = null;
					}
				}
			} else try {
				synchronized (this) {
					// Checked again under the lock that enqueue notifies with, so a request added
					// since nextTask() is not left waiting for the next one.
					if (nextTask() == null) wait();// wait for new tasks
				}
			} catch (Exception exception) {
			}
		}
	}


	/**
	 * Builds a login request (method 1, code 11) from the stored account and password digest. It
	 * runs the request directly on the queue thread, outside both queues. It returns the new
	 * token, which is also saved to the settings, or null if no token is obtained.
	 */
	private String renewVerify() {
		String token = null;
		NetRequest req = new NetRequest(current.listener);
		req.requestMethod = 1;
		req.requestCode = 11;
		req.url = KaixinApi.getLoginUrl(
				Kaixin.Midlet.AppSettings.getInstance().getAccount(),
				Kaixin.Midlet.AppSettings.getInstance().getPasswordDigest(), true);
		req.client = new InputResult();

		// send it
		boolean complete = false;
		byte result = 0;
		int count = 0;
		long currentTimeMillis = System.currentTimeMillis();
		int retries = req.retries;
		// The loop also stops early once the outer request has been cancelled.
		while (count++ < retries && !complete && result != 1 && !currentCancelled) {
			HttpFetchThread worker;
			worker = new HttpFetchThread(req, count);
			worker.setUseProxy(proxyMode);
			worker.start();


			while (!worker.isFinished() && !currentCancelled) {
				// This 180-second limit is counted from the start of renewVerify and is separate
				// from run's deadline. On timeout it is the outer request, not the login request,
				// that gets errorType 1 and is reported.
				if (System.currentTimeMillis() - currentTimeMillis > 180000L) {
					complete = true;
					worker.cancel();
					current.errorType = 1;
					current.data = null;
					// cleared so that complete() reports the timeout to the listener
					current.cancelled = false;
					complete(current);
					removeTask(current);
					worker = null;
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			if (worker == null) {
				break;
			}
			result = worker.getResult();
			if (currentCancelled) {
				complete = true;
				break;
			}
			if (result == 1) {

				InputResult inResult = (InputResult) req.client;
				inResult.parse(req.data);
				// A login response with ret other than 1 ends the renewal, and null is returned.
				if (inResult.getRet() != 1) {
					break;
				}
				token = inResult.getVerify();
				if (token != null && token.length() > 0) {
					Kaixin.Midlet.AppSettings.getInstance().setVerify(token);
				} else {
					// An empty or missing token moves on to the next attempt.
					continue;
				}
				break;
			}
		}
		req.reset();
		return token;
	}


	/**
	 * 完成网络请求，通知监听者
	 * 
	 * @param request
	 */
	private static void complete(NetRequest request) {

		// Codes 22 and 13, requests without a listener, and requests already flagged are skipped.
		// The flag is set before the call so that a request is not reported twice.
		if (request != null && request.listener != null && request.requestCode != 22 && request.requestCode != 13 && !request.cancelled) {
			request.cancelled=true;
			callListener(request, false);
		}

	}


	/**
	 * Calls the request's listener on the phone's event thread, where keys and paints are handled,
	 * and waits for it, since listeners change the widgets that thread paints. Calls made on
	 * another thread than the queue's own are made there directly.
	 */
	private static int callListener(final NetRequest request, final boolean response) {
		// Calls from any thread other than the queue thread go straight to the listener.
		if (Thread.currentThread() != instance) {
			if (response) {
				return request.listener.onNetResponse(request);
			}
			request.listener.onNetError(request);
			return 0;
		}
		// One-element arrays let the Runnable hand its result and completion back to the waiting
		// thread.
		final int[] result = new int[1];
		final boolean[] done = new boolean[1];
		javax.microedition.lcdui.Display.getDisplay(Kaixin.Midlet.KXMidlet.getInstance()).callSerially(new Runnable() {
			public void run() {
				try {
					result[0] = callListener(request, response);
				} catch (Exception e) {
					// the event thread ends at an exception, so it is reported here
					e.printStackTrace();
				}
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			// The loop re-checks done after every wakeup, and interrupts are ignored, so the queue
			// thread always waits for the listener to finish.
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return result[0];
	}
}
