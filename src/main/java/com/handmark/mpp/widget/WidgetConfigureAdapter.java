/*
 * Builds the rows that the widget configuration list shows and renders each one.
 * updateAvailableItems reads every bookmark item from ItemsDataCache and looks up its Bookmark in
 * GroupDataCache. It keeps only bookmarks that have feeds and none of the excluded flags, and
 * splits them into news and score groups, each sorted by label. getView draws three row kinds:
 * separators, group rows with a thumbnail or icon, and a plain text row for action items. A
 * thumbnail that is not ready yet registers this adapter as the enclosure's listener, and
 * onImageReady posts a setThumbnail runnable to mHandler, which getView creates before any such
 * registration. onChanged rebuilds the rows and then notifies the inherited observers.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetConfigureAdapter extends BaseCustomListAdapter implements Enclosure.ImageReadyListener {
	
	private static final int BookmarkItemViewType = 0;
	
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private Handler mHandler = null;
	

	public WidgetConfigureAdapter(Context ctx) {
		super();
		mContext = ctx;
		
		updateAvailableItems();
		
		mLayoutInflater = LayoutInflater.from(mContext);
		
		// The placeholder row only exists until the next rebuild, because updateAvailableItems
		// clears mItems and does not add it back when nothing qualifies.
		if(mItems.size()==0) {
			String label = mContext.getResources().getString(R.string.loading_headlines);
			ListActionItem actionNoData = new ListActionItem("", "", label, -1);
			mItems.add(actionNoData);
		}
	}

	public void updateAvailableItems()
	{
		ItemsDataCache cache   = ItemsDataCache.getInstance();
		GroupDataCache gCache = GroupDataCache.getInstance();
		
		final List<Object> newsItems = new ArrayList<Object>();
		final List<Object> scoreItems = new ArrayList<Object>();
		final List<BookmarkItem> bItems = cache.getAllBookmarkItems();
		for (final BookmarkItem bItem : bItems) {
			Bookmark bmark = gCache.getBookmarkById(bItem.Id);
			if (bmark != null) {
				if (bmark.getFeedCount() > 0 &&
						!bmark.isFootballContent() && !bmark.isHockeyContent() && !bmark.isBasketballContent() && !bmark.isBaseballContent() &&
						!bmark.isSaved() && !bmark.isStore() && !bmark.noLimit() && !bmark.isSportsTeams()  && !bmark.isUpgrade()) 
				{
					String parentId = bmark.getParentId();
					String label = bmark.Label;
					// A parent id other than "G000" prefixes the parent's label, so a parent "NFL"
					// and a child "News" give the label "NFL - News".
					if (!parentId.equals("G000")){
						Bookmark bParent = gCache.getBookmarkById(parentId);
						if (bParent != null) {
							label = bParent.Label + " - " + label;
						}
					}
					GroupListItem item = new GroupListItem(bmark.Id, label);
					if (bmark.isSportsScore()) scoreItems.add(item);
					else newsItems.add(item);
				}
				
			}
		}
		Collections.sort(newsItems,new GroupComparator());
		Collections.sort(scoreItems,new GroupComparator());
		
		mItems.clear();
		// Headers appear only when at least one score entry exists, so a list with only news
		// entries has no separators at all.
		if (!scoreItems.isEmpty())
			mItems.add(new GroupSeparator(mContext.getResources().getString(R.string.group_news)));
		mItems.addAll(newsItems);
		if (!scoreItems.isEmpty())
			mItems.add(new GroupSeparator(mContext.getResources().getString(R.string.group_scores)));
		mItems.addAll(scoreItems);
	}

	/**
	 * Separators and action rows are skipped, and an id that is not found falls back to 0, which
	 * is the same result as a match on the first row.
	 */
	public int getItemPosition(String groupId)
	{
		for (int i = 0; i < getCount(); i++) {
			Object item = getItem(i);
			if (item instanceof GroupListItem) {
				if (groupId.equals(((GroupListItem) item).getId()))
					return i;
			}
		}
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		return BookmarkItemViewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Every row reports the same view type, so a recycled convertView may come from any row kind,
	 * which is why each branch checks its id or class before reusing it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = null;
		final Object item = getItem(position);
		
		if(item instanceof GroupSeparator){
			GroupSeparator sItem = (GroupSeparator)item;
			if (convertView != null && convertView.getId() == R.id.group_separator) {
				newView = convertView;
			} else {
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				newView = layoutInflater.inflate(R.layout.group_separator, null);
			}
			TextView tv = (TextView)newView.findViewById(R.id.group_label);
			tv.setText(sItem.Label);
		}
		else if(item instanceof GroupListItem) {
			final GroupListItem gItem = (GroupListItem)item;
			if (convertView != null && convertView.getId() == R.id.browse_group) {
				newView = convertView;
			} else {
				newView = mLayoutInflater.inflate(R.layout.group_list_item, null);
			}
			Drawable bkDrawable = newView.getBackground();
			if (bkDrawable != null) {
				// An alpha of 220 out of 255 makes the row background slightly translucent.
				bkDrawable.setAlpha(220);
		    }
			TextView tView = (TextView)newView.findViewById(R.id.group_title);
			tView.setMaxLines(1);
			tView.setText(gItem.getLabel());
			ImageView imageView = (ImageView)newView.findViewById(R.id.group_image);
			Enclosure imageEnclosure = gItem.getImageEnclosure();
			View imageLayout = newView.findViewById(R.id.group_image_layout);
			// the tag lets a thumbnail callback check that the view still shows this group
			imageView.setTag(gItem.getId());
			if (imageEnclosure != null) {
				int pixels = Utils.getPixels(mContext, 30);
				// The enclosure is asked for a square bitmap that is getPixels(30) on each side.
				Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
			    if (bitmap != null) {
			    	imageLayout.setVisibility(View.VISIBLE);
			    	imageView.setVisibility(View.VISIBLE);
			    	imageView.setImageBitmap(bitmap);
			    } else {
			    	// The handler is created on the thread running getView, so the runnables that
			    	// onImageReady posts later run on that same thread.
			    	if (mHandler == null) {
						mHandler = new Handler();
					}
			    	imageEnclosure.setImageReadyListener(this, imageView);
			    	// The image area stays hidden until setThumbnail makes the image view's parent
			    	// visible again.
			    	imageLayout.setVisibility(View.GONE);
			    }
		    } else {
		    	if (gItem.getIconResourceId()!=0) {
		    		imageView.setImageResource(gItem.getIconResourceId());
		    		imageLayout.setVisibility(View.VISIBLE);
		    	} else {
		    		imageLayout.setVisibility(View.GONE);
		    	}
		    }
		} else if(item instanceof ListActionItem) {
			ListActionItem aItem = (ListActionItem)item;
			// Any recycled TextView is reused, and the size, height, gravity and colour are set
			// only when a new one is built.
			if(convertView != null && convertView instanceof TextView){
				newView = convertView;
			}
			else{
				newView = new TextView(mContext);
				((TextView)newView).setTextSize(20);
				((TextView)newView).setHeight(Utils.getPixels(mContext, 58));
				((TextView)newView).setGravity(Gravity.CENTER);
				int color = mContext.getResources().getColor(R.color.color_window_text);
				((TextView)newView).setTextColor(color);
			}
		((TextView)newView).setText(aItem.Label);
		}
		return newView;
	}
	
	@Override
	public void onChanged() {
		updateAvailableItems();
		if (observers != null) {
			int count = observers.size();
			for (int i = 0; i < count; i++) {
				observers.get(i).onChanged();
			}
		}
	}
	
	@Override
	public void onImageReady(Enclosure item, Rect rc) {
		// mHandler is non-null here, because getView creates it before it registers this adapter
		// as a listener.
		mHandler.post(new setThumbnail(item));
		
	}
	
	@Override
	public void onImageError(Enclosure item, int errorcode) {
		
	}
	
	class setThumbnail implements Runnable
    {
        Enclosure mEnclosure;

        setThumbnail(Enclosure item)
        {
            mEnclosure = item;
        }

        public void run()
        {
            if (null != mEnclosure)
            {
            	ImageView view = ((ImageView)mEnclosure.getView(WidgetConfigureAdapter.this));
            	// A recycled view may now show another group, so the bitmap is applied only when
            	// the view's tag still equals the enclosure's item id.
            	if (view != null && ((String)view.getTag()).equals(mEnclosure.getItemId())) {
    				Bitmap bitmap = mEnclosure.getBitmap();
    				if (bitmap != null) {	
						((View)view.getParent()).setVisibility(View.VISIBLE);
    					view.setImageBitmap(bitmap);
    				}
            	}
            }
        }
    } 
	
	/**
	 * Both arguments are cast to GroupListItem, so this comparator only works on the news and
	 * score lists. String.compareTo puts "Zebra" before "apple".
	 */
	class GroupComparator implements Comparator<Object> {
		
		public int compare(Object object1, Object object2) {
			GroupListItem g1 = (GroupListItem)object1;				
			GroupListItem g2= (GroupListItem)object2;
			return g1.getLabel().compareTo(g2.getLabel());
		}
	}
}
