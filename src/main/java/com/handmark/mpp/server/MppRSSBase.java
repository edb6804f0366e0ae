/*
 * Shared base for requests to the rss servlet. It fixes the servlet name, defines the parameter
 * names used by MppRSS and its subclasses, and adds the parameters every such request carries.
 * MppRSS calls super.ConstructPOST() first and appends its own fields after it.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.util.Utils;

public abstract class MppRSSBase extends MppServerBase
{
	/*======================================================================*\
     XML Keys
    \*======================================================================*/
	static final String AUTH_T = "auth_t";
	/**
	 * These are parameter names as they appear in the request body; MppRSS uses several of them,
	 * for example remain, tokens and noitems.
	 */
	static final String TOKENS = "tokens";
	static final String MAXITEMS = "maxitems";
	static final String MAXSIZE = "maxsize";
	static final String REMAIN = "remain";
	static final String ADDFEED = "feedadd";
	static final String DELETEFEED = "feeddelete";
	static final String FEEDTYPEUPDATE = "feedtypeupdate";
	static final String DUPITEMS = "dupitems";
	static final String NOITEMS = "noitems";
	static final String TF = "tf";
	static final String LINK = "link";
	static final String FAVFEED = "favfeed";
	static final String URLADD = "urladd";
	static final String CATADD = "catadd";
	static final String FOLDERADD = "folderadd";
	static final String CATDELETE = "catdelete";
	static final String TZ = "tz";
    static final String WL = "wl";

    /*======================================================================*\
     Constructors
  	\*======================================================================*/
    public MppRSSBase(ISupportProgress iProgress) 
    {
        super(iProgress);
        SERVLET = "rss?";
    }

    public int getCallId() {
        return 300;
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
    	
    	// auth_t is added only for a non-empty token, while link, pw and the timezone offset from
    	// Utils are always sent.
    	String auth_t = com.handmark.mpp.data.AppSettings.getInstance().getAuthToken();
    	if(auth_t.length() > 0)
    		addParam( strBuilder, AUTH_T, auth_t );
        addParam( strBuilder, LINK, "1" );
        addParam( strBuilder, "pw", com.handmark.mpp.data.AppSettings.getInstance().getPassword() );
        addParam( strBuilder, TZ, Utils.getTimezoneOffset() );
    	return strBuilder.toString();
    }
}
