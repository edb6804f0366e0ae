/*
 * Builds the request for the twitter servlet. It either checks an account over the secure endpoint
 * or posts a message with a link for the Twitter user stored in AppSettings. The constructor picks
 * the mode and fills the fields, ConstructPOST adds them to the base parameters, and MppShare
 * parses the reply.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;

public class MppTwitter extends MppShare
{
	private static final String DUSER = "duser";
	private static final String DPW = "dpw";
	private static final String VERIFY = "test";
	private static final String MESSAGE = "message";
	private static final String URL = "url";
	
	/**
	 * Passed to the MppShare constructor, which sets the base SERVLET field; inside this class the
	 * constant only hides that field's name.
	 */
	private static final String SERVLET = "twitter?";
	private static final String TAG = "MppTwitter";
	
	private String mUser;	
	private String mPassword;
	private String mMessage;
	/**
	 * The link sent as the url parameter; it hides the base class's mUrl, which still holds the
	 * request address.
	 */
	private String mUrl;
	
	private final boolean mVerify;
	

	/**
	 * Verify a Twitter account, or post a message with a link
	 * @param progress
	 * @param verifyOnly
	 * @param user user name when verifying, otherwise the message
	 * @param password password when verifying, otherwise the link
	 */
	public MppTwitter( ISupportProgress progress, boolean verifyOnly, String user, String password )
	{
		super( progress, SERVLET ); 
		
		mVerify = verifyOnly;
		
		// Posting uses the plain endpoint and an empty password, so dpw is left out of the body.
		if( mVerify )
		{
			mUseSecureConnection = true;
			mUser = user;
			mPassword = password;
			mMessage = "";
			mUrl = "";
		}
		else
		{
			mUseSecureConnection = false;
			mMessage = user;
			mUrl = password;
			
			mUser = AppSettings.getInstance().getTwitterUser();
			mPassword = "";
		}
	}
	
	protected String TAG()
	{
		return TAG;
	}

	@Override
	public int getCallId() 
	{
		return 307; 
	}
	
	protected void initialze_proxy()
	{
	}
    
	protected String ConstructPOST()
    {
		StringBuilder strBuilder = new StringBuilder();
    	strBuilder.append( super.ConstructPOST() );
  
    	addParam(strBuilder, DUSER, mUser );
    	
    	if( mPassword.length() > 0 )
    		addParam( strBuilder, DPW, mPassword);

    	addParam( strBuilder, MESSAGE, mMessage );
    	addParam( strBuilder, URL, mUrl );

    	// test=1 marks a request that only verifies the account.
    	if( mVerify )
    		addParam( strBuilder, VERIFY, "1" );

    	return strBuilder.toString();
    }
}
