/*
 * Requests pushed from any thread wait in one list guarded by this instance's monitor. getInstance
 * makes the single instance and starts its workers, and every worker runs run() on that same
 * instance, so they share the list. push adds at either end, records the optional tag and wakes a
 * waiting worker. A worker takes the head, forgets its tag and runs it outside the lock, so pushes
 * and the other worker are not held up while a request runs.
 */
package com.handmark.mpp.data;

import com.handmark.mpp.debug.Diagnostics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Background queue of requests (mostly image downloads) run by two worker threads. A request equal
 * to one already queued is ignored. Tagged requests can be dropped while still queued.
 */
public class RunnableManager implements Runnable {
	private static final String TAG = "RunnableManager";
	private static final int WORKERS = 2;
	private static RunnableManager _SingleInstance = null;

	private final LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
	private final HashMap<Runnable, String> mTags = new HashMap<Runnable, String>();

	public static synchronized RunnableManager getInstance() {
		if (_SingleInstance == null) {
			_SingleInstance = new RunnableManager();
			for (int i = 0; i < WORKERS; i++) {
				Thread worker = new Thread(_SingleInstance, TAG);
				// Daemon workers do not keep the process alive once other threads end.
				worker.setDaemon(true);
				worker.start();
			}
		}
		return _SingleInstance;
	}

	public void pushRequest(Runnable r) {
		push(r, null, false);
	}

	public void pushRequest(Runnable r, String tag) {
		push(r, tag, false);
	}

	public void pushRequestAtFront(Runnable r) {
		push(r, null, true);
	}

	private synchronized void push(Runnable r, String tag, boolean bFront) {
		// The check uses equals over the whole list. An equal request keeps its place and its old
		// tag, and the new tag is dropped.
		if (mQueue.contains(r))
			return;
		if (bFront)
			mQueue.addFirst(r);
		else
			mQueue.addLast(r);
		if (tag != null)
			mTags.put(r, tag);
		// One push adds one request, so waking one worker is enough.
		notify();
	}

	public synchronized void removeRequestsWithTag(String tag) {
		for (Iterator<Runnable> it = mQueue.iterator(); it.hasNext();) {
			Runnable r = it.next();
			// Untagged requests have no map entry, so get returns null and they never match.
			if (tag.equals(mTags.get(r))) {
				it.remove();
				mTags.remove(r);
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			Runnable r;
			synchronized (this) {
				// The loop tests again after waking, because the other worker may already have
				// taken the request.
				while (mQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends this worker for good.
						return;
					}
				}
				r = mQueue.removeFirst();
				// Dropping the tag here keeps the map to queued requests only, so a running
				// request can no longer be removed by tag.
				mTags.remove(r);
			}
			try {
				r.run();
			} catch (Exception e) {
				// An Exception is logged and the worker goes on to the next request.
				Diagnostics.e(TAG, e);
			}
		}
	}
}
