/*
 * Shows the top-level bookmarks under the "G000" group as a grid of labelled icon tiles, and turns
 * a tap on a tile into either a browser launch of the store URL or a ContentSubActivity launch.
 * onCreate filters the child bookmarks into mTopBookmarks, and TopAdapter reads that list for its
 * count, items and views, so onCreate must run before the grid asks the adapter for anything. When
 * a tile has no ready bitmap, getView shows a default drawable and registers this layout for the
 * image. onImageReady then posts a setThumbnail runnable through mHandler, which rebinds only that
 * tile if it is still on screen.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.Group;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavigatorLayout7 extends NavigatorLayoutBase
                              implements AdapterView.OnItemClickListener
{
    public NavigatorLayout7(Context context)
    {
        this(context, null);
    }
    
    public NavigatorLayout7(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Keeps only tiles a user can navigate to: null entries are skipped, and saved, feed,
     * Home-attributed and "GMORE" bookmarks are dropped. mInitialized is set last, after the
     * adapter is attached to the grid.
     */
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
        mTopBookmarks = new ArrayList<Bookmark>();
        ArrayList<Bookmark> temp = GroupDataCache.getInstance().getChildBookmarks("G000");
        for (Bookmark item : temp)
        {
            if (item != null && !item.isSaved() && !item.isFeed() && !item.hasAttribute(Group.Attributes.Home) && !item.Id.equals("GMORE"))
                mTopBookmarks.add(item);
        }
        
        GridView mGrid = (GridView)findViewById(R.id.grid);
        
        mTopAdapter = new TopAdapter();

        // A value of 1 for nav7_selector_background swaps in the tab7_background selector; any
        // other value keeps the grid's default selector.
        if (Configuration.getPropertyInt("nav7_selector_background") == 1)
            mGrid.setSelector(R.drawable.tab7_background);
        
        mGrid.setOnItemClickListener(this);
        mGrid.setVerticalScrollBarEnabled(false);
        mGrid.setAdapter(mTopAdapter);
        
        mInitialized = true;
    }

    public void initializeTopGroup(String bookmarkId)
    {
    }

    public void setTopGroup(String bookmarkId)
    {
    }

    protected TopAdapter mTopAdapter = null;
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // getItem returns null for an out-of-range position, so such a click does nothing.
        Bookmark bItem = (Bookmark)mTopAdapter.getItem(position);
        
        if (bItem != null)
        {
            EventLog.trackEvent("pageonetile", bItem.Label);

            String bookmarkid;
            
            // Webstore tiles open the store page in an external viewer; when the store URL is
            // empty, the tap does nothing at all.
            if (bItem.getAttribute().contains(WEBSTORE))
            {
                String store_url = AppSettings.getInstance().getStoreURL();

                if (store_url.length() > 0)
                {
                    StringBuilder url = new StringBuilder(store_url);
    
                    if (url.indexOf("?") == -1)
                        url.append("?");
                    else if (url.charAt(url.length() - 1) != '?' && url.charAt(url.length() - 1) != '&')
                        url.append("&");
    
                    // The phone number and the upper-cased device ID are URL-encoded so characters
                    // such as spaces or '+' cannot break the query string.
                    url.append(PHONE_PARAM).append(URLEncoder.encode(Configuration.getPhoneNumber()));
                    url.append(MEID_PARAM).append(URLEncoder.encode(Configuration.getDeviceID().toUpperCase()));
                    url.append(VER_PARAM);
    
                    ItemsDataCache.getInstance().addT0(bItem.Id);
                    
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url.toString()));
                    getContext().startActivity(intent);
                }
            }
            else
            {
                int launch_mode;
                
                bookmarkid = bItem.Id;
                
                // A nav7_launch_mode of 0 opens the tile's own bookmark and clears the saved top
                // tab. Any other value stores the tile as the top tab and opens the root "G000"
                // group instead.
                launch_mode = Utils.ParseInteger(Configuration.getProperty("nav7_launch_mode"));

                if (launch_mode == 0)
                {
                    AppSettings.getInstance().setTopTab("");
                    AppSettings.getInstance().setTopBookmark("");
                }
                else
                {
                    AppSettings.getInstance().setTopTab(bItem.Id);
                    AppSettings.getInstance().setTopBookmark("");
                    bookmarkid = "G000";
                }

                Intent intent = new Intent(getContext(), ContentSubActivity.class);
                
                // NAVIGATOR always carries the tapped tile's own layout choice, even when
                // BOOKMARKID was switched to "G000".
                intent.putExtra("BOOKMARKID", bookmarkid);
                intent.putExtra("SUBNAVIGATOR", false);
                intent.putExtra("NAVIGATOR", bItem.navigator_layout());
    
                getContext().startActivity(intent);
            }
        }
    }
    
    /**
     * Binds mTopBookmarks to tile views and holds the label-to-drawable map used while a tile's
     * image is not yet available.
     */
    class TopAdapter extends BaseAdapter
    {
        LayoutInflater			mInflater = null;
        HashMap<String, Integer> mDefaultIcons = new HashMap<String, Integer>();
        static final String		drawable_type = "drawable";
        static final String		item_element = "item";
        
        /**
         * Builds the default-icon map once per adapter from the drawable_hints XML. For each
         * "item" tag, the first attribute is the key matched against bookmark labels and the
         * second is a drawable name resolved to a resource id, which is 0 if no such drawable
         * exists. The context must be an Activity for the package-name cast. A parse or IO error
         * is logged and leaves the map with whatever entries were read before it.
         */
        public TopAdapter()
        {
            super();

            mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            XmlResourceParser xpp = null;
            
            try
            {
                Activity activity = (Activity)NavigatorLayout7.this.getContext();

                String packagename = activity.getPackageName();
                
                xpp = NavigatorLayout7.this.getContext().getResources().getXml(R.xml.drawable_hints);
                
                if (xpp != null)
                {
                    while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) 
                    {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) 
                        {
                            if (xpp.getName().equals(item_element))
                            {
                                String folder = xpp.getAttributeValue(0);
                                String drawable = xpp.getAttributeValue(1);
                                
                                int id = getResources().getIdentifier(drawable, drawable_type, packagename);
                                
                                mDefaultIcons.put(folder, id);
                            }
                        }

                        // Advancing at the end of every pass, starting from START_DOCUMENT, walks
                        // each event until END_DOCUMENT ends the loop.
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

        /**
         * Linear search by bookmark Id; -1 means the id is not a current tile.
         */
        public int getPositionFromId(String itemId)
        {
            int count = mTopBookmarks.size();
            
            for (int i = 0; i < count; i++)
            {
                Bookmark bookmark = mTopBookmarks.get(i);
                
                if (bookmark.Id.equals(itemId))
                    return i;
            }
            
            return -1;
        }

        public int getCount()
        {
            return mTopBookmarks.size();
        }

        public Object getItem(int position)
        {
            if (position >= 0 && position < mTopBookmarks.size())
                return mTopBookmarks.get(position);

            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Bookmark bItem = (Bookmark) getItem(position);

            View button;
            
            // A recycled view is reused only when its root id is nav7_button_layout; anything else
            // gets a fresh nav7_button inflation.
            if (convertView == null || convertView.getId() != R.id.nav7_button_layout)
                button = mInflater.inflate(R.layout.nav7_button, null);
            else
                button = convertView;

            Enclosure imageEnclosure = bItem.getDefaultIcon();

            Bitmap bmpIcon = null;

            ImageView icon = (ImageView)button.findViewById(R.id.icon);
            int iconDrawableId = 0;

            // Requests the enclosure bitmap for a 150 by 150 box.
            Rect rcImage = new Rect();
            
            rcImage.left = rcImage.top = 0;
            rcImage.right = rcImage.bottom = 150;

            if (imageEnclosure != null)
            {
                bmpIcon = imageEnclosure.getBitmap(rcImage);

                icon.setTag(bItem.Id);
            }

            // Without a ready bitmap, the tile shows a default drawable chosen by exact label,
            // falling back to the "NEWS" hint. The enclosure is asked to report back through
            // onImageReady. mHandler is created here, on the thread running getView, so later
            // posts run on that thread.
            if (bmpIcon == null)
            {
                if (mHandler == null)
                    mHandler = new Handler();
                
                if (mDefaultIcons.containsKey(bItem.Label))
                {
                    iconDrawableId = mDefaultIcons.get(bItem.Label);
                }
                else
                {
                    iconDrawableId = mDefaultIcons.get("NEWS");
                }

                if (imageEnclosure != null)
                    imageEnclosure.setImageReadyListener(NavigatorLayout7.this, icon);
            }

            TextView label = (TextView)button.findViewById(R.id.label);
            label.setText(bItem.Label);

            // Resource id 0 clears the image, so a tile with neither a bitmap nor a resolved hint
            // shows no icon rather than one left on a recycled view.
            if (bmpIcon != null)
            {
                icon.setImageBitmap(bmpIcon);
            }
            else if (iconDrawableId != 0)
            {
                icon.setImageResource(iconDrawableId);
            }
            else
            {
                icon.setImageResource(0);
            }

            return button;
        }
    }
 
    /**
     * Refreshes a single tile after its image loads, instead of reloading the whole grid.
     */
    class setThumbnail implements Runnable
    {
        Enclosure mEnclosure = null;
        
        setThumbnail(Enclosure item)
        {
            mEnclosure = item;
        }
        
        public void run()
        {
            if (mEnclosure != null)
            {
                GridView mGrid = (GridView)findViewById(R.id.grid);
                
                int position = mTopAdapter.getPositionFromId(mEnclosure.getItemId());
                
                int indexOfFirst = mGrid.getFirstVisiblePosition();

                // Grid children exist only for visible cells, so the adapter position is shifted
                // by the first visible position; for example, position 7 with first visible 4 is
                // child 3. getChildAt returns null when that index falls outside the visible
                // children, and the tile then waits for its next normal bind.
                View view = mGrid.getChildAt(position - indexOfFirst);
                
                if (view != null)
                    mTopAdapter.getView(position, view, mGrid);
            }
        }
    }

    /**
     * Enclosure callback; it hands the work to mHandler, which getView created before registering
     * this listener.
     */
    public void onImageReady(Enclosure item, Rect rc)
    {
        mHandler.post(new setThumbnail(item));
    }
    
    private static final String TAG = "NavigatorLayout7";
    static final private String WEBSTORE = "webstore";
    static final private String PHONE_PARAM = "phone=";
    static final private String MEID_PARAM = "&meid=";
    static final private String VER_PARAM = "&ref_id=pextile";
}
