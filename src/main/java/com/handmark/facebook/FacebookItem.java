package com.handmark.facebook;

import com.handmark.mpp.data.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post of the Facebook news feed. An item stays dirty until a feed response fills it, so
 * items restored from the cache make the next update a full one. Sorted newest first.
 */
public class FacebookItem extends BaseItem implements Comparable<FacebookItem> {
	private boolean mDirty = true;

	public void parseJSON(JSONObject json) throws JSONException {
		setItemId(json.getString("id"));
		JSONObject from = json.optJSONObject("from");
		if (from != null)
			setAuthor(from.optString("name"));
		setTitleRaw(json.optString("message", json.optString("story", json.optString("name"))));
		setAbstract(json.optString("description"));
		setItemLink(json.optString("link"));
		setTimestamp(json.optString("created_time"));
		mDirty = false;
	}

	public boolean isDirtyData() {
		return mDirty;
	}

	@Override
	public boolean isFacebook() {
		return true;
	}

	@Override
	public BaseItem clone() {
		FacebookItem item = new FacebookItem();
		makecopy(item);
		item.mDirty = mDirty;
		return item;
	}

	@Override
	public String getClassName() {
		return FacebookItem.class.getName();
	}

	@Override
	public int compareTo(FacebookItem other) {
		return Long.signum(other.getTimestampLong() - getTimestampLong());
	}
}
