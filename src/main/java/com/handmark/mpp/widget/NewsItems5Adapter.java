/*
 * Shows one news story at a time in a large row, with a strip of up to five thumbnails and
 * left/right buttons. The thumbnails are the stories in the current group of five, and the buttons
 * move between groups. When the row is hosted in a ContentLinearLayout, getView fills the story
 * fields and also remembers that layout and the current group. The click listeners use that
 * remembered state to ask the layout to show another position. Clicking the title, abstract or
 * main image opens the story the layout reports as current. insertAds is empty, so ad insertion
 * does nothing here.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class NewsItems5Adapter extends BaseItemsAdapter {

    protected static final String TAG = "NewsItems5Adapter";

    /**
     * Number of stories per group; getView indexes thumbnailIds up to this count, so it must not
     * exceed that array's length.
     */
    protected static int GROUP_SIZE = 5;

    /**
     * Set by getView only when the row sits in a ContentLinearLayout; every listener dereferences
     * it, so they rely on getView having run in such a layout first.
     */
    private ContentLinearLayout parent;

    /**
     * View ids of the five thumbnail slots in strip order; a slot's index here is its offset
     * within the current group.
     */
    private int[] thumbnailIds = { R.id.image_thumbnail_1, R.id.image_thumbnail_2, R.id.image_thumbnail_3,
            R.id.image_thumbnail_4, R.id.image_thumbnail_5 };

    /**
     * Group of the story last built by getView; for example, position 12 gives group 2.
     */
    private int curGroupPos = 0;

    public NewsItems5Adapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
        super(bookmarkId, parent, noItemsStringId);
    }

    protected View.OnClickListener mOnClickThumbnail = new View.OnClickListener() {

        @Override
        public void onClick(View btnView) {
            // The clicked id's index in thumbnailIds is its offset in the group, and an unknown id
            // falls back to 0. For example, the third thumbnail in group 2 asks for position 2 * 5
            // + 2 = 12.
            int pos = 0;
            for (int i = 0; i < thumbnailIds.length; i++) {
                if (thumbnailIds[i] == btnView.getId()) {
                    pos = i;
                    break;
                }
            }
            Diagnostics.d(TAG, "mOnClickThumbnail: " + pos);

            parent.updateView(curGroupPos * GROUP_SIZE + pos);
        }

    };

    protected View.OnClickListener mOnClickLeft = new View.OnClickListener() {

        @Override
        public void onClick(View btnView) {

            Diagnostics.d(TAG, "mOnClickLeft: " + curGroupPos);

            // Asks for the first story of the previous group: from group 2 this is position 5. The
            // left button is disabled in group 0.
            parent.updateView((curGroupPos - 1) * GROUP_SIZE);
        }

    };

    protected View.OnClickListener mOnClickRight = new View.OnClickListener() {

        @Override
        public void onClick(View btnView) {

            Diagnostics.d(TAG, "mOnClickRight: " + curGroupPos);

            // Asks for the first story of the next group: from group 2 this is position 15.
            parent.updateView((curGroupPos + 1) * GROUP_SIZE);
        }

    };

    @Override
    public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
        // The base update always gets false for ad insertion. Afterwards insertAds is called when
        // ads already exist or the caller asked for them.
        super.updateAvailableItems(bRefreshData, false);
        if (mAds.size() > 0 || bInsertAds) {
            // show ads
            insertAds();
        }
    }

    @Override
    public void insertAds() {

    }

    public static View getView(Context context, BaseItem item, BaseItemsAdapter adapter, int position,
            View convertView, ViewGroup parent) {
        // The row needs per-instance group state, so only a NewsItems5Adapter can build it; any
        // other adapter gets null.
        if (adapter instanceof NewsItems5Adapter) {
            return ((NewsItems5Adapter) adapter).getView(item, position, convertView, parent);
        }
        return null;

    }

    protected View.OnClickListener mOnClickStory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseItemListActivity activity = (BaseItemListActivity) v.getContext();
            // The story opened is the one the hosting layout reports as current, not the position
            // this row was bound with.
            int position = parent.getItemPosition();
            Object item = getItem(position);
            // When the activity's navigator does not handle the click, the adapter handles it. The
            // activity then records the current position of the layout's adapter as its group
            // position.
            if (!activity.getNavigator().onItemClicked(item)) {
                onItemClicked(item);
                activity.setGroupPosition(parent.getAdapter().getCurrentItemPos());
            }
        }
    };

    public View getView(Object item, int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        BaseItem nItem = (BaseItem) item;
        View newView;
        // Only a view from this same layout, recognised by its id, is reused.
        if ((convertView != null) && (convertView.getId() == R.id.news_items_5_layout)) {
            newView = convertView;
        } else {
            LayoutInflater vi = LayoutInflater.from(context);
            newView = vi.inflate(R.layout.news_items_5, null);
        }

        TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
        titleView.setText(nItem.getTitle());
        titleView.setOnClickListener(mOnClickStory);

        TextView timestampView = (TextView) newView.findViewById(R.id.headline_timestamp);
        // Ages are blanked when turned off or the item is undated; scheduled items show a date,
        // and others show the time since mNow.
        if (!mShowHeadlineAge || nItem.isUndated()) {
            timestampView.setText("");
        } else {
            String formattedTime;
            if (nItem.isSchedule()) {
                formattedTime = Utils.formatDateSeparator(context, new Date(nItem.getTimestampLong()));
            } else {
                formattedTime = Utils.formatTimeSince(context, mNow, nItem.getTimestampLong());
            }
            timestampView.setText(formattedTime);
        }

        TextView storyView = (TextView) newView.findViewById(R.id.story_summary);

        // Title and abstract both switch between bold and normal by read state, and both are set
        // each time for recycled rows.
        if (nItem.isStoryRead()) {
            titleView.setTypeface(Typeface.DEFAULT);
            storyView.setTypeface(Typeface.DEFAULT);
        } else {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            storyView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Strip markup from the abstract, keeping line breaks
        String storyTxt = nItem.getAbstractText();
        if (storyTxt != null && storyTxt.length() > 0) {
            // Break tags must become newlines before the catch-all pattern runs, or they would be
            // deleted. Only the exact form <br/> is converted.
            storyTxt = storyTxt.replaceAll("\\<br/>", "\n");
            storyTxt = storyTxt.replaceAll("\\<.*?>", "");
            storyView.setText(storyTxt);
        } else {
            storyView.setText("");
        }
        storyView.setOnClickListener(mOnClickStory);

        ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
        iView.setThumbnail(this, nItem, 0);

        if (nItem.isVideo() && Configuration.getProperty("news_video").equals("1")) {
            newView.findViewById(R.id.video_image).setVisibility(View.VISIBLE);
        } else {
            newView.findViewById(R.id.video_image).setVisibility(View.GONE);
        }
        iView.setOnClickListener(mOnClickStory);

        if (nItem.isPaid()) {
            newView.findViewById(R.id.key).setVisibility(View.VISIBLE);
        } else {
            newView.findViewById(R.id.key).setVisibility(View.GONE);
        }

        View savedImage = (View) newView.findViewById(R.id.story_saved);
        if (savedImage != null) {
            if (nItem.isSaved()) {
                savedImage.setVisibility(View.VISIBLE);
            } else {
                savedImage.setVisibility(View.GONE);
            }
        }

        // Group navigation and the thumbnail strip are only set up in a ContentLinearLayout. With
        // other parents, curGroupPos keeps its previous value for the progress bar below.
        if (parent instanceof ContentLinearLayout) {
            this.parent = (ContentLinearLayout) parent;
            // Integer division gives the group: position 7 with groups of five is group 1.
            curGroupPos = position / GROUP_SIZE;
            Button btnL = (Button) newView.findViewById(R.id.btn_left);
            btnL.setOnClickListener(mOnClickLeft);
            Button btnR = (Button) newView.findViewById(R.id.btn_right);
            btnR.setOnClickListener(mOnClickRight);

            btnL.setEnabled(curGroupPos > 0);
            // Right is enabled only before the last group: 12 items make 3 groups, so it is
            // disabled in group 2.
            btnR.setEnabled(curGroupPos < getTotalGroups() - 1);

            // i walks the absolute positions of the group's stories, for example 10 to 14 for
            // group 2, while j picks the thumbnail slot.
            int i = curGroupPos * GROUP_SIZE;
            for (int j = 0; j < GROUP_SIZE; j++) {
                ThumbnailImageView tniView = (ThumbnailImageView) newView.findViewById(thumbnailIds[j]);
                // Slots past the last item are hidden, so the final group of 12 items shows 2
                // thumbnails.
                if (i < getCount()) {
                    Object tnObj = getItem(i);
                    if (tnObj instanceof BaseItem) {
                        BaseItem tnItem = (BaseItem) tnObj;
                        tniView.setThumbnail(this, tnItem, 0);
                        tniView.setVisibility(View.VISIBLE);
                        tniView.setOnClickListener(mOnClickThumbnail);
                    }
                } else {
                    tniView.setVisibility(View.GONE);
                }
                i++;
            }
        }

        LinearLayout listLayout = (LinearLayout) newView.findViewById(R.id.position_container);
        // The position indicator is drawn from the current group and the total number of groups.
        Utils.setProgressBar(listLayout, curGroupPos, getTotalGroups(), context);

        return newView;
    }

    protected int getTotalGroups() {
        // Ceiling division: 12 items give 12 / 5 = 2 plus 1 for the remainder, which is 3 groups.
        // 10 items give exactly 2, and 0 items give 0.
        return getCount() / GROUP_SIZE + (getCount() % GROUP_SIZE > 0 ? 1 : 0);
    }
}
