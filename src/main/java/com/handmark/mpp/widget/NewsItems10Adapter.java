/*
 * Builds rows for a list of horoscope readings with an optional star rating, and for saved items
 * that show category artwork. updateAvailableItems fills mItems through the base adapter and adds
 * a no-data action row when the list is empty. It then inserts date separators, and after them
 * ads. The static getView chooses one of three states from the adapter type and the branding
 * property, takes a layout and root id from that state, and runs the item's abstract through
 * ParseStoryText. A trailing " N stars" in the text is cut off and shown as star images instead.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class NewsItems10Adapter extends BaseItemsAdapter
{
	/**
	 * Row states: a normal row; a saved item drawn with the news_items_1 layout and a category
	 * icon; a saved item under the standalone branding, which keeps this layout and gets no
	 * thumbnail.
	 */
	private static final int VIEW_STATE_NORMAL = 0;
	private static final int VIEW_STATE_SAVED_ITEM = 1;
	private static final int VIEW_STATE_SAVED_ITEM_WITHOUT_THUMBNAIL = 2;

	public NewsItems10Adapter( String bookmarkid, BaseAdapter parent, int noItemsStringId )
	{
		super( bookmarkid, parent, noItemsStringId );
	}

	@Override
	public Drawable getBackgroundDrawable( Context context )
	{
		return null;
	}
	
	@Override
	public boolean isDarkBackground()
	{
		return true;
	}
	
	@Override
	public void updateAvailableItems( boolean bRefreshData, boolean bInsertAds )
	{
		// The base pass never inserts ads; they are added last, after the placeholder and
		// separators.
		super.updateAvailableItems( bRefreshData, false );

		if ( mItems.size() == 0 )
		{
			Context context = Configuration.getApplicationContext();
			String label = context.getResources().getString(mNoItemsStringId);
			// When nothing loaded, a single action row carrying the no-items string keeps the list
			// from being empty.
			ListActionItem actionNoData = new ListActionItem( mBookmarkId, "ActionNoData", label, -1 );
			mItems.add( actionNoData );
		}

		insertDateSeparators();

		// Ads go in when some are already held or when the caller asks for them.
		if ( mAds.size() > 0 || bInsertAds )
			insertAds();
	}

	public static View getView( Context context, BaseItem item, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent )
	{
		// look up the category bookmark that contains the item's feed
		Bookmark gItem = GroupDataCache.getInstance().getBookmarkById(item.getBookmarkId());
		Bookmark bItem = null;
		// The parent bookmark supplies the category label for the saved-item icon; if the feed
		// bookmark is missing it stays null and no icon is set.
		if (gItem != null)
			bItem = GroupDataCache.getInstance().getBookmarkById(gItem.getParentId());

		int state = VIEW_STATE_NORMAL;
		parent.getParent();
		boolean isSavedItemsView = (adapter instanceof SavedItemsAdapter);
		String brand = Configuration.getProperty("mpp-branding");
		// Lowercased so the branding comparison ignores case.
		if( brand != null ) brand = brand.toLowerCase();
		boolean isStandalone = false;
		if (brand != null && brand.equals(".exhoroscopes"))
			isStandalone = true;

		// Default layout and root id; only the saved-item state without the standalone branding
		// switches both to the news_items_1 pair.
		int id = R.id.news_items_10_layout;
		int layoutid = R.layout.news_items_10;
		if (isSavedItemsView)
		{
			if (isStandalone)
				state = VIEW_STATE_SAVED_ITEM_WITHOUT_THUMBNAIL;
			else
			{
				state = VIEW_STATE_SAVED_ITEM;
				id = R.id.news_items_1_layout;
				layoutid = R.layout.news_items_1;
			}
		}

		View newView;

		// A recycled view is reused only when its root id matches the chosen layout, so rows of
		// different layouts are never mixed.
		if ( convertView == null || convertView.getId() != id )
			newView = LayoutInflater.from(context).inflate( layoutid, null);
		else
			newView = convertView;

		// headline view will have category title view instead full story
		TextView storyView = (TextView) newView.findViewById(R.id.story_summary);
		if (state == VIEW_STATE_SAVED_ITEM)
			storyView = (TextView) newView.findViewById(R.id.headline_title);
		// the note explaining the star rating is shown again below only for rated items
		View explanationView = newView.findViewById(R.id.dailystar_explanation);
		// Hidden on every bind because rows are recycled; it is shown again only for a rated item.
		if (explanationView != null)
			explanationView.setVisibility(View.GONE);
		// get the story text
		String storyTxt = item.getAbstractText();
		if ( storyTxt != null && storyTxt.length() > 0 )
		{
			// Byline and date heading are added in every state except the saved-item one, where
			// the text sits in the headline slot.
			storyTxt = ParseStoryText( item.getFeedId(), storyTxt, item.getAuthor(), item.getTimestampLong(), state != VIEW_STATE_SAVED_ITEM );

			// update bottom navigation bar
			NavigatorLayout12.updateNavigationBar();

			// strip the # stars from horoscopes
			if (state != VIEW_STATE_SAVED_ITEM && storyTxt.endsWith(" stars")) {
				int nStars = -1;
				try {
					// The rating digit is the single character just before " stars": text ending
					// in "4 stars" parses 4, while a non-digit leaves -1.
					nStars = Integer.parseInt(storyTxt.substring(storyTxt.length() - 7, storyTxt.length() - 6));
				} catch (NumberFormatException nfe) {
				}
				// A rating of 1 or less, or one that fails to parse, leaves the star row and the
				// text untouched.
				if (nStars > 1)
				{
					if (nStars > 5)
						nStars = 5;
					LinearLayout layoutStars = (LinearLayout) newView.findViewById(R.id.layout_stars);
					if (layoutStars != null)
					{
						// Stars 3 to 5 are first all switched on, and stars 1 and 2 are not
						// touched here; off stars are then applied from the top down.
						enableStar(layoutStars, R.id.star_off_5, false);
						enableStar(layoutStars, R.id.star_on_5, true);
						enableStar(layoutStars, R.id.star_off_4, false);
						enableStar(layoutStars, R.id.star_on_4, true);
						enableStar(layoutStars, R.id.star_off_3, false);
						enableStar(layoutStars, R.id.star_on_3, true);
						// For 3 stars nOffStars is 2, so stars 5 and 4 show their off images and
						// star 3 stays on; a rating clamped to 5 turns nothing off.
						int nOffStars = 5 - nStars;
						if (nOffStars >= 1)
						{
							enableStar(layoutStars, R.id.star_off_5, true);
							enableStar(layoutStars, R.id.star_on_5, false);
							if (nOffStars >= 2)
							{
								enableStar(layoutStars, R.id.star_off_4, true);
								enableStar(layoutStars, R.id.star_on_4, false);

								if (nOffStars >= 3)
								{
									enableStar(layoutStars, R.id.star_off_3, true);
									enableStar(layoutStars, R.id.star_on_3, false);
								}
							}
						}

						layoutStars.setVisibility(View.VISIBLE);
					}

					// Drops the digit plus " stars", 7 characters, and keeps the space that came
					// before the digit.
					storyTxt = storyTxt.substring(0, storyTxt.length() - 7);

					// enable the note explaining the star rating
					if (state != VIEW_STATE_SAVED_ITEM_WITHOUT_THUMBNAIL) {
						// This branch already excludes the saved-item state, so the note appears
						// only in the normal state.
						TextView tv = (TextView) newView.findViewById(R.id.dailystar_explanation);
						tv.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// clear the layout (stars)
				LinearLayout layoutStars = (LinearLayout) newView.findViewById(R.id.layout_stars);
				if (layoutStars != null)
					layoutStars.setVisibility(View.INVISIBLE);
			}

			// saved items show the time since publication
			if ( state == VIEW_STATE_SAVED_ITEM_WITHOUT_THUMBNAIL )
			{
				// Elapsed time is measured against the clock at bind time.
				long now = (new Date()).getTime();
				String formatted_time = Utils.formatTimeSince(context, now, item.getTimestampLong() );
				TextView tv = (TextView) newView.findViewById(R.id.timespan);
				tv.setText( formatted_time );
				tv.setVisibility(View.VISIBLE);
			}

			storyView.setText(storyTxt);
		}
		else
			storyView.setText("");

		newView.setClickable(false);

		// Normal rows lose any background left over on a reused view.
		if (state == VIEW_STATE_NORMAL)
			newView.setBackgroundDrawable(null);
		else if (state == VIEW_STATE_SAVED_ITEM)
		{
			ImageView iv;
			View vw;

			// get the icon id by category name and display custom image
			if (bItem != null)
			{
				// The icon resource is looked up from the parent category's label; without a
				// parent bookmark the image keeps whatever it had.
				int drawableResId = HoroscopesHelper.getDrawableResourceFromName(context, bItem.Label);
				iv = (ImageView) newView.findViewById(R.id.headline_image);
				iv.setImageResource(drawableResId);
			}

			/*
			 * clean up fields which are not used in horoscopes
			 */
			// video image
			vw = (View) newView.findViewById(R.id.video_image);
			vw.setVisibility(View.GONE);
			// paid/key icon
			vw = (View) newView.findViewById(R.id.key);
			vw.setVisibility(View.GONE);
			// headline time stamp
			vw = (View) newView.findViewById(R.id.headline_timestamp);
			vw.setVisibility(View.GONE);
			// saved icon
			vw = (View) newView.findViewById(R.id.story_saved);
			vw.setVisibility(View.GONE);
		}

		return newView;
	}
	
	/**
	 * Overload that always adds the byline and the birthday date heading.
	 */
	public static String ParseStoryText( String feedId, String storyTxt, String author, long timestamp )
	{
		return ParseStoryText(feedId, storyTxt, author, timestamp, true);
	}

	public static String ParseStoryText( String feedId, String storyTxt, String author, long timestamp, boolean addByline)
	{
		// Strips a CDATA wrapper: 9 characters for the opening marker and 3 for the closing one.
		if (storyTxt.startsWith("<![CDATA["))
			storyTxt = storyTxt.substring(9);
		if (storyTxt.endsWith("]]>"))
			storyTxt = storyTxt.substring( 0, storyTxt.length() - 3 );

		StringBuilder sb = new StringBuilder();

		// byline comes from the author element
		if (addByline && author != null && author.length() > 0 )
			sb.append( author ).append( "\n" ).append( "\n" );
		
		// birthday abstracts get the date as a heading
		if (addByline && 
				( storyTxt.startsWith( "CELEBRITIES BORN ON THIS DAY:") || 
				  storyTxt.startsWith( "Happy Birthday:" ) ) )
		{
			// The item's timestamp in milliseconds becomes a heading of weekday, month name and
			// day.
			Date date = new Date( timestamp );
			sb.append(DateFormat.format("E MMMM dd", date)).append( "\n" ).append( "\n" );
		}
		
		// Paragraph tags become newlines and break tags vanish before the non-greedy pattern
		// removes all remaining tags; matching is case-sensitive, so an uppercase paragraph tag is
		// removed without leaving a newline.
		storyTxt = storyTxt.replaceAll("\\<p>", "\n");
		storyTxt = storyTxt.replaceAll("\\<br>", "");
		storyTxt = storyTxt.replaceAll("\\<.*?>", "");

		if (!addByline) {
			// Without a byline, double newlines are collapsed in one left-to-right pass without
			// overlap, so four newlines become two.
			storyTxt = storyTxt.replace("\n\n", "\n");
			// drop a leading line break left over from markup at the beginning of the abstract
			if (storyTxt.startsWith("\n"))
				storyTxt = storyTxt.substring(1);
		}

		sb.append( storyTxt );
		return sb.toString();
	}

	/**
	 * Shows or removes one star image; an id not found in the layout is ignored.
	 */
	private static void enableStar( LinearLayout layout, int starId, boolean enable )
	{
		ImageView iv = (ImageView) layout.findViewById(starId);
		if (iv != null)
			iv.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Object item )
	{
	}
}
