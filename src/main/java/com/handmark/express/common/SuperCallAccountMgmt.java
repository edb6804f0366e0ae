package com.handmark.express.common;

import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;

import java.io.EOFException;
import java.util.ArrayList;

/**
 * Keeps the account-creation listeners and adds AccountCreate commands to supercall requests.
 */
public class SuperCallAccountMgmt
{
	private static SuperCallAccountMgmt mInstance = null;
	private static Object csLock = new Object();

	// Account Creation lidstener objects;
	private ArrayList<OnAccountCreateListener> mListeners = null;
	
	private static SuperCallAccountMgmt getInstance()
	{
		if (mInstance == null)
			mInstance = new SuperCallAccountMgmt();
		
		return mInstance;
	}
	
	/*
	 * Request account creation.  This method adds the account creation command to the
	 * given supercall request.
	 * Upon account creation, the server sends over the Channel Preferences of the
	 * given channel for the new account.
	 */		
	 public static void RequestAccountCreate(SupercallProxyServer ps, String channel)
	 {
		 SuperCallAccountMgmt scAcctMgmt = SuperCallAccountMgmt.getInstance();
		 ps.Items.add(scAcctMgmt.new AccountCreate(channel));
	 }
	 
	 /**
	  * Listeners are never removed. A listener added twice is notified twice.
	  */
	 public static void setOnAccountCreateListener(OnAccountCreateListener listener)
	 {
		 synchronized(csLock)
		 {
			 SuperCallAccountMgmt scAcctMgmt = SuperCallAccountMgmt.getInstance();
			 if (scAcctMgmt.mListeners == null)
				 scAcctMgmt.mListeners = new ArrayList<OnAccountCreateListener>();

			 scAcctMgmt.mListeners.add(listener); 
		 }
	 }
	 
	 
	/*
	 * Account creation sub-class.  This sub-class is responsible for making the account creation
	 * command to the server, and then for processing the response from that server.
	 * 
	 * ExpressSettings holds the state of account creation - the in-process flag is reset when
	 * creation fails, and the account is marked as created on success.
	 */
	private class AccountCreate implements ISupportSupercall
	{
		private static final String TAG = "express:AccountCreate";
		private static final String ProductID = "ACC";
		private static final String FeedID = "create";
		private static final String PREF = "pref";
	
		private ArrayList<String> prefs = new ArrayList<String>();

		private String mChannel = "";
		
		public AccountCreate(String channel)
		{
			mChannel = channel;
		}
		
		public void ConstructURL(int id, StringBuilder sbURL)
		{
			SupercallProxyServer.AccountMgmtURLElement(id, getCommand(), ProxyServerBase.PROPERTY_APIVER, sbURL);
			sbURL.append("8.0");
		}
	    
		public String getCommand()
		{
			return String.format("%1$s_%2$s", ProductID, FeedID);
		}
		
		public Object getResponseContent()
		{
			return prefs;
		}
		
		public String getDesc()
		{
			return TAG;
		}
	
		public int getCallId()
		{
			return 400;
		}
		
		/*
		 * Reads the status, the AUID and the preferences of the account's channel
		 * from the response.
		 */
		public boolean ProcessResponse(MppServerBase ps) throws EOFException
		{
			Diagnostics.d(TAG, "ProcessResponse");

			ProxyServerBase psBase = (ProxyServerBase)ps;
			psBase.setDelimiter(ProxyServerBase.TOKEN_DELIM);

			String str = psBase.NextToken();

			// Any "error" in the first token counts as failure. The in-process flag is cleared
			// before HandleError, so it is reset even if HandleError throws EOFException.
			if (str.indexOf(ProxyServerBase.ERROR) >= 0)
			{
				ExpressSettings.getInstance().setAccountCreateInProcess(false);
				psBase.HandleError(str);
				
				if (mListeners != null)
					for (OnAccountCreateListener listener : mListeners)
						listener.onCreateFailed();
				
				return false;
			}
			
			if (str.indexOf(ProxyServerBase.SUCCESS) >= 0)
			{
				String channels = "", channel = "";
				
				int position = 0;

				channel = mChannel.toLowerCase();

				while (true)
				{
					str = psBase.NextToken();

					if ( str.indexOf("prefcnt:=") == 0 )
					{						
						position = psBase.getReadPos();
						str = psBase.NextToken();
						while (true)
						{
							// A "pref" token names the channel of the block that follows. Value
							// tokens are kept only when that name equals the requested channel in
							// lower case. For example, "pref:=news" followed by "a" and "b" adds
							// both when the channel is "News".
							if ( str.indexOf(PREF) == 0 )
							{
								// only the first preference block is collected
								if ( prefs.size() > 0 )
									break;
							
								String[] value = str.split(ProxyServerBase.TOKEN_PAIR_DELIM);
								channels = value[1];
							}
							else if ( str.indexOf(ProxyServerBase.EOC_DELIM) != 0 )
							{
								if ( channels.equals(channel) )
									prefs.add(str);
							}
							else
							{
								// leave the closing tag to be read again
								psBase.setReadPos(position);
								break;
							}
							// The position is taken before each read so the parser can step back
							// to the closing tag.
							position = psBase.getReadPos();
							str = psBase.NextToken();
						}

						// The account is marked created and listeners are told of success once the
						// preference list ends, even if no block matched the channel.
						ExpressSettings.getInstance().setAccountCreated(mChannel);
						if (mListeners != null)
							for (OnAccountCreateListener listener : mListeners)
								listener.onCreateSucceeded();

						break;
					}
					else if ( str.indexOf("auid:=") == 0 )
					{
						// 6 is the length of "auid:=". An empty AUID is ignored.
						String auid = str.substring(6);
						if ( auid.length() != 0 )
						{
							Diagnostics.i(TAG, "AUID=" + auid);
							ExpressSettings.getInstance().setAUID(auid);
						}
					}
				}
			}

			return true;
		}
	}
}
