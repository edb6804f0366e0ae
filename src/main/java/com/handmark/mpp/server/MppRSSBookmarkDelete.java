/*
 * Asks the rss servlet to delete a category for a bookmark. It is built, like MppRSSBookmarkAdd,
 * on MppRSS's favourite-feeds request but sends catdelete. The parent id and title are only stored
 * for callers and are not part of the request.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;

public class MppRSSBookmarkDelete extends MppRSS
{
	/*======================================================================*\
    Constructors
   \*======================================================================*/
   private static final String TAG = "MppRSSBookmarkDelete";
   private String mBookmarkId = "";
   private String mParentId = "";
   private String mParentTitle = "";
   
   public MppRSSBookmarkDelete(ISupportProgress iProgress, String bookmarkId)
   {
	   	// This gives the same flags as the add request, so favfeed=1 and noitems=1 go out with the
	   	// base parameters.
	   	super(iProgress, true);
       mBookmarkId = bookmarkId;
	   mSendNoItems = true;
   }

   protected String TAG()
	{
		return TAG;
	}
   
   public String getBookmarkId()
   {
	   return mBookmarkId; 
   }
   
   public String getParentId()
   {
	   return mParentId; 
   }
   
   public void setParentId(String id)
   {
	   mParentId = id;
   }
   
   public void setParentTitle(String str)
   {
	   mParentTitle = str;
   }
   
   public String getParentTitle()
   {
	   return mParentTitle;
   }

	public int getCallId() {
        return 324;
    }
	
	protected void initialze_proxy()
    {
    	;
    }
   
    /**
     * Overrides virtual from mpp server 
     */
    protected String ConstructPOST() 
    {
    	StringBuilder strBuilder = new StringBuilder();
    	
    	// Make sure to initialize base class settings.
    	strBuilder.append(super.ConstructPOST());
    	
        // Every G is stripped from the id, so "G42" is sent as "42".
        addParam( strBuilder, CATDELETE, mBookmarkId.replace(G, "") );

    	return strBuilder.toString();
    }
}
