/*
 * Lays the top-level "G000" bookmarks out as swipeable pages of up to six icon tiles each, and
 * opens ContentSubActivity when a tile is tapped. onCreate filters the bookmarks into
 * mTopBookmarks and hands a GridAdapter to the ContentViewGroup base. GridAdapter splits the list
 * into AdapterOffsets ranges and returns one GridView per page, each backed by an IconAdapter over
 * its slice. Tiles without a ready image fall back to the static mDefaultIcons map and register
 * their IconAdapter for the image. The callback posts a setThumbnail through mHandler that rebinds
 * just that tile on its own page grid. Many NavigatorLayout callbacks here are empty or return
 * false or null.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.GroupChanged;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavigatorLayout8 extends ContentViewGroup implements NavigatorLayout, AdapterView.OnItemClickListener
{
    protected LayoutInflater   mInflater = null;
    protected ArrayList<Bookmark> mTopBookmarks = null;
    protected GroupChanged		mListener = null;
    protected NavigatorAdapter	mAdapter = null;
    protected Handler           mHandler = null;
    protected boolean		    mInitialized = false;
    /**
     * Static, so one map from label hints to drawable resource ids is shared by all instances and
     * parsed only by the first instance that finds it null.
     */
    static HashMap<String, Integer> mDefaultIcons = null;
    
    public NavigatorLayout8(Context context)
    {
        this(context, null);
    }
    
    public NavigatorLayout8(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Loading here makes the inflater and icon map ready before onCreate builds any adapter.
        LoadDefaultImages();
    }

    /**
     * The inflater is fetched for each instance, but the XML is parsed only while the shared map
     * is still null. A parse or IO error is logged and leaves the map non-null, holding the
     * entries read before it, so later instances do not retry. The context must be an Activity for
     * the package-name cast.
     */
    private void LoadDefaultImages()
    {
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mDefaultIcons == null)
        {
            mDefaultIcons = new HashMap<String, Integer>();

            XmlResourceParser xpp = null;
            try
            {
                Activity activity = (Activity)getContext();
                
                String packagename = activity.getPackageName();
                
                xpp = getContext().getResources().getXml(R.xml.drawable_hints);
                
                if (xpp != null)
                {
                    while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) 
                    {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) 
                        {
                            if (xpp.getName().equals(item_element))
                            {
                                // The first attribute is the label key and the second a drawable
                                // name; getIdentifier yields 0 when no such drawable exists in
                                // this package.
                                String folder = xpp.getAttributeValue(0);
                                String drawable = xpp.getAttributeValue(1);
                                
                                int id = getResources().getIdentifier(drawable, drawable_type, packagename);
                                
                                mDefaultIcons.put(folder, id);
                            }
                        }

                        // Advancing at the end of each pass walks every event, starting at
                        // START_DOCUMENT, until END_DOCUMENT.
                        xpp.next();
                    }
                }
            }
            catch(XmlPullParserException ex)
            {
                Diagnostics.e(TAG, ex);
            }
            catch(IOException ex)
            {
                Diagnostics.e(TAG, ex);
            }
            finally
            {
                // The parser is closed even after an error so the XML resource is released.
                if (xpp != null)
                    xpp.close();
            }
        }
    }
    
    public void onResume()
    {
    }
    
    public void onStart()
    {
    }
    
    public void onPause()
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    public void onHandleCheckStaleData()
    {
    }

    public NavigatorAdapter getAdapter()
    {
        return mAdapter;
    }
    
    public boolean onItemClicked(Object item)
    {
        return false;
    }

    public boolean onBackKeyPressed()
    {
        return false;
    }

    /**
     * Keeps only the most recent listener; a new call replaces the earlier one.
     */
    public void addNotifyListener(GroupChanged listener)
    {
        mListener = listener;
    }

    public void removeNotifyListener(GroupChanged listener)
    {
    }

    public Dialog onCreateDialog(int id)
    {
        return null;
    }

    public boolean onPrepareDialog(int id, Dialog dialog)
    {
        return false;
    }

    /**
     * Only null entries and saved and feed bookmarks are dropped here. Existing child views are
     * removed before the new page adapter is set, and the first page is shown.
     */
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
        mTopBookmarks = new ArrayList<Bookmark>();
        ArrayList<Bookmark> temp = GroupDataCache.getInstance().getChildBookmarks("G000");
        for (Bookmark item : temp)
        {
            if (item != null && !item.isSaved() && !item.isFeed())
                mTopBookmarks.add(item);
        }

        removeAllViews();
        
        setAdapter(new GridAdapter());
        setCurrentScreen(0);
        
        mInitialized = true;
    }

    public void ignoreDefaultAttributes()
    {
    }
    
    public void initializeTopGroup(String bookmarkId)
    {
    }

    public void setTopGroup(String bookmarkId)
    {
    }

    public boolean onIsNavButtonEnabled(int navButtonId, View contentview)
    {
        return false;
    }

    /**
     * Inclusive index range into mTopBookmarks for one page: begin and end are both tile positions
     * on that page.
     */
    class AdapterOffsets
    {
        public int begin = 0;
        public int end = 0;
    }
    
    class GridAdapter extends BaseAdapter 
    {
        ArrayList<Object> mItems = new ArrayList<Object>();
        
        /**
         * Cuts mTopBookmarks into inclusive ranges of six. With 14 bookmarks, 14 > 6 gives [0,5]
         * and leaves 8; 8 > 6 gives [6,11] and leaves 2; 2 is not over 6, so [12,13] is added and
         * remaining drops to -4, ending the loop. Exactly 6 bookmarks give one page [0,5], and an
         * empty list gives no pages.
         */
        public GridAdapter()
        {
            int start = 0;
            int remaining = mTopBookmarks.size();
            int itemsperpage = 6;

            // split the bookmarks into pages of itemsperpage entries
            while (remaining > 0)
            {
                if (remaining > itemsperpage)
                {
                    AdapterOffsets offset = new AdapterOffsets();
                    
                    offset.begin = start;
                    offset.end = start + itemsperpage - 1;
                    mItems.add(offset);
                    
                    remaining -= itemsperpage;
                    start += itemsperpage;
                }
                else
                {
                    AdapterOffsets offset = new AdapterOffsets();
                    
                    offset.begin = start;
                    offset.end = start + remaining - 1;
                    mItems.add(offset);
                    
                    // The last page does not advance start; remaining drops to zero or below,
                    // which ends the loop.
                    remaining -= itemsperpage;
                }
            }
        }

        public int getCount()
        {
            Diagnostics.d("GridAdapter", "getCount()=" + mItems.size());
            return mItems.size();
        }

        public Object getItem(int position)
        {
            Diagnostics.d("GridAdapter", "getItem() for " + position);
            if (position >= 0 && position < mItems.size())
                return mItems.get(position);

            return null;
        }

        public long getItemId(int position)
        {
            Diagnostics.d("GridAdapter", "getItemId() for " + position);
            return position;
        }

        /**
         * A recycled GridView is reused, but it always gets a fresh IconAdapter for this page's
         * range and the shared click listener. The page content therefore follows the position,
         * not what the view showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AdapterOffsets item = (AdapterOffsets) getItem(position);

            GridView view = null;

            if (convertView != null && convertView instanceof GridView)
                view = (GridView)convertView;
            else
                view = (GridView)mInflater.inflate(R.layout.gridview_layout, null);

            // Each page grid fills the whole page.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setOnItemClickListener(NavigatorLayout8.this);
            view.setSelector(R.drawable.tab7_background);
            view.setAdapter(new IconAdapter(view, item.begin, item.end));
            
            return view;
        }
    }
    
    /**
     * Every page grid shares this listener, so the tapped grid's own IconAdapter resolves the
     * position to a bookmark. A tap always clears the saved top tab and top bookmark, then opens
     * the tile's bookmark directly.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        IconAdapter adapter = (IconAdapter)parent.getAdapter();
        Bookmark bItem = (Bookmark)adapter.getItem(position);
        
        if (bItem != null)
        {
            EventLog.trackEvent("pageonetile", bItem.Label);

            AppSettings.getInstance().setTopTab("");
            AppSettings.getInstance().setTopBookmark("");

            Intent intent = new Intent(getContext(), ContentSubActivity.class);
            
            intent.putExtra("BOOKMARKID", bItem.Id);
            intent.putExtra("SUBNAVIGATOR", false);
            intent.putExtra("NAVIGATOR", bItem.navigator_layout());
            
            getContext().startActivity(intent);
        }
    }
    
    /**
     * Serves one page's slice of bookmarks and receives image-ready callbacks for them. It keeps
     * its own grid so that refreshes reach the correct page.
     */
    class IconAdapter extends BaseAdapter implements Enclosure.ImageReadyListener
    {
        ArrayList<Bookmark>	mItems = null;
        GridView        mGrid = null;
        
        /**
         * Copies the inclusive range begin..end, so a page for [12,13] holds two bookmarks; the
         * range must lie inside mTopBookmarks.
         */
        public IconAdapter(GridView grid, int begin, int end)
        {
            mItems = new ArrayList<Bookmark>();
            
            for (int i=begin; i <= end; i++)
                mItems.add(mTopBookmarks.get(i));
            
            mGrid = grid;
        }
        
        public void onImageError(Enclosure item, int errorcode)
        {
        }

        /**
         * Posts through mHandler, which getView created before registering this adapter, so the
         * rebind runs on the thread that created mHandler.
         */
        public void onImageReady(Enclosure item, Rect rc)
        {
            mHandler.post(new setThumbnail(item, mGrid));
        }

        /**
         * Positions count within this page only; -1 means the id is not on this page.
         */
        public int getPositionFromId(String itemId)
        {
            int count = mItems.size();
            
            for (int i = 0; i < count; i++)
            {
                Bookmark bookmark = mItems.get(i);
                
                if (bookmark.Id.equals(itemId))
                    return i;
            }
            
            return -1;
        }
        
        public int getCount()
        {
            Diagnostics.d("IconAdapter", "mItems.size()= " + mItems.size());
            return mItems.size();
        }

        public Object getItem(int position)
        {
            Diagnostics.d("IconAdapter", "getItem() for " + position);
            if (position >= 0 && position < mItems.size())
                return mItems.get(position);

            return null;
        }

        public long getItemId(int position)
        {
            Diagnostics.d("IconAdapter", "getItemId() for " + position);
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Bookmark bItem = (Bookmark) getItem(position);

            View button;
            
            // Fresh tiles get a fixed cell size from Utils.getPixels for 140 by 120. Recycled
            // tiles with the nav7_button_layout root keep the params they already have.
            if (convertView == null || convertView.getId() != R.id.nav7_button_layout)
            {
                button = mInflater.inflate(R.layout.nav7_button, null);
                
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(Utils.getPixels(getContext(), 140), Utils.getPixels(getContext(), 120));
                button.setLayoutParams(params);
            }
            else
            {
                button = convertView;
            }

            Enclosure imageEnclosure = bItem.getDefaultIcon();

            Bitmap bmpIcon = null;

            ImageView icon = (ImageView)button.findViewById(R.id.icon);

            Rect rcImage = new Rect();
            
            rcImage.left = rcImage.top = 0;
            // Asks the enclosure for a bitmap fitting a square of Utils.getPixels(30) on each
            // side.
            rcImage.right = rcImage.bottom = Utils.getPixels(getContext(), 30);

            if (imageEnclosure != null)
            {
                bmpIcon = imageEnclosure.getBitmap(rcImage);

                icon.setTag(bItem.Id);
            }

            // With no ready bitmap, a default drawable matched by exact label is decoded to a
            // bitmap, and labels with no hint keep bmpIcon null. The enclosure is then told to
            // call this adapter back once its image is ready.
            if (bmpIcon == null)
            {
                if (mHandler == null)
                    mHandler = new Handler();

                if (mDefaultIcons.containsKey(bItem.Label))
                {
                    Drawable d = getContext().getResources().getDrawable(mDefaultIcons.get(bItem.Label));
                    // The cast requires the hinted drawable to be a BitmapDrawable.
                    bmpIcon = ((BitmapDrawable)d).getBitmap();
                }

                if (imageEnclosure != null)
                    imageEnclosure.setImageReadyListener(this, icon);
            }
            
            TextView label = (TextView)button.findViewById(R.id.label);
            
            label.setText(bItem.Label);

            // Always set, so a null bitmap clears any icon left on a recycled tile.
            icon.setImageBitmap(bmpIcon);

            return button;
        }
    }

    /**
     * Redraws one tile on the page grid it was created for, run through mHandler.
     */
    class setThumbnail implements Runnable
    {
        Enclosure mEnclosure = null;
        GridView  mGrid;
        
        setThumbnail(Enclosure item, GridView grid)
        {
            mEnclosure = item;
            mGrid = grid;
        }
        
        public void run()
        {
            if (mEnclosure != null)
            {
                // Reads the grid's current adapter, so the lookup uses whatever page slice that
                // grid holds when this runs.
                IconAdapter adapter = (IconAdapter)mGrid.getAdapter();
                
                int position = adapter.getPositionFromId(mEnclosure.getItemId());
                
                int indexOfFirst = mGrid.getFirstVisiblePosition();
                
                // Adapter position minus the first visible position gives the child index; for
                // example, position 4 with first visible 2 is child 2. An out-of-range index,
                // including the one from an unknown id's -1, makes getChildAt return null, and
                // nothing is redrawn.
                View view = mGrid.getChildAt(position - indexOfFirst);
                
                if (view != null)
                    adapter.getView(position, view, mGrid);
            }
        }
    }
 
    private static final String TAG = "NavigatorLayout8";
 	static final String drawable_type = "drawable";
	static final String item_element = "item";
}
