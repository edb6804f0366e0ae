/*
 * Asks the rss servlet to add a folder for a bookmark by reusing MppRSS's favourite-feeds request
 * and appending a folderadd parameter. The parent id and title are kept for callers through
 * getters and setters and are not sent.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;

public class MppRSSBookmarkAdd extends MppRSS
{	/*======================================================================*\
    Constructors
   \*======================================================================*/
	private static final String TAG = "MppRSSBookmarkAdd";
	private String mBookmarkId = "";
	private String mParentId = "";
	private String mParentTitle = "";
	private String mPrefix = "$";
    public MppRSSBookmarkAdd(ISupportProgress iProgress, String bookmarkId)
	{
		// The favourite constructor leaves remain unset, so favfeed=1 is sent; mSendNoItems is
		// then forced on, overriding the configuration value.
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
	
	public void setParentId(String id)
	{
		mParentId = id;
	}
	
	public String getParentId()
	{
		return mParentId; 
	}

	public void setParentTitle(String str)
	{
		mParentTitle = str;
	}
	
	public String getParentTitle()
	{
		return mParentTitle;
	}
	
	public void setPrefix(String str)
	{
		mPrefix = str;
	}
	
	
	public int getCallId() {
        return 317;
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
    	
        // The value is the id without G, a carriage return, then the prefix: "G42" with the
        // default prefix gives "42\r$".
        addParam( strBuilder, FOLDERADD, String.format("%s\r%s", mBookmarkId.replace(G, ""), mPrefix ) );

    	return strBuilder.toString();
    }
}
