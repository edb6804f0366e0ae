/*
 * Turns the news list adapter into one for audio stories. Tapping a story toggles playback of its
 * audio URL, and the context menu offers explicit play and pause. The static getView builds each
 * row with a title, age, thumbnail, saved marker and a play or pause icon. The icon is read from
 * ContentUtils.isPlayingAudio, so each change refreshes the adapter and rows redraw from that
 * shared playback state.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class AudioListAdapter extends NewsItems1Adapter {

    public AudioListAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
        super(bookmarkId, parent, noItemsStringId);
    }
    
    @Override
    public boolean onItemClicked(Object item) {
    	boolean handled = true;
        if (!(item instanceof BaseItem)) {
            // ignore clicks on non-story items
            handled = false;
        } else {
            Context context = Configuration.getApplicationContext();            
            String audioUrl = ((BaseItem)item).getAudioUrl();
			if (ContentUtils.isPlayingAudio(audioUrl)) {
				ContentUtils.pauseAudio(context, audioUrl);
			} else {
				ContentUtils.playAudio(context, audioUrl, this);
				((BaseItem)item).reportFullStoryView();
			}
			if (mHandler == null)
				mHandler = new Handler();
			onChange();			
        }
        return handled;
    }
	
	@Override
	public boolean onMenuItemSelected(MenuItem item, Object argItem) {
		boolean handled = true;
		if (item.getItemId() == R.id.playaudio && argItem instanceof BaseItem) {
			BaseItem nItem = (BaseItem) argItem;
			final String audioUrl = nItem.getAudioUrl();
			if (audioUrl != null) {
				ContentUtils.playAudio(Configuration.getApplicationContext(), audioUrl, this);
				notifyDataSetInvalidated();
				nItem.reportFullStoryView();
			}
		} else if (item.getItemId() == R.id.pauseaudio && argItem instanceof BaseItem) {
			BaseItem nItem = (BaseItem) argItem;
			final String audioUrl = nItem.getAudioUrl();
			if (audioUrl != null) {
				ContentUtils.pauseAudio(Configuration.getApplicationContext(), audioUrl);
				notifyDataSetInvalidated();
			}
		} else {
			handled = super.onMenuItemSelected(item, argItem);
		}
		return handled;
	}
	
	
    /**
     * convertView is reused only when its id is R.id.audio_layout. item must be a BaseItem because
     * it is cast without a check. Read stories get the default font and unread ones bold.
     */
    public static View	getView(Context ctx, Object item, BaseItemsAdapter adapter, View convertView, int pos) {
	    View v;
	    BaseItem nItem = (BaseItem) item;
	    if (convertView != null && convertView.getId() == R.id.audio_layout)
	        v = convertView;
	    else
	        v = LayoutInflater.from(ctx).inflate(R.layout.audio_item, null);
	
	    // title
	    TextView textView = (TextView) v.findViewById(R.id.headline_title);
	    if (nItem.isStoryRead()) {
	        textView.setTypeface(Typeface.DEFAULT);
	    } else {
	        textView.setTypeface(Typeface.DEFAULT_BOLD);
	    }
	    textView.setText(nItem.getTitle());
	
	    // timestamp
	    textView = (TextView) v.findViewById(R.id.headline_timestamp);
	    // Age shows only when the adapter enables it and the item is dated: a scheduled item shows
	    // a formatted date, others show time elapsed up to now. Otherwise the field is blanked, so
	    // a recycled row never keeps stale text.
	    if (adapter.mShowHeadlineAge && !nItem.isUndated()) {
	    	String schedule = null;
	    	if (nItem.isSchedule()) {
				Date d = new Date(nItem.getTimestampLong());
				schedule = Utils.formatDateSeparator(ctx, d);
	    	} else {
	    		long now = new Date().getTime();
	    		schedule = Utils.formatTimeSince(ctx, now, nItem.getTimestampLong());	    	
	    	}
	        textView.setText(schedule);
	    } else {
	        textView.setText("");
	    }
	
	    // thumbnail
	    ThumbnailImageView imageView = (ThumbnailImageView) v.findViewById(R.id.headline_image);
	    imageView.setThumbnail(adapter, nItem, 0);
	    
	    // saved
	    View saved = v.findViewById(R.id.story_saved);
	    // The saved marker is optional in the layout, hence the null check.
	    if (saved != null) {
	        if (nItem.isSaved()) {
	            saved.setVisibility(View.VISIBLE);
	        } else {
	            saved.setVisibility(View.GONE);
	        }
	    }
	    
		// The icon follows live playback state, so the invalidations after play or pause switch
		// it.
		ImageView playButton = (ImageView) v.findViewById(R.id.play_pause);
		if (ContentUtils.isPlayingAudio(nItem.getAudioUrl())) {
			playButton.setImageResource(R.drawable.pause);
		} else {
			playButton.setImageResource(R.drawable.play);
		}
		
		if (nItem.getAudioUrl() == null) {
			
		}
			    
	    return v;
	}

}
