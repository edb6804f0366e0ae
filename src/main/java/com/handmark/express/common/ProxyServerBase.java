/*
 * Builds proxy request URLs and reads proxy responses as a stream of delimited tokens.
 * ConstructURL joins the protocol (secure or normal, chosen by mUseSecureConnection) with mBaseURL
 * and mBasePage, and GetProxyAuthenticationString appends the account and device query parameters,
 * refusing with NoAccountException when no account is known unless setAllowNoAccount(true) was
 * called. ProcessResponse inflates gzip data when mGzipEncoded is set and then creates tParser
 * over the bytes. NextToken, getReadPos, setReadPos, setDelimiter, HandleError and
 * ParseLBSTranslation all read through that one parser, so ProcessResponse must succeed before any
 * of them is used.
 */
package com.handmark.express.common;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class ProxyServerBase extends MppServerBase
{
	protected static final String TAG = "express:ProxyServerBase";
	/**
	 * ConstructURL appends these two after the protocol, so a subclass can point at another page
	 * by replacing mBasePage, as SupercallProxyServer does.
	 */
	protected String mBaseURL = "/pexna/", mBasePage = "entry.php?";
	protected String mProtocolSecure, mProtocolNormal;
	protected boolean mIncludeSep = false;

	public static final String DASH = "-";
	public static final String COMMA = ",";
	public static final String UNDERSCORE = "_";
	
	public static final String COMMAND_PARAM = "c";
	public static final String ZIP_PARAM = "zip";
	public static final String CLIENT_PARAM = "pg_ver";
	public static final String LANGUAGE_PARAM = "l";
	public static final String COUNTRY_PARAM = "co";
	public static final String CARRIER_PARAM = "carrier";
	public static final String DEVICEID_PARAM = "did";
	public static final String DEVICENAME_PARAM = "dn";
	public static final String PHONE_PARAM = "phn";
	public static final String ESN_PARAM = "esn";
	public static final String IMEI_PARAM = "imei";
	public static final String SERIALNUM_PARAM = "sn";
	public static final String PROPERTY_APIVER = "api_ver";
	public static final String SERVER_PARAM = "api_ver";
	public static final String AUTOUPDATE_PARAM = "autoupdate";
	public static final String OPTIMAL_PARAM = "optimal";
	public static final String REF_PARAM = "ref";
	public static final String IMF_PARAM = "imf";
	public static final String IMS_PARAM = "ims";
	public static final String NAI_PARAM = "pNAI";
	public static final String LBS_PARAM = "lbs";

	public static final String AMPERSAND = "&";
	public static final String EOC_DELIM = "</";
	public static final String EQUALS = "=";
	public static final int KEY = 0, VALUE = 1;
	
	public static final String	NODE_START = "NodeStart";
	
	protected boolean mAllowNoAccount = false;
		
	// image specific protocol strings
	public static final String JPEGFORMAT = "jpeg";
	public static final String PNGFORMAT = "png";
	
	// Image specific property names
	public static final String P1_PARAM = "p1", P2_PARAM = "p2", P3_PARAM = "p3", P4_PARAM = "p4";
	
	public static final String SUCCESS = "success", ERROR = "error", NULL = "null";
	public static final String ERRORCOLON = "error:";
	
	/**
	 * Holds one chunk read from the gzip stream together with the number of valid bytes in it,
	 * because a read may fill only part of the array.
	 */
	private class Buffer
	{
		public byte[]	buffer = null;
		public int		bytes = 0;
	}
	
	public static final String TOKEN_PAIR_DELIM = ":=";
	public static final String TOKEN_DELIM = "!@~";
	 
	/**
	 * Stays null until ProcessResponse runs; NextToken and getReadPos throw EOFException while it
	 * is null.
	 */
	protected TokenParser tParser = null;
	
	public static final String START = "start";
	
	public static ProxyServerBase InitializeRequest(ISupportProgress iProgress)
	{
		return new ProxyServerBase(iProgress);
	}

	public static SupercallProxyServer InitializeAcctMgmtRequest(ISupportProgress iProgress)
	{
		return new SupercallProxyServer(iProgress, true);
	}
	
	public static SupercallProxyServer InitializeContentRequest(ISupportProgress iProgress)
	{
		return new SupercallProxyServer(iProgress, false);
	}

	public ProxyServerBase(ISupportProgress iProgress)
	{
		super(iProgress);
	}
	
	/**
	 * By default, building the request fails with a NoAccountException if neither a
	 * phone number nor an AUID is set in the app settings.
	 * If a server request has to go out without an account, then setAllowNoAccount(true)
	 * should be set.
	 * @param bAllow - true to allow a request without a phone number or AUID. The default
	 * 			value in the class is false.
	 */
	public void setAllowNoAccount(boolean bAllow)
	{
		mAllowNoAccount = bAllow;
	}
	
	/*
	 * Extracts the error message from an "error:" response, a "status:=error" response
	 * or an error code/description token pair.
	 */
	public void HandleError(String sError) throws EOFException
	{
		String error = null;
		Diagnostics.w(TAG, "HandleError, " + sError);
		
		// A string containing "error:" yields the text after it, up to the next "</" if there is
		// one, so "error: Bad phone</r>" gives "Bad phone"; the message is set only when it
		// differs from the current response string.
		if (sError.indexOf(ERRORCOLON) >= 0)
		{
			int beg = sError.indexOf(ERRORCOLON) + ERRORCOLON.length();
			
			int ind = sError.indexOf(EOC_DELIM, beg+1);
			if (ind != -1)
				error = sError.substring(beg, ind).trim();
			else
				error = sError.substring(beg).trim();
			
			if (!getResponeString().equals(error))
				setErrorResponse(error);
		}
		else if (sError.indexOf("status:=error") >= 0)
		{
			// This branch reads from the parser rather than from sError: it skips two tokens and
			// takes the third, with its "msg:=" prefix removed, as the message.
			NextToken();
			NextToken();
			error = NextToken();
			error = error.replace("msg:=", "");
			setErrorResponse(error);
		}
		else if (sError.indexOf(ERROR) >= 0)
		{
			error = NextToken().trim();
			mResponseCode = Utils.ParseInteger(error);
			error = NextToken().trim();
			
			if (!getResponeString().equals(error))
				setErrorResponse(error);
		}
	}
	
	public void setDelimiter(String delim)
	{
		if (tParser != null)
			tParser.SetDelimiter(delim);
	}

	public int getReadPos() throws EOFException
	{
		if (tParser == null)
			throw new EOFException();

		return tParser.readPos;
	}
	
	/**
	 * Ignored when there is no parser; callers pair it with getReadPos to step back to a saved
	 * position.
	 */
	public void setReadPos(int pos)
	{
		if (tParser != null)
			tParser.readPos = pos;
	}
	
	public String NextToken() throws EOFException
	{
		if (tParser == null)
			throw new EOFException();

		return tParser.NextToken();
	}
	
	@Override
	protected void initialze_proxy()
	{
		mProtocolNormal = Configuration.getProperty("express_base_url");
		mProtocolSecure = "https://store.example";
	}
	
	@Override
	protected String ConstructURL()
	{
		StringBuilder sbPostfix = new StringBuilder();
		sbPostfix.append(getProtocol());
		sbPostfix.append(mBaseURL);
		sbPostfix.append(mBasePage);
		return sbPostfix.toString();
	}
	
	@Override
	protected String ConstructPOST()
	{
		return null;
	}

	@Override
	public boolean ProcessResponse() throws EOFException
	{
		// No response data means nothing to parse, and tParser is left as it was.
		if (data == null)
			return false;
		
	    if (mGzipEncoded)
	    {
	    	List<Buffer> buffers = new ArrayList<Buffer>();
	    	
        	int totalBytes = 0;
        	
	        GZIPInputStream gzip = null;
	        try
	        {
	            ByteArrayInputStream  bais  = new ByteArrayInputStream(data);
	            gzip  = new GZIPInputStream(bais);
	            
	            // Starts at a value other than -1 so the loop runs at least once; it stops only
	            // when read reports end of stream, and reads that return zero bytes store nothing.
	            int count = 1024*8;
	            while (count != -1)
	            {
	            	// A new array on each pass keeps the chunks already stored from being
	            	// overwritten.
	            	byte[] results = new byte[1024*8];
	            	count = gzip.read(results, 0, 1024*8);
	            	if (count > 0)
	            	{
	            		Buffer buffer = new Buffer();
	            		buffer.buffer = results;
	            		buffer.bytes = count;
	            		totalBytes += count;
	            		buffers.add(buffer);
	            	}
	            }
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        catch (Exception e)
	        {
	        	Diagnostics.e(TAG, e);
	        }
	        finally
	        {
	        	if (gzip != null)
	        	{
	        		try { gzip.close(); } catch (IOException e) { }
	        	}
	        }
	        
	        // When nothing was decompressed, data keeps its original bytes and the parser is built
	        // over them.
	        if (totalBytes > 0)
	        {
	        	// Chunks are copied in order into one array of the exact total size; reads of 8192
	        	// and 100 bytes give 8292 bytes.
	        	data = new byte[totalBytes];
	        	
	        	int bytesCopied = 0;
	        	
	        	for (int i=0; i < buffers.size(); ++i)
	        	{
	        		Buffer buffer = buffers.get(i);
	        		
	        		for (int j=0; j < buffer.bytes; ++j)
	        		{
	        			if (bytesCopied >= totalBytes)
	        				break;
	        			
	        			data[bytesCopied++] = buffer.buffer[j];
	        		}
	        		
	        		buffer.buffer = null;
	        	}
	        }
	    }
		
		// A new parser on each call starts reading from the beginning of the current data.
		tParser = new TokenParser(data);
		return true;
	}
	
	protected String getProtocol()
	{
		return (mUseSecureConnection)? mProtocolSecure : mProtocolNormal;
	}
	
	protected String ConstructCommonURLComponents(String command) throws NoAccountException
	{
		// Uses "6.0" as the API version when the caller gives none.
		return ConstructCommonURLComponents(command, "6.0");
	}
	
	protected String ConstructCommonURLComponents(String command, String api_ver) throws NoAccountException
	{
		StringBuilder s = new StringBuilder();
		// A null command leaves out the command parameter, but the authentication parameters are
		// always appended.
		if (command != null)
			addParam(s, COMMAND_PARAM, command);

		s.append(GetProxyAuthenticationString(api_ver)); 
		
		return s.toString();
	}

	protected String GetProxyAuthenticationString(String api_ver) throws NoAccountException
	{
		// The AUID from ExpressSettings stands in when no phone number is configured; with
		// mAllowNoAccount set, the phone parameter is still added even when it is empty.
		String phone = Configuration.getPhoneNumber();
		if (phone.equals(""))
			phone = ExpressSettings.getInstance().getAUID();

		if (phone.equals("") && !mAllowNoAccount)
			throw new NoAccountException();

		StringBuilder sbAuth = new StringBuilder();

		addParam(sbAuth, PHONE_PARAM, phone);
		
		addParam(sbAuth, SERIALNUM_PARAM, Configuration.getDeviceID());

		addParam(sbAuth, COUNTRY_PARAM, Configuration.getCountry());
		addParam(sbAuth, LANGUAGE_PARAM, Configuration.getLanguage());
		addParam(sbAuth, DEVICENAME_PARAM, Configuration.getOEMInfo());
		addParam(sbAuth, CARRIER_PARAM, Configuration.carrier());
		addParam(sbAuth, REF_PARAM, Configuration.refid());
		addParam(sbAuth, CLIENT_PARAM, Configuration.getVersionName());
		addParam(sbAuth, PROPERTY_APIVER, api_ver);

		return sbAuth.toString();
	}
	
	public boolean ParseLBSTranslation(String str) throws EOFException
	{
		// The current delimiter is saved and put back before each return, so callers go on with
		// their own delimiter.
		String delim = tParser.getDelimiter();
		tParser.SetDelimiter("~");
		
		final String LBS_TAG	= "<lbsTranslation>";
		final String LBS_TAG_CLOSE = "</lbsTranslation>";		
		// Input that does not start with the opening tag consumes no tokens and counts as success.
		if (str.startsWith(LBS_TAG))
		{
	        str.substring(LBS_TAG.length());
			
			// skip the translation fields preceding the closing tag
			NextToken();
			NextToken();
			NextToken();
			NextToken();
			NextToken();
			NextToken();
			
			// The seventh token must begin with the closing tag; otherwise the method returns
			// false, leaving the parser after the tokens already read.
			String text = NextToken();
			if (!text.startsWith(LBS_TAG_CLOSE))
			{
				tParser.SetDelimiter(delim);
				return false;
			}
			else
			{
				text.substring(LBS_TAG_CLOSE.length());
			}
		}
		
		tParser.SetDelimiter(delim);
		return true; 
	}
	
	@Override
	protected String TAG()
	{
		return TAG;
	}
}
