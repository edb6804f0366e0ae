/*
 * An adapter for the store item list, built on BaseItemsAdapter. updateAvailableItems lets the
 * superclass reload without ads and then inserts ads itself. The static getView builds or reuses a
 * store_item row. It splits the title into a name and a trailing price, and shows the item's
 * thumbnail bitmap or a placeholder that waits for the image. getBackgroundDrawable reads its
 * drawable name from configuration.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class StoreListAdapter extends BaseItemsAdapter
{
    public StoreListAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId)
    {
        super(bookmarkId, parent, noItemsStringId);
    }

    /**
     * The superclass always gets false for ads. insertAds then runs when ads are already held or
     * the caller asked for them, so that ads already present are inserted again after a refresh.
     */
    public void updateAvailableItems(boolean bRefreshData,
                                     boolean bInsertAds)
    {
        super.updateAvailableItems(bRefreshData, false);
        if(mAds.size() > 0 || bInsertAds)
            insertAds();
    }
    
    private static final String FORANDROID = "for Android";
    /**
     * A convertView is reused only when its id is store_item; anything else gets a freshly
     * inflated row. adapter may be null, and then initHandler is skipped.
     */
    public static View getView(Context context, Object item, BaseItemsAdapter adapter, View convertView, int position)
    {
        BaseItem nItem = (BaseItem)item;  
        View v = null;
        if( (convertView != null) && (convertView.getId() == R.id.store_item) )
        {
            v = convertView;
        }
        else
        {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.store_item, null);
        }

        TextView tView = (TextView)v.findViewById(R.id.title);
        TextView tViewPrice = (TextView)v.findViewById(R.id.price);
        
        // the price is the last word of the title
        String title = nItem.getTitle().replace(FORANDROID, "");
        
        // The price is taken from the last space onward. For example, "Game Pack for Android
        // $2.99" becomes "Game Pack  $2.99", giving price " $2.99" and title "Game Pack ". With no
        // space, the whole title goes to the title view and the price is cleared.
        int loc = title.lastIndexOf(" ");
        if(loc != -1)
        {
            tViewPrice.setText(title.substring(loc));
            tView.setText(title.substring(0, loc));
        }
        else
        {
            tViewPrice.setText("");
            tView.setText(title);
        }
            
        
        ImageView iView = (ImageView)v.findViewById(R.id.image);
        // The image tag and the thumbnail's item id are both set to the item's id.
        iView.setTag(nItem.getId());
        
        Enclosure thumb = nItem.getThumbnail();
        if(thumb != null)
        {
            // A cached bitmap is shown at once. Without one, the placeholder stays until the
            // thumbnail's image-ready listener, registered with the adapter and this ImageView, is
            // notified.
            Bitmap bmap = thumb.getBitmap();
            if(bmap != null)
            {
                iView.setImageBitmap(bmap);
            }
            else
            {
                if(adapter != null)
                    adapter.initHandler();
                iView.setImageResource(R.drawable.thumb);
                thumb.setImageReadyListener(adapter, iView);
                thumb.setItemId(nItem.getId());
            }
        }
        else
            iView.setImageResource(R.drawable.thumb);
    
        return v;
    }
    
    /**
     * An empty "news_items_background" property means no background, and null is returned. The
     * property is expected to be non-null.
     */
    public Drawable getBackgroundDrawable(Context context)
    {
        String name = Configuration.getProperty("news_items_background");
        if(name.length() > 0)
        {
            return Utils.getDrawable(context, name);
        }
        return null;
    }
}
