/*
 * Fetches, caches and decodes the image behind a media item described by a type string and URL,
 * and notifies registered listeners when the bytes arrive or fail. getBitmap looks up
 * EnclosureImageCache under the key Url + width + "_" + height. On a miss or failed decode it
 * calls requestImage, which queues an ImageRunnable on RunnableManager. The runnable downloads
 * through MppImage, stores the bytes under that same key and calls onImageReady or onImageError on
 * each live listener. Listeners are held weakly, and the shared mImageIsInvalid flag stops further
 * requests once set.
 */
package com.handmark.mpp.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppImage;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Enclosure extends EnclosureBase {
    private static final String TAG = "Enclosure";
    private static final String ICON = "icon://";
    /**
     * Shared by all instances and computed once; 0 means it has not been measured yet.
     */
    private static int full_image_size = 0;

    /**
     * Null until the first listener is registered, and set back to null after a failed download,
     * so listeners must then register again.
     */
    private ArrayList<EncObserver> listeners;
    private String mImageTitle = null;
    /**
     * Once true, both requestImage overloads do nothing, and nothing in this class clears it.
     */
    private boolean mImageIsInvalid = false;
	private boolean mAdjustImageSize = true;
	/**
	 * Counts decodes of cached bytes since the last successful one; getBitmap resets it to 0 on
	 * success.
	 */
	private int mDecodeAttempts = 0;
	
	/**
	 * Default Constructor 
	 */
	public Enclosure() {}
	
	public Enclosure(String type, String url, String storyId) {
		super(type, url, storyId);
	}
	
	public Enclosure(String type, String url, String content, String storyId, String bookmarkId) {
		super(type, url, content, storyId, bookmarkId);
	}
	
	
    /**
     * Needs Configuration's application context; the first call measures the display and later
     * calls return the cached value.
     */
    public static int getRequestFullImageSize() {
        if (full_image_size == 0) {
        	WindowManager wMgr = (WindowManager)Configuration.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        	DisplayMetrics dm = new DisplayMetrics();
        	wMgr.getDefaultDisplay().getMetrics(dm);

        	// require 500+ px
            full_image_size = (int) (Math.max(dm.widthPixels, dm.heightPixels) / 2);
            // The result is the smaller display dimension raised to at least 500, so a 1080x1920
            // screen gives 1080 and a 480x800 screen gives 500.
            full_image_size = Math.min(dm.widthPixels, dm.heightPixels);
            if (full_image_size < 500) {
            	full_image_size = 500;
            }
        }
        return full_image_size;

    }


    /**
     * Don't make any adjustment to image size
     */
    public void disableAdjustImage() {
    	mAdjustImageSize = false;
    }

    public int getImageRequestSize() {
        // Tiny images are requested as an 80 pixel square and every other type at the full size,
        // so this value is part of the cache key in isImageAvailable() and getBitmap().
        return Type.equals("image-tiny") ? 80 : getRequestFullImageSize();
    }

    public int getImageDecodeAttempts() {
    	return mDecodeAttempts;
    }
    
    public void setImageTitle(String title) {
        mImageTitle = title;
    }

    public String getImageTitle() {
        return mImageTitle;
    }

    public boolean removeImageReadyListener(ImageReadyListener listener) {
    	boolean bRemove = false;
    	// Compares by identity against the weakly held listener, so entries whose listener was
    	// collected are left in place.
    	for (int i = 0; listeners != null && i < listeners.size(); i++) {
    		EncObserver enc = listeners.get(i);
    		if (enc.listenerRef != null && enc.listenerRef.get() == listener) {
    			listeners.remove(enc);
    			// Stepping back after a removal keeps the loop from skipping the element that
    			// shifted into this index, so every registration of the same listener is removed.
    			i--;
    			bRemove = true;
    		}	
    	}	
        return bRemove;
    }

    /**
     * A null listener is ignored, while the view may be null. Registering the same listener twice
     * adds a second entry, and that listener is then notified twice.
     */
    public void setImageReadyListener(ImageReadyListener listener, View view) {
        try {
            if (listener != null) {
                if (listeners == null ) 
                    listeners = new ArrayList<EncObserver>();
                
                EncObserver enc = new EncObserver();		
                enc.listenerRef = new WeakReference<ImageReadyListener>(listener);
                enc.viewRef = new WeakReference<View>(view);
                listeners.add(enc);
            }
        } catch (Exception e) {
            Diagnostics.e(TAG, e);
        }
    }   
        
    /**
     * Unlike the overload above, there is no null check and viewRef stays null, so getView and
     * getAllViews return nothing for this entry.
     */
    public void setImageReadyListener(ImageReadyListener listener) {
        try {
            if (listeners == null ) 
                listeners = new ArrayList<EncObserver>();
            
            EncObserver enc = new EncObserver();		
            enc.listenerRef = new WeakReference<ImageReadyListener>(listener);
            listeners.add(enc);
        } catch (Exception e) {
            Diagnostics.e(TAG, e);
        }
    }
    
	
    /**
     * Returns the view of the first live entry whose listener equals someListener, or null when
     * there is no match or that view was collected.
     */
    public View getView(ImageReadyListener someListener) {
        try	{		
            if (listeners == null) {
                return null;
            }
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    continue;
                }
                        
                WeakReference<ImageReadyListener> listenerRef = listeners.get(i).listenerRef;
                if (listenerRef == null) {
                    continue;
                }
                ImageReadyListener listener = listenerRef.get();		
                if (listener == null) {
                	continue;
                }	
                if (listener.equals(someListener)) {
                    return listeners.get(i).viewRef != null ? listeners.get(i).viewRef.get() : null;
                }		
            }			      
        } catch (Exception e) {
            Diagnostics.e(TAG, e);
        }
        return null;		
    }
    
    public ArrayList<View> getAllViews(ImageReadyListener someListener) {
    	return getAllViews(someListener, null);
    }
    
    
    /**
     * Returns null when no listener was ever registered, but an empty list when there are entries
     * and none match. A null viewTag accepts every view, and otherwise only views whose tag equals
     * it are kept.
     */
    public ArrayList<View> getAllViews(ImageReadyListener someListener, Object viewTag) {
        
        if (listeners == null)
            return null;
        
        ArrayList<View> views = new ArrayList<View>();
        try	{		
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    continue;
                }	
                WeakReference<ImageReadyListener> listenerRef = listeners.get(i).listenerRef;
                if (listenerRef == null ) {
                    continue;
                }

                ImageReadyListener listener = listenerRef.get();
                if (listener == null) {
                	continue;
                }
                if (listener.equals(someListener)) {
                    if (listeners.get(i).viewRef != null) {
                        View view = listeners.get(i).viewRef.get();
                        if (view != null) {
                            if (viewTag == null || (viewTag != null && view.getTag() != null && view.getTag().equals(viewTag))) {
                                views.add(view);
                            }
                        }
                    }
                }
            }			
        } catch (Exception e) {
            Diagnostics.e(TAG, e);
        }
        return views;
    }
    
    /**
     * Pairs a weakly held listener with the view it draws into, so registering here does not keep
     * either alive.
     */
    private class EncObserver {

        private WeakReference<ImageReadyListener> listenerRef = null; 		
        private WeakReference<View> viewRef = null;         
    }
    
    /**
     * Returns true if image request results for this enclosure are available in the image cache
     */
    public boolean isImageAvailable() {
    	
        int size = getImageRequestSize();
        // The key must match the one ImageRunnable.run() uses when storing, so availability is
        // only reported for the default square size.
        return EnclosureImageCache.getInstance().isImageAvailable(Url + size + "_" + size);
    }
    
    /**
     * Returns true if image request results for this enclosure are available in the image cache
     */
    public boolean isImageAvailable(Rect rcDest) {
        // Checks the cache for an exact width and height; a 200x150 rect looks for Url +
        // "200_150".
        return EnclosureImageCache.getInstance().isImageAvailable(Url + rcDest.width() + "_" + rcDest.height());
    }
    
    
	public boolean isMatch() {
		// Each comparison dereferences Type, which the base constructors default to an empty
		// string but setType can set to null.
		return Type.equals("sports-soccer-matches-detail") 
            || Type.equals("sports-football-matches-detail")
            || Type.equals("sports-cfootball-matches-detail")
            || Type.equals("sports-basketball-matches-detail")
            || Type.equals("sports-icehockey-matches-detail")
            || Type.equals("sports-baseball-matches-detail");
		
	}

    public boolean isHTML() {
        return Type.equals("text/html");
    }
    
    
    public boolean isFullstory() {
        return Type.equals("fs");
    }

    public boolean isThumb() {
        return Type.equals("thumb") || Type.equals("thumb-direct");
    }    

    public boolean isTinyImage() {
        return Type.equals("image-tiny");
    }

    public boolean isImage() {
        // Matches MIME types such as "image/jpeg" plus the direct-download variant; "image-tiny"
        // is not included.
        return Type.startsWith("image/") || Type.equals("image-direct") ;
    }

    public boolean isVideo() {
        return Type.startsWith("video/");
    }

    public boolean isApplication() {
        return Type.startsWith("application/");
    }

    public boolean isAudio() {
        return Type.startsWith("audio/");
    }    

    public Bitmap getBitmap() {
        int size = getImageRequestSize();
        
        // A square rect of the request size, so the lookup key matches isImageAvailable() without
        // arguments.
        Rect rc = new Rect(0, 0, size, size);
        Bitmap bitmap = getBitmap(rc);

        return bitmap;
        
    }

    public Bitmap getBitmap(Rect rcDest) {
        Bitmap bitmap = null;
        try {
            // Same key format as ImageRunnable.run() when it stores the downloaded bytes.
            byte[] image = EnclosureImageCache.getInstance().getImage(
                    Url + rcDest.width() + "_" + rcDest.height());  //$NON-NLS-1$
            if (image != null) {
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                
                // We have intermittent cases where image decodings fails or returns null.  To be diligent, if 
                // null bitmap is observed then request the image again in which case
                // a new decode operation will occur.
                mDecodeAttempts++;
                if (bitmap == null) {
                	Diagnostics.w(TAG, "BitmapFactory.decodeByteArray returned null");
                	// The third consecutive null decode passes this test: the counter goes 1, 2,
                	// 3, and 3 > 2 marks the image invalid, which blocks the request below.
                	if (mDecodeAttempts > 2) {
                		mImageIsInvalid = true;
                	}
                }
                else {
                	mDecodeAttempts = 0;
                }
            }
       } catch (OutOfMemoryError oom) {
    	   Diagnostics.w(TAG, oom);
    	} catch (ArrayIndexOutOfBoundsException oom) {
       	    Diagnostics.w(TAG, oom);
        } catch (RuntimeException re) {
       	    Diagnostics.w(TAG, re);
        }

       // A null result can come from a cache miss, a null decode or a caught error, and each case
       // queues a new download unless the image is marked invalid.
       if (bitmap == null) {
       	    requestImage(rcDest);
       }
               
       return bitmap;
    }

    public void requestImage(Rect rc) {  
    	if (!mImageIsInvalid) {
	    	// Icon URLs jump to the front of the queue with size checking off, while other URLs
	    	// join the queue with the bookmark and size checking on.
	    	if (Url.startsWith(ICON)) {
	    		RunnableManager.getInstance().pushRequestAtFront(new ImageRunnable(ItemId, rc, false));
	    	}
	    	else {
	    		RunnableManager.getInstance().pushRequest(new ImageRunnable(ItemId, rc, true), Bookmark);
	    	}
    	}
    }

    /**
     * Lets the caller choose size checking, and always uses the normal queue with the bookmark,
     * even for icon URLs.
     */
    public void requestImage(Rect rc, boolean bSizeCheck) {  
    	if (!mImageIsInvalid) {
   		    RunnableManager.getInstance().pushRequest(new ImageRunnable(ItemId, rc, bSizeCheck), Bookmark);
    	}
    }

    
    /**
     * Callbacks run on the thread that executes ImageRunnable, not necessarily the UI thread.
     */
    public interface ImageReadyListener {
        public void onImageReady(Enclosure image, Rect rc);
        public void onImageError(Enclosure image, int errorCode);
    }
    
    /**
     * Task for requesting images
     */
    class ImageRunnable implements Runnable {

        /**
         * itemId is stored, but run() and toString() read the outer enclosure's fields instead.
         */
        public ImageRunnable(String itemId, Rect rcDest, boolean bSizeCheck) {
            mId = itemId;
            mImageRect = rcDest;
            mSizeCheckEnabled = bSizeCheck;
        }
      
        @Override
        public String toString() {
            int maxlen = Url.length();
            int REQUEST_ID_LEN = 16;
            if (REQUEST_ID_LEN > maxlen)
                REQUEST_ID_LEN = maxlen;
            
            int slashPos = Url.lastIndexOf("/") + 1; //$NON-NLS-1$ 
            StringBuilder sb = new StringBuilder();
            sb.append(Url.hashCode()).append("_"); //$NON-NLS-1$
            sb.append(maxlen).append("_");         //$NON-NLS-1$
            // The tail is whatever follows the last slash, but never more than the last 16
            // characters.
            String urlSubStr = Url.substring(Math.max(slashPos, maxlen-REQUEST_ID_LEN));
            urlSubStr = urlSubStr.replace("?", "Q"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(urlSubStr);
            sb.append("_");  //$NON-NLS-1$
            sb.append(mImageRect.width());
            sb.append("_");  //$NON-NLS-1$
            sb.append(mImageRect.height());
            
            return sb.toString();
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals, so two runnables for the same URL and rect size count
            // as equal.
            return toString().hashCode();
        }

        @Override
        public boolean equals(Object comp) {
            
            return toString().equals(comp.toString());
        }

        @Override
        public void run() {

            try {
            	MppImage mppImage;
                
                // Icon URLs are fetched at the exact rect size, and direct types are fetched by
                // URL alone with gzip off. Everything else is requested as a square of the rect's
                // longer side.
                if (Url.startsWith(ICON)) {
                	mppImage = new MppImage(null, Url, mImageRect.width(), mImageRect.height());                
                } else if (Type.equals("thumb-direct") || Type.equals("image-direct")) {
                	mppImage = new MppImage(Url);
                	mppImage.disableGzipEncoding();
                } else {

                    int size = Math.max(mImageRect.width(), mImageRect.height());
                    if (mAdjustImageSize) {
                    	// For a 200x150 rect, the longer side 200 becomes 240 unless
                    	// disableAdjustImage() was called.
                    	size = (int) (size * 1.2); // request 20% larger than the target rect
                    }
                    
                    if (Diagnostics.getInstance().isEnabled(3)) {
                        Diagnostics.i(TAG, "ImageRunnable.run() requested(" + size + "x" + size + ")");
                    }
                    
                    mppImage = new MppImage(null, Url, size , size);
                }

                mppImage.setSizeCheck(mSizeCheckEnabled);
                mppImage.setConnectTimeout(10000);
                mppImage.setReadTimeout(20000);

                // Get the image
                if (mppImage.Process(true)) {
                   if (mppImage.Image != null) {
                       // Stored under the requested rect's size, not the enlarged request size, so
                       // getBitmap(rc) with the same rect finds it.
                       EnclosureImageCache.getInstance().addImage(Url + mImageRect.width() + "_" + mImageRect.height(), //$NON-NLS-1$
                                       mppImage.Image, true);
                       if (listeners!=null) {
                           for (int i = 0; i < listeners.size(); i++) {
                               WeakReference<ImageReadyListener> listenerRef = listeners.get(i).listenerRef;
                               if (listenerRef != null) {
                                   ImageReadyListener listener = listenerRef.get();  
                                   if (listener != null) {
                                	   listener.onImageReady(Enclosure.this, mImageRect);
                                   }              
                               }
                           }
                       }		
                   } else {
                       Diagnostics.w(TAG, "Invalid image returned. (null byte array)");
                       if (listeners!=null) {

                           // Indicate the image request failed
                           mImageIsInvalid = true;
                           for (int i = 0; i < listeners.size(); i++) {
                               WeakReference<ImageReadyListener> listenerRef = listeners.get(i).listenerRef;
                               if (listenerRef != null) {
                                   ImageReadyListener listener = listenerRef.get();
                                   if (listener != null) {
                                 	  listener.onImageError(Enclosure.this, mppImage.getResponseCode());
                                   }	                        
                               }
                           }
                       }  			                        
                   }                            
                } else {
                    Diagnostics.w(TAG, "ImageRunnable problem! @" + ItemId);
                    // we were not able to get the image error     					
                    if (listeners!=null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            WeakReference<ImageReadyListener> listenerRef = listeners.get(i).listenerRef;
                            if (listenerRef != null) {
                                ImageReadyListener listener = listenerRef.get();
                                if (listener != null) {
                              	   // A failed Process reports 408 to each live listener and then
                              	   // drops the whole list.
                              	   listener.onImageError(Enclosure.this, 408);
                                }	                        
                            }
                        }
                        listeners = null;
                    }  	
                    
                }
            } catch (IOException ioe) {
                Diagnostics.w(TAG, "ImageRunnable exception! @" + ItemId + " " + ioe);
                Diagnostics.e(TAG, ioe);
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        WeakReference<ImageReadyListener> listenerRef = listeners.get(i).listenerRef;
                        if (listenerRef != null) {
                            ImageReadyListener listener = listenerRef.get();
                            if (listener != null) {
                                // Reports 408 like the failure branch above, but keeps the
                                // listeners registered and leaves the image valid.
                                listener.onImageError(Enclosure.this, 408);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Any other error, including out-of-memory, is only logged, and listeners are not
                // told.
                Diagnostics.w(TAG, "ImageRunnable throwable @" + ItemId + " " + e);                
            }
            
        }

        /**
         * The target rect; its width and height form the cache key and are passed to onImageReady.
         */
        Rect mImageRect;
        String mId;
        boolean mSizeCheckEnabled;
        
    }

}
