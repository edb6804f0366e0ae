package com.handmark.mpp.host;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.server.MppServerBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays a caller of the app's request classes: runs one on a worker thread as the app does, waits
 * for its finish callback and keeps the supercall items that completed or failed.
 */
public class Calls implements ISupportProgress {
	public final List<ISupportSupercall> completed = new CopyOnWriteArrayList<>(), failed = new CopyOnWriteArrayList<>();
	private volatile MppServerBase call;
	private volatile CountDownLatch done;
	private volatile int code;

	/** Returns the HTTP status the request finished with. */
	public int run(MppServerBase s) throws InterruptedException {
		call = s;
		completed.clear();
		failed.clear();
		done = new CountDownLatch(1);
		s.setProgress(this);
		new Thread(s).start();
		if (!done.await(30, TimeUnit.SECONDS))
			throw new AssertionError("no answer to " + s.getClass().getSimpleName());
		return code;
	}

	public void onStartProgress(MppServerBase s) {
	}

	public void onFinishedProgress(MppServerBase s, int error) {
		if (s == call) {
			code = error;
			done.countDown();
		}
	}

	public void onAccountError(MppServerBase s) {
	}

	public void onCommandCompleted(ISupportSupercall s) {
		completed.add(s);
	}

	public void onCommandError(ISupportSupercall s) {
		failed.add(s);
	}
}
