/*
 * Runs a results holder's processing from a queued runnable and reports the outcome to a listener
 * held through a weak reference, together with an optional view. Callers first call
 * setUrlReadyListener, then requestUrl, which stores the holder and pushes the shared runnable to
 * RunnableManager. When the runnable runs, a true result from Process calls onUrlReady, and a
 * false result calls onUrlError with -1.
 */
package com.handmark.mpp.data;

import android.view.View;

import com.handmark.mpp.server.MppServerBase;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class UrlEnclosure extends EnclosureBase
{
	/**
	 * Weak references let the listener and view be collected while a request is still queued; the
	 * callbacks are then skipped.
	 */
	private WeakReference<UrlReadyListener>		urlListener = null;
	private WeakReference<View>					imageView = null;
	private MppServerBase						resultsHolder;
	
	public void setUrlReadyListener(UrlReadyListener listener, View view) {
		urlListener = new WeakReference<UrlReadyListener>(listener);
		imageView = new WeakReference<View>(view);
	}

	public MppServerBase getResultsHolder() {
		return resultsHolder;
	}
	
	public void requestUrl(MppServerBase holder) {
		resultsHolder = holder;
		RunnableManager.getInstance().pushRequest(mUrlRunnable);
	}
	
	/*
	 * Processes the results holder on a worker thread and
	 * notifies the listener whether it succeeded.
	 */
	private final Runnable mUrlRunnable = new Runnable() {

		// toString and hashCode come from the holder's key, so runnables for holders with the same
		// key hash alike.
		public String toString() {
			return resultsHolder.key();
		}
		
		public int hashCode() {
			return toString().hashCode();
		}
		
		public void run() {

			try {
				if (resultsHolder.Process(true)) {
					if (urlListener != null) {
						UrlReadyListener listener = urlListener.get();
						if (listener != null) {
							listener.onUrlReady(UrlEnclosure.this);
						}
					}
				}
				else {
					if (urlListener != null) {
						UrlReadyListener listener = urlListener.get();
						if (listener != null) {
							listener.onUrlError(UrlEnclosure.this, -1);
						}
					}
				}
			} catch (IOException e) {
				// An IOException reaches neither callback, so the listener hears nothing for that
				// request.
				e.printStackTrace();
			}
			
		}
	};
	
	public View getView() {
		View currentView = null;
		if (imageView != null) {
			currentView = imageView.get();
		}
		return currentView;
	}
	
	public interface UrlReadyListener {
		public void onUrlReady(UrlEnclosure enc);
		public void onUrlError(UrlEnclosure enc, int errorCode);
	}
}
