/*
 * Sends several ISupportSupercall items in one request and hands each its part of the response.
 * ConstructURL joins the items' commands with commas, numbering them from 1 for account-management
 * calls, adds the common parameters and then lets each item append its own. ProcessResponse
 * tokenizes the body through the base class, passes the shared parser to each item in list order,
 * reports each outcome to the progress listener and skips to the item's closing tag before the
 * next one. The order of Items therefore has to match the order of sections in the response.
 */
package com.handmark.express.common;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;

import java.io.EOFException;
import java.util.ArrayList;

public class SupercallProxyServer extends ProxyServerBase
{
	private boolean isAccountMgmtCall = false;
	
	/**
	 * An item's index here is the id passed to its ConstructURL and also sets the closing tag
	 * searched for after it.
	 */
	public ArrayList<ISupportSupercall> Items = new ArrayList<ISupportSupercall>();
	
	private static final String UNDERSCORE_P = UNDERSCORE + "p";

	public SupercallProxyServer(ISupportProgress iProgress, boolean acctmgmt)
	{
		super(iProgress);
		
		// The flag picks the account-management page and turns on numbered commands in both the
		// URL and the closing tags.
		if (acctmgmt)
		{
			super.mBasePage = "express30_am_sc.php?";
			isAccountMgmtCall = acctmgmt;
		}
		else
			super.mBasePage = "express30_sc.php?";
	}
	
	public boolean isAccountMgmt()
	{
		return isAccountMgmtCall;
	}
	
	@Override
	public boolean ProcessResponse() throws EOFException
	{
		// If there was no data, the parser is never created and getReadPos below throws
		// EOFException for the first item.
		super.ProcessResponse();
	
		int count = Items.size();
		
		for ( int i = 0; i < count; ++i )
		{
			ISupportSupercall item = Items.get(i);
			
			int begLocation = getReadPos();
					
			Diagnostics.d(ProxyServerBase.TAG, "Processing supercall item " + item.getDesc());
			
			boolean bSuccess = item.ProcessResponse(this);
			
			if (bSuccess)
				onCommandCompleted(item);
			else
				onCommandError(item);
				
			long bytesProcessed = getReadPos() - begLocation;
			Diagnostics.d(ProxyServerBase.TAG, "bytes processed = "+bytesProcessed);
			
			// After every item except the last, the delimiter is set to that item's closing tag
			// and one token is read, so the next item starts after the tag however much this item
			// consumed; for account management, item 0 with command "ACC_create" looks for
			// "</1_ACC_create>".
			if ( i < count - 1 )
			{
				if (isAccountMgmtCall)
				{
					String search = String.format("</%d_%s>", i + 1, item.getCommand());
					setDelimiter(search);
				}
				else
				{
					String search = String.format("</%s>", item.getCommand());
					setDelimiter(search);	
				}
				
				NextToken();
			}
		}
		
		return true;
	}
	
	public static void AccountMgmtURLElement(int id, String cmd, String sParam, StringBuilder sbURL)
	{
		// The id is 0-based, and adding one matches the numbering in ConstructURL: id 0,
		// "ACC_create" and "api_ver" give "&1_ACC_create_api_ver=".
		sbURL.append(AMPERSAND);
		sbURL.append(id+1);
		sbURL.append(UNDERSCORE);
		sbURL.append(cmd);
		sbURL.append(UNDERSCORE);
		sbURL.append(sParam);
		sbURL.append(EQUALS);
	}

	public static void AccountMgmtURLElement(int id, String cmd, int iParam, StringBuilder sbURL)
	{
		sbURL.append(AMPERSAND);
		sbURL.append(id+1);
		sbURL.append(UNDERSCORE);
		sbURL.append(cmd);
		sbURL.append(UNDERSCORE_P);
		sbURL.append(iParam);
		sbURL.append(EQUALS);
	}
	
	public static void SupercallURLElement(String ProdID, int id, String sParam, StringBuilder sbURL)
	{
		// Unlike the account-management form, the id goes last and is not shifted: "X", 2 and "q"
		// give "&X_q_2=".
		sbURL.append(AMPERSAND);
		sbURL.append(ProdID);
		sbURL.append(UNDERSCORE);
		sbURL.append(sParam);
		sbURL.append(UNDERSCORE);
		sbURL.append(id);
		sbURL.append(EQUALS);
	}
	
	public static void SupercallURLElement(String ProdID, int id, int iParam, StringBuilder sbURL)
	{
		sbURL.append(AMPERSAND);
		sbURL.append(ProdID);
		sbURL.append(UNDERSCORE_P);
		sbURL.append(iParam);
		sbURL.append(UNDERSCORE);
		sbURL.append(id);
		sbURL.append(EQUALS);
	}
	
	protected void onCommandError(ISupportSupercall iSC)
	{
		if (mProgress != null)
			mProgress.onCommandError(iSC);
	}

	protected void onCommandCompleted(ISupportSupercall iSC)
	{
		if (mProgress != null)
			mProgress.onCommandCompleted(iSC);
	}

	@Override
	protected String ConstructURL()
	{
		// An empty batch produces an empty URL.
		if (Items.size() <= 0)
			return "";

		StringBuilder sbCommand = new StringBuilder();
		
		for ( int i = 0; i < Items.size(); ++i )
		{
			if ( i > 0 )
				sbCommand.append(COMMA);
			if (isAccountMgmtCall)
			{
				// Two account-management items give a command list such as
				// "1_ACC_create,2_<command>".
				sbCommand.append(i + 1);
				sbCommand.append(UNDERSCORE);
			}
			sbCommand.append(Items.get(i).getCommand());
		}
		
		StringBuilder strBuilder = new StringBuilder();
		try
		{
			strBuilder.append(super.ConstructURL());
			strBuilder.append(super.ConstructCommonURLComponents(sbCommand.toString()));
			
			for (int i = 0; i < Items.size(); ++i)
			    Items.get(i).ConstructURL(i, strBuilder);
		}
		catch (NoAccountException e)
		{
			Diagnostics.e(ProxyServerBase.TAG, "No account");
			if (mProgress != null)
				mProgress.onAccountError(this);

			strBuilder = new StringBuilder();
		}
		
		return strBuilder.toString();
	}

}
