/*
 * Runs queued Runnables one at a time on a background thread while a progress dialog shows the
 * current task's message. waitDialog enqueues a task and, if no dialog is showing, creates one and
 * starts a worker. After each task the worker asks the handler to update or dismiss the dialog,
 * then waits on this object until notified.
 */
package kr.co.belrolor.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WaitDialog {
	private volatile ProgressDialog myProgress;
	private final Queue<Pair> myTaskQueue = new ConcurrentLinkedQueue<Pair>();

	private static class Pair {
		final Runnable Action;
		final String Message;

		Pair(final Runnable action, final String message) {
			Action = action;
			Message = message;
		}
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread, so WaitDialog must be
	 * built on the UI thread.
	 */
	final Handler myProgressHandler = new Handler() {
		@Override
		public void handleMessage(final Message message) {
			try {
				synchronized (WaitDialog.this) {
					// An empty queue dismisses the dialog and clears myProgress, which ends the
					// worker loop; the catch branch also notifies, so the worker is still
					// released.
					if (myTaskQueue.isEmpty()) {
						myProgress.dismiss();
						myProgress = null;
					} else
						myProgress.setMessage(myTaskQueue.peek().Message);
					WaitDialog.this.notify();
				}
			} catch(Exception e) {
				synchronized (WaitDialog.this) {
					if (myTaskQueue.isEmpty())
						myProgress = null;
					WaitDialog.this.notify();
				}
			}
		}
	};

	private Activity myActivity;

	public WaitDialog(Activity activity) {
		myActivity = activity;
	}

	public void wait(String key, Runnable action) {
		waitDialog(key, action, myActivity);
	}

	public void wait(int res, Runnable action) {
		waitDialog(myActivity.getResources().getString(res), action, myActivity);
	}

	public void waitDialog(String key, Runnable action, Activity activity) {
		synchronized (this) {
			myTaskQueue.offer(new Pair(action, key));
			if (myProgress != null) {
				return;
			}
			myProgress = new ProgressDialog(activity);
			myProgress.setMessage(key);
			myProgress.setIndeterminate(true);
			myProgress.setCancelable(false);
			myProgress.show();
		}
		final ProgressDialog currentProgress = myProgress;
		new Thread(new Runnable() {
			public void run() {
				while ((myProgress == currentProgress) && !myTaskQueue.isEmpty()) {
					final Pair p = myTaskQueue.poll();
					p.Action.run();
					synchronized (WaitDialog.this) {
						// The message is sent while holding the monitor, so the handler cannot
						// notify before wait starts and releases it.
						myProgressHandler.sendEmptyMessage(0);
						try {
							WaitDialog.this.wait();
						} catch (InterruptedException e) {
							;
						}
					}
				}
			}
		}).start();
	}
}
