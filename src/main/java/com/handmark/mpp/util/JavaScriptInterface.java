package com.handmark.mpp.util;

import android.content.Context;
import android.widget.Toast;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;

/**
 * Object exposed to the JavaScript of a story page shown in a web view.
 */
public class JavaScriptInterface {
	private Context mContext;
	private static final String TAG = "JavaScriptInterface";
	private Object mItem = null;

	/** Instantiate the interface and set the context */
	public JavaScriptInterface(Context c, Object item) {
		mContext = c;
		mItem = item;
	}

	/* To show a toast from the web page */
	public void showToast(String toast) {
		Diagnostics.d(TAG, "showToast");
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	public void openBrowser(String url) {
		Diagnostics.d(TAG, "openBrowser " + url);
		// TODO - implement later
	}

	/**
	 * An image URL not yet known to the story is added to it as an "image-direct" enclosure. This
	 * lets the viewer locate the image by its position.
	 */
	public void openImageViewer(String imgurl) {
		Diagnostics.d(TAG, "openImageViewer " + imgurl);
		if (mItem instanceof BaseItem) {
			BaseItem story = (BaseItem) mItem;
			Enclosure enc = story.getEnclosureWithUrl(imgurl);
			if (enc == null) {
				enc = new Enclosure("image-direct", imgurl, story.getId());
				story.addEnclosure(enc);
			}
			int position = story.getImageEnclosurePosition(enc);
			ContentUtils.viewFullImages(mContext, ((BaseItem) mItem)
					.getBookmarkId(), ((BaseItem) mItem).getId(), position);
		}
	}

	public void onLoad() {
		Diagnostics.d(TAG, "onLoad");
	}
}
