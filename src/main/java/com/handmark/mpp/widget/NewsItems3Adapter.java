/*
 * Renders a news list row in which only the first content row gets a larger featured layout; every
 * other position goes to NewsItems1Adapter's row builder. The featured row shows a title, an age
 * or date stamp, an abstract stripped of markup, and a thumbnail. When there is no image, the
 * thumbnail slot collapses to zero width. It also toggles the video, paid and saved markers. The
 * adapter supplies the shared state: the first content index, whether ages are shown, and the
 * reference time for age text.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class NewsItems3Adapter extends NewsItems1Adapter {

	public NewsItems3Adapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
	}
	
	public static View getView(Context context, BaseItem item, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent) {

		View newView;
		// The featured layout follows the adapter's first content item index rather than position
		// zero.
		if(position != adapter.mFirstContentItemIndex) {
			newView = NewsItems1Adapter.getView(context, item, adapter, position, convertView, parent);
		} else {
			BaseItem nItem = (BaseItem) item;
	        if ((convertView != null) && (convertView.getId() == R.id.news_items_3_layout)) { 
	        	newView = convertView;
	        }
	        else {
				LayoutInflater vi = LayoutInflater.from(context);
				newView = vi.inflate(R.layout.news_items_3, null);
	        }
			
			TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
			titleView.setText(nItem.getTitle());

			TextView timestampView = (TextView) newView.findViewById(R.id.headline_timestamp);
			// Age text is blanked when ages are turned off or the item has no date. Scheduled
			// items show a formatted date, and others show the time since the adapter's shared
			// reference time.
			if(!adapter.mShowHeadlineAge || nItem.isUndated()) {
				timestampView.setText("");
			} else {
				String formattedTime;
				if(nItem.isSchedule()) {
					formattedTime = Utils.formatDateSeparator(context, new Date(nItem.getTimestampLong()));
				} else {
					formattedTime = Utils.formatTimeSince(context, adapter.mNow, nItem.getTimestampLong());
				}
				timestampView.setText(formattedTime);
			}
			
			TextView storyView = (TextView) newView.findViewById(R.id.story_summary);
			
			if(nItem.isStoryRead()) {
				titleView.setTypeface(Typeface.DEFAULT);
			} else {
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			
			// Strip markup from the abstract, keeping line breaks
			String storyTxt = nItem.getAbstractText();
			if(storyTxt != null && storyTxt.length() > 0) {
				// Break tags become newlines first, because the next pattern deletes every
				// remaining tag. Only the exact form <br/> becomes a newline; <br> or <br /> are
				// removed like any other tag. The second pattern is non-greedy, so "<b>x</b>"
				// leaves "x".
				storyTxt = storyTxt.replaceAll("\\<br/>", "\n");
				storyTxt = storyTxt.replaceAll("\\<.*?>", "");
				storyView.setText(storyTxt);
			} else {
				storyView.setText("");
			}
	
			ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
			Enclosure thumb = null;
			// With image downloads turned off in the app settings, thumb stays null and the slot
			// is collapsed below.
			if(AppSettings.getInstance().getDownloadImages()) {
				thumb = nItem.getThumbnail();
			}
			if(thumb != null) {
				// The tag keyed by the image id holds the slot's layout width, saved the first
				// time the slot was collapsed.
				Object savedWidth = iView.getTag(R.id.headline_image);
				RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams)iView.getLayoutParams();
				if(savedWidth instanceof Integer && thumbParams != null && thumbParams.width != (Integer) savedWidth) {
					// A recycled row may have had its image slot collapsed, so give back the layout's width.
					thumbParams.width = (Integer) savedWidth;
					iView.setLayoutParams(thumbParams);
				}
				iView.setThumbnail(adapter, nItem, 0);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iView.getLayoutParams();
				if(params != null) {
					// Only the first collapse records the width; saving again on a recycled,
					// already collapsed row would store 0.
					if(iView.getTag(R.id.headline_image) == null) {
						iView.setTag(R.id.headline_image, params.width);
					}
					// Zero width collapses the image slot so the text can use its space.
					params.width = 0;
					iView.setLayoutParams(params);
				}
			}
			// The video badge needs both a video item and the news_video property set to "1".
			if(nItem.isVideo() && Configuration.getProperty("news_video").equals("1")) {
				newView.findViewById(R.id.video_image).setVisibility(View.VISIBLE);
			} else {
				newView.findViewById(R.id.video_image).setVisibility(View.GONE);
			}
			
			if(nItem.isPaid()) {
				newView.findViewById(R.id.key).setVisibility(View.VISIBLE);
			} else {
				newView.findViewById(R.id.key).setVisibility(View.GONE);
			}
			
			View savedImage = (View) newView.findViewById(R.id.story_saved);
			// The null check lets layouts without a saved marker be used.
			if(savedImage != null) {
				if(nItem.isSaved()) {
					savedImage.setVisibility(View.VISIBLE);
				} else {
					savedImage.setVisibility(View.GONE);
				}
			}
		}

		return newView;
	}
	
}
