/*
 * Builds the authorization request URL and reads the server's reply to decide whether
 * authentication succeeded. ConstructURL joins the base URL with the common components for the
 * "sa_au" command. ProcessResponse lets the base class read the response, then reads tokens
 * separated by "!@~". An error token goes to HandleError, a "start" token followed by "false"
 * records a "false" error response, and any other reply counts as success.
 */
package com.handmark.express.common;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.debug.Diagnostics;

import java.io.EOFException;

public class Authenticate extends ProxyServerBase
{
	private String Command = "sa_au";

	public Authenticate(ISupportProgress progress)
	{
		super(progress);
		mBaseURL = "/jexpress/express/";
		mBasePage = "authorize?";
		mGzipEncoded = false;
	}

	@Override
	protected String ConstructURL()
	{
		StringBuilder strBuilder = new StringBuilder();
		try 
		{
			strBuilder.append(super.ConstructURL());
			strBuilder.append(super.ConstructCommonURLComponents(Command));
		} 
		catch (NoAccountException e)
		{
			// ignored, the URL is returned as built so far
		}
		
		return strBuilder.toString(); 
	}  
	
	@Override
	public boolean ProcessResponse() throws EOFException
	{
		boolean success = false;
		
		if(Diagnostics.getInstance().isEnabled(4))
		{
			Diagnostics.d(TAG, "ProcessResponse()" );
		}

		super.ProcessResponse();
		setDelimiter("!@~");

		String command = NextToken();

		if( command.indexOf("error")>=0 )
		{
			// handle error case
			HandleError(command);
		}
		else if( command.indexOf("start")>=0 && NextToken().equals("false") )
		{
			String email = NextToken();
			Diagnostics.w(TAG, "ProcessResponse(), false " + email );
			setErrorResponse("false");
		}
		else
		{
			if(Diagnostics.getInstance().isEnabled(4))
			{
				Diagnostics.d(TAG, "ProcessResponse(), true");
			}
			success=true;
		}
		
		return success;
	}
	
	private static final String TAG="Authenticate";
}
