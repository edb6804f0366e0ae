package com.handmark.mpp;

/**
 * Told by a navigator when the selected group or top tab changes.
 */
public interface GroupChanged {
	public void onGroupChanged(String bookmarkId);

	public void onTabChanged(String topBookmarkId);
}
