/*
 * Builds a vertical panel with a control bar, holding a sort icon and a search button, above a
 * four-column grid. It routes taps and long presses on the grid to the item adapter and the
 * hosting activity. initialize must run before the grid is touched, because it creates the adapter
 * that the click and context-menu handlers read. A long press fills the context menu from the
 * item's type and state. A tap goes first to the activity's navigator; if the navigator declines
 * it, a group is toggled or opened, and any other item is handed to the adapter.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;

/**
 * MoviesGridLayout is a layout for displaying items as gridview (for movies)
 */
public class MoviesGridLayout extends LinearLayout implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, IContentLayout
{
	public MoviesGridLayout(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public MoviesGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(VERTICAL);
		// Fills the parent in both directions so the grid can take the space left under the
		// control bar.
		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(param);
		
		// Controls (search & sort)
		mControlsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams control_param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		control_param.bottomMargin = 5;
		mControlsLayout.setLayoutParams(control_param);
		mControlsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.movie_search_bg));
						
		// Sort button
		mSortIcon = new ImageView(context);		
		mSortIcon.setImageResource(R.drawable.sort);
		LayoutParams sort_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sort_param.gravity = Gravity.CENTER_VERTICAL;
		sort_param.leftMargin = 20;
		sort_param.rightMargin = 20;
		mControlsLayout.addView(mSortIcon, sort_param);
		
		// Search button
		mSearchButton = new Button(context);		
		LayoutParams search_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		search_param.gravity = Gravity.CENTER_VERTICAL;
		mSearchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.movie_search));
		mSearchButton.setLayoutParams(search_param);
		mSearchButton.setHint("Search Movies");
		mSearchButton.setGravity(Gravity.LEFT);
		mControlsLayout.addView(mSearchButton);
		
		addView(mControlsLayout);
		
		// Grid view
		mGrid = new GridView(context);
		
		// Padding & spacing
		mGrid.setVerticalSpacing(8);
		mGrid.setHorizontalSpacing(8);
		mGrid.setSelector(R.drawable.highlight_selected);
		// Padding is set on this layout, not on the grid, so it also insets the control bar; right
		// and bottom stay 0.
		setPadding(8, 8, 0, 0);
		
		// Number of columns
		mGrid.setNumColumns(4);
		// With NO_STRETCH the four columns keep their natural width instead of widening to fill
		// the row.
		mGrid.setStretchMode(GridView.NO_STRETCH);
				
		// Both listeners are this layout, so long presses and taps on grid cells come back to the
		// handlers below.
		mGrid.setOnCreateContextMenuListener(this);
		mGrid.setOnItemClickListener(this);		
		addView(mGrid);		
	}
	
	// Grid view
	public GridView mGrid = null;
	
	// Controls (search & sort)
	public LinearLayout mControlsLayout = null;
	public Button mSearchButton = null;
	public ImageView mSortIcon = null;
				
	/**
	 * Created by initialize and null until then, so the click and context-menu handlers must not
	 * run before it.
	 */
	protected ContentLayoutAdapter mAdapter = null;

	@Override
	public ContentLayoutAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * True only when the app-wide navigator layout is 3 or 4; in those layouts a tapped group is
	 * toggled in place instead of opening a new screen.
	 */
	private boolean supportsFolderExpansion()
	{
		boolean rc = false;
		
		int nNavigator = AppSettings.getInstance().navigator_layout();
		switch(nNavigator)
		{
		case 3:
		case 4:
			rc = true;
			break;
		}
		
		return rc;
	}
	
	/**
	 * Initialize
	 * @param bId
	 */
	public void initialize(String bId, boolean bInitialAd)
	{
		// Each call replaces any earlier adapter, and the grid is bound to the new one straight
		// away.
		mAdapter = new ContentLayoutAdapter(getContext(), bId, bInitialAd);
		mGrid.setAdapter(mAdapter);
		
		if (mAdapter != null)
		{			
	    	// Background drawable
	    	Drawable drawable = mAdapter.getBackgroundDrawable(getContext());
	    	if (drawable != null)
	    		setBackgroundDrawable(drawable);
	
	    	// Hands this layout to the adapter so it can configure the container after the
	    	// background has been applied.
	    	mAdapter.configureContainer(this);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu);

		// Only the grid gets menu entries. For any other view the menu
		// stays empty.
		if (v == mGrid) {
			
			// The menu comes from the grid, so menuInfo is an AdapterContextMenuInfo whose
			// position indexes the adapter.
			AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Object item = mAdapter.getItem(mInfo.position);
	    	if (item instanceof BaseItem) {
	    		BaseItem nItem = (BaseItem)item;
	    		Context ctx = getContext();
	    		// The cast requires the view's context to be an Activity, which supplies the menu
	    		// inflater.
	    		Activity activity = (Activity)ctx;
		    	MenuInflater inflater = activity.getMenuInflater();
			
		    	// These financial items are cast to RssItem so their descriptive names can head
		    	// the menu; currency is checked first, then commodity, then stock, and anything
		    	// left gets the index menu.
		    	if ((nItem.isMarket()) || (nItem.isStock()) || (nItem.isCommodity()) || (nItem.isCurrency())) {
			    	RssItem rssitem = (RssItem)nItem;
				    if (nItem.isCurrency()) {	    	
		                inflater.inflate(R.menu.currency_context_menu, menu);        	
		                menu.setHeaderTitle(rssitem.getCurrencyDesc());
		            } else if (nItem.isCommodity()) {
		                inflater.inflate(R.menu.commodity_context_menu, menu);           
		                menu.setHeaderTitle(rssitem.getCommodityDesc());
		            } else if (nItem.isStock()) {
		                inflater.inflate(R.menu.stock_context_menu, menu);        	
		                menu.setHeaderTitle(rssitem.getCompanyName());
		            } else {
		                inflater.inflate(R.menu.indicie_context_menu, menu);        	
		                menu.setHeaderTitle(rssitem.getCompanyName());
		            }
				    
		            // Sharing is dropped when the item's link is the empty string.
		            if (((BaseItem)item).getItemLink().equals("")) menu.removeItem(R.id.share_stock);
				    
		    	} else if (nItem.isPhoto()) {
		            inflater.inflate(R.menu.photos_context_menu, menu);
		            
		            menu.setHeaderTitle(nItem.getTitle());
		
		            // Exactly one of save or remove stays: a saved item offers removal, an unsaved
		            // one offers saving.
		            if (nItem.isSaved())
		            	menu.removeItem(R.id.save_story);             	
		            else
		            	menu.removeItem(R.id.remove_story);
		            
		            if (!((BaseItem)item).isShareable()) menu.removeItem(R.id.share_story);
		    	} else if (nItem.isAudio()) {
		    		 inflater.inflate(R.menu.audio_context_menu, menu);        
		             
		             menu.setHeaderTitle(nItem.getTitle());
		             
		             // Keeps pause when this item's audio URL is playing and play otherwise, so
		             // only the matching action shows.
		             if (ContentUtils.isPlayingAudio(nItem.getAudioUrl()))
		             	menu.removeItem(R.id.playaudio); 
		             else 
		        		    menu.removeItem(R.id.pauseaudio); 
		            
		             if (nItem.isSaved())
		            	 menu.removeItem(R.id.save_story);             	
		             else 
		        		 menu.removeItem(R.id.remove_story);
		             
		             if (!((BaseItem)item).isShareable()) menu.removeItem(R.id.share_story);
		    	} else if (nItem.isStore()) {
		            inflater.inflate(R.menu.store_context_menu, menu);                
	                menu.setHeaderTitle(nItem.getTitle());
	                if (!((BaseItem)item).isShareable()) menu.removeItem(R.id.share_story);
			    } else if (nItem.isSoccerContent() || nItem.isFootballContent()) {
		    	        inflater.inflate(R.menu.match_context_menu, menu);        
		                menu.setHeaderTitle(nItem.getTitle());
		                if (nItem.isSaved())
		            	    menu.removeItem(R.id.save_story);             	
		                else 
		        		    menu.removeItem(R.id.remove_story);
		                
		                if (!((BaseItem)item).isShareable()) menu.removeItem(R.id.share_story);
		    	} else if (nItem.isLocation()) {
		             inflater.inflate(R.menu.weather_context_menu, menu);
		             menu.setHeaderTitle(nItem.getTitle());
		    	} else {
		            // Any other type gets the headline menu; error reporting is always removed
		            // here, and play-video stays only for video items.
		            inflater.inflate(R.menu.headlines_context_menu, menu);        
		            menu.setHeaderTitle(nItem.getTitle());
		            menu.removeItem(R.id.report_error);
		            
		            if (!nItem.isVideo()) menu.removeItem(R.id.playvideo); 
		            
		            // Read items keep mark-unread and unread items keep mark-read.
		            if (nItem.isStoryRead())
		                menu.removeItem(R.id.mark_item_read);
		            else 
		        	    menu.removeItem(R.id.mark_item_unread); 
		            
		            if (nItem.isSaved())
		                menu.removeItem(R.id.save_story);             	
		            else 
		        	    menu.removeItem(R.id.remove_story);
		            
		            if (!((BaseItem)item).isShareable()) menu.removeItem(R.id.share_story);
		    	}
	    	}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {

		// Taps on disabled positions are ignored.
		if (mAdapter.isEnabled(position))
		{
			// The cast requires the hosting context to be a BaseItemListActivity.
			BaseItemListActivity activity = (BaseItemListActivity)getContext();
			Object item = mAdapter.getItem(position);
			
			// In expanding layouts the tapped position is recorded before the navigator sees the
			// click.
			if (supportsFolderExpansion())
				activity.setListPosition(position);
			
			activity.setGroupPosition(mAdapter.getCurrentItemPos());
			
			// The navigator gets the first chance; only when it returns false does this layout
			// handle the item itself.
			if (!activity.getNavigator().onItemClicked(item))
			{
				if (item instanceof GroupListItem)
				{
					if (supportsFolderExpansion())
					{
						// ToggleGroupItem returns a position to scroll to, or -1 when there is
						// none.
						position = mAdapter.ToggleGroupItem(position);
						if (position != -1)
							setSelectionFromTop(position, 0);
						
						// Clears the list position that was recorded before the navigator call,
						// now that the group has been toggled.
						activity.setListPosition(-1);
					}
					else
					{
						String groupId = ((GroupListItem)item).getId();
						Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(groupId);
						// Without folder expansion the group opens in a ContentSubActivity, passed
						// its id as BOOKMARKID and, when the cached bookmark exists, its navigator
						// layout as NAVIGATOR.
						Intent intent = new Intent(getContext(), ContentSubActivity.class);
						intent.putExtra("BOOKMARKID", groupId);
	                	if (bookmark != null)
	                		intent.putExtra("NAVIGATOR", bookmark.navigator_layout());
	                	
	                	getContext().startActivity(intent);
					}
				}
				else
				{
					// The item's adapter position is stored on the activity before the adapter
					// acts on the click.
					int item_position = mAdapter.getItemAdapterPosition(item);
					activity.setAdapterPosition(item_position);
	                mAdapter.onItemClicked(item);
				}
			}
		}
	}

	@Override
	public void setSelectionFromTop(int position, int y) {

	}

	@Override
	public int getItemPosition() {
		// Returns the grid's selected position, which is AdapterView.INVALID_POSITION (-1) when
		// nothing is selected, for example in touch mode.
		return mGrid.getSelectedItemPosition();
	}

	@Override
	public void invalidateViews() {
		// Only requests a redraw of the grid; it does not rebind its cells from the adapter.
		mGrid.invalidate();
	}
}
