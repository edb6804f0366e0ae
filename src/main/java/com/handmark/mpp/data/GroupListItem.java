/*
 * Describes one row of a bookmark list: id, label, indentation level, expansion state, layout id
 * and an optional image. The icon is resolved lazily: for navigator layouts 2 and 6 the label
 * constructor marks it -1, and getIconResourceId picks an icon once and keeps it.
 */
package com.handmark.mpp.data;

import com.handmark.mpp.dev.R;

/**
 * Bookmarks list item.
 * 
 */
public class GroupListItem {

	private String Id = ""; // equal to GroupItem.Id
	private String Label = ""; // equal to GroupItem.Label

	/**
	 * Initialize item with label.
	 */
	public GroupListItem(String id, String label) {
		Id = id;
		Label = label;

		int navigator_layout = AppSettings.getInstance().navigator_layout();
		if ((navigator_layout == 2) || (navigator_layout == 6)) {
			IconResourceId = -1;
		}
	}

	public GroupListItem(String id, String label, int level) {
		Id = id;
		Label = label;
		Level = level;
	}

	public GroupListItem(String id, String label, boolean expanded) {
		Id = id;
		Label = label;
		Expanded = expanded;
	}

	public String getId() {
		return Id;
	}

	/**
	 * Item label.
	 */
	public String getLabel() {
		return Label;
	}

	public int Level = 0;
	public boolean Expanded = false;
	public int LayoutId;

	private Enclosure imageEnclosure = null;

	public void setImageEnclosure(Enclosure enc) {
		imageEnclosure = enc;
	}

	public Enclosure getImageEnclosure() {
		return imageEnclosure;
	}

	private int IconResourceId = 0;

	public int getIconResourceId() {
		// -1 means unresolved; after one call this holds the Saved icon, the My Feeds icon for a
		// feed bookmark found in the shared cache, or 0, so the lookup is not repeated.
		if (IconResourceId == -1) {
			if (Id.equals("GSAVED")) {
				IconResourceId = R.drawable.save_active;
			} else {
				final Bookmark bmark = GroupDataCache.getInstance()
						.getBookmarkById(Id);
				if ((bmark != null) && bmark.isFeed()) {
					IconResourceId = R.drawable.my_feeds;
				} else {
					IconResourceId = 0;
				}
			}
		}
		return IconResourceId;
	}
}
