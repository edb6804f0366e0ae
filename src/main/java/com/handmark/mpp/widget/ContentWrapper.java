/*
 * Holds the fields of one browse-list row, built either from a cached group or feed id or as a
 * custom action item. The id's first character selects the source: 'G' looks up a bookmark and 'F'
 * looks up a feed. Each lookup tries the given cache first, then the GroupDataCache singleton. For
 * other prefixes, or when nothing is found, the fields keep their defaults and Type stays null.
 */
package com.handmark.mpp.widget;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;

public class ContentWrapper
{
	public int Level = 0;

	/**
	 * Group rows use the group layout, while Feed and Leaf rows use the category layout and Custom
	 * rows use the action layout.
	 */
	public enum ItemType
	{
		Group, Feed, Custom, Leaf
	};

	public ItemType Type;
	public String Label;
	public String Link;
	public String Id;
	public int LayoutId;
	public int IconRes = 0;
	public boolean Expanded = false;
	public boolean IsFavorite = false;
	public boolean IsRequestedAdd = false;
	public boolean IsRequestedDelete = false;
	public boolean IsFeed = false;
	public String Attrs;

	public ContentWrapper(GroupDataCache cache, String id, int level)
	{
		// An empty id throws StringIndexOutOfBoundsException.
		if (id.charAt(0) == 'G')
		{
			Bookmark grp = cache.getBookmarkById(id);
			if (grp == null) grp = GroupDataCache.getInstance().getBookmarkById(id);
			if(grp != null)
			{
				Feed feedCopy = null;
				// A group holding exactly one feed is shown as that feed's row when the
				// browse-single-feed flag is on. It keeps the group's label but takes the feed's
				// id, link and attributes.
				if (grp.getFeedCount() == 1 && !grp.isFeed() && Configuration.getBrowseSingleFeedFlag()
						&& (feedCopy = findFeed(cache, grp.getContent())) != null)
				{
					
					Type = ItemType.Feed;
					LayoutId = R.layout.browse_category;
					IsFavorite = feedCopy.Subscribed;
					IsFeed = grp.isFeed();
					Label = grp.Label;
					Link = feedCopy.Link;
					Id = feedCopy.Id;
					Level = level;
					Attrs = feedCopy.getAttribute();
				}
				else
				{
					if (grp.isCatLeaf())
					{
						Type = ItemType.Leaf;
						LayoutId = R.layout.browse_category;
						IsFavorite = grp.Subscribed;
						IsFeed = grp.isFeed();
						Id = grp.Id;
						Label = grp.Label;
						Level = level;
						Attrs = grp.getAttribute();
					}
					else
					{
						Type = ItemType.Group;
						LayoutId = R.layout.browse_group;
						IsFavorite = grp.Subscribed;
						IsFeed = grp.isFeed();
						Id = grp.Id;
						Label = grp.Label;
						Level = level;
						Attrs = grp.getAttribute();
					}
				}
			}
		}
		else if (id.charAt(0) == 'F')
		{
			Feed feed = cache.getFeedById(id);
			if (feed == null) feed = GroupDataCache.getInstance().getFeedById(id);
			if(feed != null)
			{	
				Type = ItemType.Feed;
				LayoutId = R.layout.browse_category;
				// A feed marked as a feed counts as a favorite even when it is not subscribed.
				IsFavorite = (feed.Subscribed || feed.isFeed());
				IsFeed = feed.isFeed();
				Label = feed.Label;
				Link = feed.Link;
				Id = feed.Id;
				Level = level;
				Attrs = feed.getAttribute();
			}
		}
	}

	public ContentWrapper(String id, String label, int iconRes, int level)
	{
		Type = ItemType.Custom;
		LayoutId = R.layout.action_item;
		IconRes = iconRes;
		Label = label;
		Id = id;
		Level = level;
		// Empty strings rather than nulls, so callers can use Link and Attrs without null checks.
		Link = "";
		Attrs = "";
	}

	private static Feed findFeed(GroupDataCache cache, String id)
	{
		Feed feed = cache.getFeedById(id);
		if (feed == null) feed = GroupDataCache.getInstance().getFeedById(id);
		return feed;
	}
}
