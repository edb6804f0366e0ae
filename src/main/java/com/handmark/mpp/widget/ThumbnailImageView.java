/*
 * Fills a list row's image view for one item. It picks the article image when the adapter is a
 * NewsItems4Adapter, and the thumbnail otherwise, provided image downloads are on. A loaded bitmap
 * is shown at once, and full article images go through onImageReady to be scaled. Otherwise a
 * placeholder is shown and the adapter is registered on the enclosure to be told when the image
 * arrives. With no enclosure, the choice falls to a category drawable, the RSS icon, the default
 * resource, or hiding the view. setThumbnail returns true only when a real bitmap was set right
 * away.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class ThumbnailImageView extends ImageView
{
    private static final String TAG = "ThumbnailImageView";
    
    public ThumbnailImageView(Context context) {
        super(context);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean setThumbnail(BaseItemsAdapter adapter, BaseItem nItem, int resThumb) {
        boolean ret = false;

        boolean bUseFullImage = false;
        // The view's tag and the enclosure's item id both record which item this view is bound to.
        setTag(nItem.getId());
        
        if (adapter instanceof NewsItems4Adapter)
            bUseFullImage = true;

        // Passing 0 selects the default thumbnail drawable.
        if (resThumb == 0)
            resThumb = R.drawable.thumb;

        Enclosure thumb = null;
        // The download-images setting is read only for adapters other than NewsItems4Adapter; the
        // article image is used for that adapter regardless of the setting.
        if (bUseFullImage)
            thumb = nItem.getArticleImage();
        else if (AppSettings.getInstance().getDownloadImages())
            thumb = nItem.getThumbnail();

        try 
        {
            // Detaches the old drawable's callback before a new image replaces it.
            Drawable drawable = getDrawable();
            if (drawable != null)
                drawable.setCallback(null);

            if (thumb != null) {
                Bitmap bitmap = thumb.getBitmap();
                thumb.setItemId(nItem.getId());
                if (bitmap != null) {
                    // onImageReady recycles the bitmap it is given whenever it makes a smaller
                    // scaled copy, so that copy is what ends up displayed.
                    if (bUseFullImage)
                        onImageReady(this, bitmap);
                    else
                        setImageBitmap(bitmap);
                    ret = true;
                } else {
                    // The placeholder is the feed's category drawable when one exists, otherwise
                    // resThumb. The adapter's handler is initialized before the adapter is
                    // registered as the image-ready listener.
                    if (adapter != null && adapter.getDisplayCatImages()) {
                        Drawable catDrawable = Utils.getDrawableFromCategory(getContext(), nItem.getFeedId(), true);
                        if (catDrawable != null) {
                            setImageDrawable(catDrawable);
                        } else {
                            setImageResource(resThumb);
                        }
                        adapter.initHandler();
                        thumb.setImageReadyListener(adapter, this);
                    } else {
                        // NewsItems4Adapter shows a loading picture while the full image is
                        // pending; other adapters show resThumb.
                        if (adapter instanceof NewsItems4Adapter)
                            setImageResource(R.drawable.photo_loading);
                        else
                            setImageResource(resThumb);
                        if (adapter != null)
                            adapter.initHandler();

                        thumb.setImageReadyListener(adapter, this);
                    }
                }
                setVisibility(View.VISIBLE);
            } else {
                // No enclosure: category drawables take priority, then a hidden view for isNoThumb
                // items, then the RSS icon for feeds, then resThumb.
                if (adapter != null && adapter.getDisplayCatImages()) {
                    Drawable catDrawable = Utils.getDrawableFromCategory(getContext(), nItem.getFeedId(), true);
                    if (catDrawable != null)
                        setImageDrawable(catDrawable);
                    else if (nItem.isFeed()) {
                        setImageResource(R.drawable.rss_thumb);
                    } else {
                        setImageResource(resThumb);
                    }
                    
                    setVisibility(View.VISIBLE);
                } else if (nItem.isNoThumb()) {
                    setVisibility(View.GONE);
                } else if (nItem.isFeed()) {
                    setImageResource(R.drawable.rss_thumb);
                    setVisibility(View.VISIBLE);
                } else {
                    setImageResource(resThumb);
                    setVisibility(View.VISIBLE);
                }
            }

        } catch (OutOfMemoryError e) {
            Diagnostics.e(TAG, e);
            System.gc();
        }

        return ret;
    }


    /**
     * Scales along the bitmap's longer side to fit the view and shrinks by a further 0.75 on
     * non-tablet layouts. It recycles the source bitmap whenever a smaller copy is used.
     */
    protected void onImageReady(ImageView imageView, Bitmap bitmap) 
    {                       
        boolean bRecycle = true;        
        boolean isLargeDevice = Configuration.isTabletLayout();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        int width = imageView.getWidth();
        int height = imageView.getHeight();
        
        try {
            // Before layout the view reports a size of 0, so the bitmap's own size is used
            // instead. On a tablet this yields no reduction and the original bitmap is kept.
            if (width == 0 || height == 0) {
                width = bw;
                height = bh;
            }
            
            // Portrait bitmaps are scaled from the width. For example, a 400x600 bitmap in a
            // 200x150 view gives 200x300, and 150x225 on a phone, which is smaller than the bitmap
            // in both dimensions and so is scaled.
            if (bh > bw) {
                if (width == 0)
                    width = (int)(bw * 0.5);
                int w = width;
                int h = (int)(((double)bh / (double)bw) * width);
                
                if (!isLargeDevice) {
                    w = (int)(w * 0.75);
                    h = (int)(h * 0.75);
                }
                
                // A scaled copy is made only when it is smaller than the bitmap in both
                // dimensions; otherwise the original is shown and not recycled.
                if (h < bh && w < bw) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    imageView.setImageBitmap(scaledBitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                    bRecycle = false;
                }
            } else {
                // Landscape and square bitmaps are scaled from the height. For example, a 600x400
                // bitmap in a 200x150 view gives 225x150, and 168x112 on a phone after truncation.
                if (height == 0)
                    height = (int)(bh * 0.5);
                int h = height;
                int w = (int)(((double)bw / (double)bh) * height);

                if (!isLargeDevice) {
                    w = (int)(w * 0.75);
                    h = (int)(h * 0.75);
                }
                
                if (h < bh && w < bw) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    imageView.setImageBitmap(scaledBitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                    bRecycle = false;
                }
            }
        } catch (OutOfMemoryError e) {
            Diagnostics.e(TAG, e);
            System.gc();
        } finally {
	        // bRecycle is still true if createScaledBitmap throws, so in that case the source
	        // bitmap is recycled without any bitmap having been set on the view.
	        if (bRecycle)
	            bitmap.recycle();
        }
    }
}
