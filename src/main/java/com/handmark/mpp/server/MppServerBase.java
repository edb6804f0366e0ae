/*
 * Builds and sends one HTTP request per run to the app's server, then hands the downloaded bytes
 * to a subclass. run retries Process. Process calls onStart, builds the URL with ConstructURL and
 * the form body with ConstructPOST, and sends them through doRequest. It then calls
 * ProcessResponse when bytes arrived, and onFinished whether or not the attempt failed. doRequest
 * leaves the body in data and the status in mResponseCode, and subclasses report their outcome
 * through mResponse and isError. Static counters shared by every instance record size and timing
 * per request when diagnostics are on.
 */
package com.handmark.mpp.server;

import android.content.Context;
import android.os.Build;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class MppServerBase implements Runnable
{   
	/**
	 * These values match the environment numbers tested in getServerEndpoint and
	 * getSecureServerEndpoint: 1 selects the QA host, 2 the SIT host, and anything else keeps the
	 * configured one.
	 */
	public static final int ENV_PROD = 0;
	public static final int ENV_QA = 1;
	public static final int ENV_SIT = 2;
	
	private static final String qa_baseurl = "http://qa.example:80";
	private static final String sit_baseurl = "http://sit.example:80";

	
	/**
	 * These two, CLIENT and BRANDING are Configuration keys; the remaining names are query or form
	 * parameter names written by addParam.
	 */
	protected static final String SERVER = "mpp-baseurl";
	protected static final String SERVER_SECURE = "mpp-baseurlSecure";

		protected static final String CLIENT = "mpp-client";
		protected static final String BRANDING = "mpp-branding";
		protected static final String DEVICE = "device";
		protected static final String LOCALE = "l";
		protected static final String VER = "v";
		protected static final String PW = "pw";
		protected static final String TABLET = "tablet";
		protected static final String PV = "pv";
		protected static final String USER = "user";
		protected static final String FORMAT = "fmt";
		protected static final String PHN = "phn";
		protected static final String PL = "pl";
		protected static final String DIST = "dist";
		protected static final String USERAGENT = "ua";
		protected static final String WL = "wl";
		protected static final String EPW = "epw";
		protected static final String GW = "gw";
		protected static final String LINK = "link";
		protected static final String AUTH_T = "auth_t";
		protected static final String BR = "br";

	protected static final String UTF8 = "UTF8";

		protected static final String ANDROID = "and";
		protected static final String QUESTION_MARK = "?";
		protected static final String EQUALS = "=";
		protected static final String AMP = "&amp";
		protected static final String AND = "&";
		protected static final String SLASH = "/";

	private static final String POST = "POST";
	private static final String GET = "GET";

	
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String GZIP = "gzip";
	private static final String CONTENT_TYPE = "Content-Type";
	
	private static final String KB_LABEL = " kb";
	
	/**
	 * Both default to 60 seconds, and setConnectTimeout and setReadTimeout override them per
	 * instance. A read timeout raises SocketTimeoutException, which Process turns into the one
	 * status that run retries.
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 60000;
	private static final int HTTP_READ_TIMEOUT = 60000;
	
	/**
	 * Shared by all instances; doRequest updates them only when diagnostics level 6 is enabled,
	 * and clearSessionUsage resets both.
	 */
	protected static long totalSessionBytes = 0;
	protected static ArrayList<String> requestList = new ArrayList<String>();
	
	
	protected ISupportProgress mProgress = null;
	protected int mReadTimeOut = HTTP_READ_TIMEOUT;
	protected int mConnectTimeOut = HTTP_CONNECT_TIMEOUT;
	/**
	 * Number of extra attempts run makes after a timeout; 0 means a single attempt.
	 */
	protected int mRetryCount = 0;
	
	
	public boolean mUseSecureConnection = false;
	protected int mResponseCode = 0;
	protected int mTotalBytes = 0;
	
	
	/**
	 * With the progress constructors these stay at their defaults: run sends a POST, gzip is
	 * requested and the client path is appended to the URL.
	 */
	protected boolean mDo_post = true;
	protected boolean mAppendClient = true;
	protected boolean mGzipEncoded = true;

	/**
	 * When non-empty, ConstructURL and ConstructPOST return these unchanged instead of rebuilding.
	 * doRequest overwrites them with what it sent, so a retry resends the same URL and body.
	 */
	protected String mUrl = null;
	protected String mPostParams = null;
	protected String mContentType = "application/x-www-form-urlencoded;charset=utf-8";
	
	/**
	 * One read chunk: the array and how many of its bytes the read filled.
	 */
	private class Buffer
	{
		public byte[] buffer = null;
		public int bytes = 0;
		public Buffer() {}
	}
	
	/**
	 * Neither progress constructor sets mUrl or mPostParams, so both are built on the first
	 * Process.
	 */
	public MppServerBase()
	{
		initialze_proxy();
	}
	
	public MppServerBase(ISupportProgress progress )
	{
		initialze_proxy();
		mProgress = progress;
	}

	protected boolean isError;
	protected String mResponse = null;
	protected String SERVLET = "";
	
	/**
	 * Fixed-URL form: a non-empty post string makes the request a POST with that body, otherwise a
	 * GET. It does not call initialze_proxy or set a progress listener.
	 */
	public MppServerBase( String url, String post )
	{
		mUrl = url;
		
		if( post != null && post.length() > 0 )
		{
			mPostParams = post;
			mDo_post = true;
		}
		else
			mDo_post = false;
	}
	
	/**
	 * Appends &name=value with the value URL-encoded as UTF-8, so even the first pair of a URL or
	 * body starts with an ampersand. If encoding fails, the name and equals sign are left without
	 * a value.
	 */
	public void addParam(StringBuilder sb, String param, String Value) 
	{
		sb.append( AND );
		sb.append( param ); 
		sb.append( EQUALS );
		try 
		{
			sb.append( URLEncoder.encode( Value, UTF8 ) );
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}		
	}

	public void addFirstParam(StringBuilder sb, String param, String Value) 
	{
		sb.append( param ); 
		sb.append( EQUALS );
		try 
		{
			sb.append( URLEncoder.encode( Value, UTF8 ) );
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}				
	}
	
	public void disableGzipEncoding()
	{
		mGzipEncoded = false;
	}
	
	public void setProgress( ISupportProgress progress )
	{
		mProgress = progress;
	}
	
	
	public boolean isResponeError()
	{
		return isError;
	}
	
	/**
	 * Get a Read only response messages
	 * @return
	 */
	public String getResponeString()
	{
		return mResponse != null ? mResponse : "";
	}
	
	/**
	 * Subclass must call this method to set the response message
	 * @param s
	 */
	public void setResponeString( StringBuilder s )
	{
		// A null builder leaves the previous response in place.
		if( s != null )
			mResponse = s.toString();
	}

	/**
	 * Flags the error even when s is null, in which case the earlier response text is kept.
	 */
	public void setErrorResponse( StringBuilder s )
	{
		if( s != null )
			mResponse = s.toString();
		isError = true;
	}
	
	public void setErrorResponse( String s )
	{
		mResponse = s;
		isError = true;
	}

	
	public void setRetryCount( int count )
	{
		mRetryCount = count;
	}
		
	public void setConnectTimeout( int millseconds )
	{
		mConnectTimeOut = millseconds;
	}
	
	public void setReadTimeout( int millseconds )
	{
		mReadTimeOut = millseconds;
	}
	
	
	public int getResponseCode()
	{
		return mResponseCode;
	}
	
	public static void clearSessionUsage() 
	{
		totalSessionBytes = 0;
		requestList.clear();
    }
	
	/**
	 * Returns CSV text: a header row, then one row per request recorded by doRequest, with columns
	 * time, size, duration and servlet or URL.
	 */
	public static String getSessionUsageDetailed()
	{
		String s = "";
		
		if( requestList == null || requestList.size() == 0 )
			s =  "No Usage";
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Request time").append(",");
			sb.append("Response size").append(",");
			sb.append("Request duration").append(",");
			sb.append("Request type").append('\n');
			
			for(String responseDetails : requestList)
				sb.append(responseDetails).append('\n');

			s =  sb.toString();
		}
		
		return s;
	}
	
	public static String getSessionUsage()
	{
		// Whole kilobytes by integer division; for example, 1500 bytes gives "1 kb".
		return (totalSessionBytes / 1024) + KB_LABEL;
	}
	
	/**
	 * Return the actual number of bytes downloaded
	 * @return
	 */
	public int getTotalBytes()
	{
		return mTotalBytes;
	}
	

	protected void initialze_proxy()
	{
	}
	
	/**
	 * Builds the URL and body and stores them in mUrl and mPostParams, so later ConstructURL and
	 * ConstructPOST calls return these cached values.
	 */
	public String key()
	{
		mUrl = ConstructURL();
		mPostParams = ConstructPOST();
		return new StringBuilder( mUrl ).append( mPostParams).toString();
	}
	
	/**
	 * Derived from key(), which also fills mUrl and mPostParams as a side effect.
	 */
	public int hashCode()
	{
		return key().hashCode();
	}
	
	/**
	 * Compares the stored mUrl and mPostParams as they stand, treating two nulls as equal; unlike
	 * hashCode, it does not rebuild them first.
	 */
	public boolean equals(Object obj) 
    {
		boolean bReturn = false;
		
    	if( obj instanceof MppServerBase )
    	{
    		boolean bUrlSame = false;
    		boolean bPostSame = false;
    		
    		MppServerBase b = (MppServerBase)obj;
    		if( b.mUrl != null && mUrl != null )
    		{
    			bUrlSame = b.mUrl.equals(mUrl) ? true:false;
    		}
    		else if( b.mUrl == mUrl )
    			bUrlSame = true;
    		else
    			bUrlSame = false;
    
    		
    		if( b.mPostParams != null && mPostParams != null )
    		{
    			bPostSame = b.mPostParams.equals(mPostParams) ? true:false;
    		}
    		else if( b.mPostParams == mPostParams )
    			bPostSame = true;
    		else
    			bPostSame = false;
    		
    		bReturn = bUrlSame && bPostSame;
    	}
    	
        return bReturn;        
    }    
	
    public void run()
	{
    	try
    	{
			// With mRetryCount 2, loop starts at 3: timeouts at loop 3 and loop 2 are retried, and
			// a timeout at loop 1 goes to ProcessFailure, so there are at most three attempts.
			int loop = mRetryCount+1;
			while( loop > 0 )
			{
				// Process returns true for any attempt that raised no exception, including a
				// non-200 status, so such responses are neither retried nor passed to
				// ProcessFailure.
				if( Process( mDo_post ) == true )
					break;
				
				// Only a socket timeout, which Process maps to HTTP_CLIENT_TIMEOUT, is retried.
				// Any other failure, or a timeout on the last attempt, calls ProcessFailure once
				// and stops.
				if( mResponseCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT || loop == 1 )
				{	
					ProcessFailure();
					break;
				}
				
				loop--;
				Diagnostics.i(TAG(), "Trying request again...");
			}
    	}catch( EOFException eof )
    	{
    		Diagnostics.e(TAG(), eof);
    	}
	}
	
    
    public int getCallId()
    {
    	return 0;
    }

    /*
     * Subclass can over load this method to do their own response parsing
     */
    public boolean ProcessResponse()throws EOFException
    {
    	return false;
    }
    
    
    /**
     * Subclass can over load to handle a failed request
     */
    public void ProcessFailure()
    {
    	
    }
 
    public static String getSecureServerEndpoint()
    {
	    // Configured secure endpoint. With diagnostics enabled, environment 1 or 2 replaces it
	    // with the fixed test host, its scheme changed from http: to https:.
	    String server = Configuration.getProperty(MppServerBase.SERVER_SECURE);	
		if (Diagnostics.getInstance().isEnabled()) {
			int environment = AppSettings.getInstance().getDiagnosticsEnvironment();
			switch (environment) {
 			case 1: 
 				server = qa_baseurl.replace("http:", "https:");
 				break;
 			case 2:
 				server = sit_baseurl.replace("http:", "https:");
 			default:
 				break;
 			}
		}
		return server;
    }

    public static String getServerEndpoint()
    {
	    // Same choice as getSecureServerEndpoint, but with the plain http hosts.
	    String server = Configuration.getProperty(MppServerBase.SERVER);	
 		if (Diagnostics.getInstance().isEnabled()) {
 			int environment = AppSettings.getInstance().getDiagnosticsEnvironment();
 			switch (environment) {
 			case 1: 
 				server = qa_baseurl;
 				break;
 			case 2:
 				server = sit_baseurl;
 			default:
 				break;
 			}
 		}
 		return server;
    }

    protected String ConstructURL()
	{
    	// A URL given to the constructor or cached by key or doRequest wins; otherwise the address
    	// is built from configuration.
    	if( mUrl != null && mUrl.length() > 0 )
    		return mUrl;
    	
    	StringBuilder strBuilder = new StringBuilder();  

		if (mUseSecureConnection)
			strBuilder.append(getSecureServerEndpoint());
		else
			strBuilder.append(getServerEndpoint());
		
		if(mAppendClient)
		{
			if( strBuilder.toString().endsWith(SLASH) == false )
				strBuilder.append(SLASH);
			strBuilder.append(Configuration.getProperty(CLIENT));
		}

		// The platform value is "and", or "and_" plus the carrier when carrier detection is on.
		StringBuilder platform = new StringBuilder();
		
		platform.append(ANDROID); //android
		if( Configuration.carrier_detect())
		{
			platform.append( "_" ); //andoid_verizon
			platform.append( AppSettings.getInstance().getCarrier() );
		}

		if( strBuilder.toString().endsWith(SLASH) == false )
			strBuilder.append(SLASH);
		strBuilder.append(SERVLET);

		addParam(strBuilder, DEVICE, Build.MODEL);
		addParam(strBuilder, VER, Configuration.getMppVersion());
		
		String s = Configuration.getProperty(BRANDING);
		// The branding parameter is sent only when the configured value is non-empty.
		if( s.length() > 0 )
			addParam(strBuilder, BR, s);
		
		if (Configuration.isTabletLayout())
			addParam(strBuilder, TABLET, "1");
		
		addParam(strBuilder, PL, platform.toString());
		addParam(strBuilder, USER, AppSettings.getInstance().getUser() );
		addParam(strBuilder, DIST, AppSettings.getInstance().getDistribution() );
		addParam(strBuilder, PHN, Configuration.getPhoneNumber() );
		
		return strBuilder.toString();
	}
    
    
    protected String ConstructPOST()
    {
    	// Same caching rule as ConstructURL; a built body starts with an ampersand because it is
    	// made only with addParam.
    	if( mPostParams != null && mPostParams.length() > 0 )
    		return mPostParams;			
    	
    	StringBuilder strBuilder = new StringBuilder();
    	addParam(strBuilder, PV, Configuration.getPlatformVersion());
		addParam(strBuilder, LOCALE, Configuration.getEdition());

		// The wl parameter is added only when a registration subscribe URL is configured.
		if( Configuration.userRegistrationSubscribeURL().length() > 0 )
			addParam(strBuilder, WL, AppSettings.getInstance().getAuthWL());
	   	
		return strBuilder.toString();
    }
    
    
    
	/**
	 * @return true if things worked as expected 
	 */
	public boolean Process(boolean do_Post) throws EOFException
	{
		// Stays true unless an exception is caught; the result of ProcessResponse is not used.
		boolean bReturn = true;
		
		try
		{
			onStart();
			
			String strURL;
			String strPOST;
			
			strURL = ConstructURL();			
			strPOST = ConstructPOST();

			mTotalBytes = doRequest( strURL, do_Post, strPOST );
			Diagnostics.d(TAG(), "bytes returned=" + mTotalBytes);
			
			// With no body (status other than 200, empty reply or empty URL), ProcessResponse is
			// skipped and data keeps its previous contents.
			if( mTotalBytes > 0 )
				ProcessResponse();
		}
		catch( SocketTimeoutException e)
		{
			// run retries only on this code.
			mResponseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			Diagnostics.w(TAG(), "mResponseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT");
			bReturn = false;
			isError = true;
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			
			mResponseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
			Diagnostics.w(TAG(), "mResponseCode = HttpURLConnection.HTTP_INTERNAL_ERROR");
			bReturn = false;
			isError = true;
		}
		catch( IOException e)
		{
			// Besides the status, replaces mResponse with the localized network-unavailable text
			// when an application context exists.
			mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE;
			Diagnostics.w(TAG(), "mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE");
			Diagnostics.w(TAG(), e);
			Context ctx = Configuration.getApplicationContext();
			if (ctx != null)
				mResponse = ctx.getString(R.string.networkunavailable);
			bReturn = false;
			isError = true;
		}
		catch (OutOfMemoryError e)
		{
			// This catch and the next leave mResponseCode at whatever value it last held, possibly
			// one from an earlier attempt.
			Diagnostics.e(TAG(), e);
			bReturn = false;
			isError = true;
		}
		catch (Exception e)
        {
			Diagnostics.e(TAG(), e);
			bReturn = false;
			isError = true;
        }
			
		// Runs after success and after every caught failure, reporting the final status code.
		onFinished(mResponseCode);
		
		return bReturn;
	}
	
	protected abstract String TAG();
		
	
	public byte[]	data;//message buffer
	
	/**
	 * Sends one request and returns the body length in bytes, storing the body in data only for
	 * status 200 with a non-empty body; other statuses return 0 without throwing.
	 */
	public int doRequest(String strURL, boolean do_Post, String strPOST) 
	throws MalformedURLException, IOException
	{
		int count = 0;
		
        mUrl = strURL;
		
		if (mUrl.length() == 0)
			return 0;
		
		// A null body forces a GET and stores an empty mPostParams.
		if( strPOST != null )
		{
			mPostParams = strPOST;
		}
		else
		{
			mPostParams = "";
			do_Post = false;
		}
		
		// post parameters may carry passwords, so only the URL is logged
		if( Diagnostics.getInstance().isEnabled(4) )
			Diagnostics.d(TAG(), mUrl );
		
		long start = System.currentTimeMillis();
		long duration = 0;

		URL url; 
		// For a GET, the parameter string, which begins with an ampersand, is appended to the URL
		// as it stands.
		if (!do_Post && strPOST != null)
			url = new URL(strURL + strPOST);
		else
			url = new URL(strURL);
		URLConnection urlConnection = url.openConnection();
		try
		{
			HttpURLConnection httpConnection = (HttpURLConnection)(urlConnection);
			httpConnection.setConnectTimeout(mConnectTimeOut);
			httpConnection.setReadTimeout(mReadTimeOut);
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(do_Post);
			httpConnection.setUseCaches(false); 

			if( do_Post && strPOST != null )
				httpConnection.setRequestMethod(POST);
			else
				httpConnection.setRequestMethod(GET);
			
			// The form content type is sent for GET as well as POST.
			httpConnection.setRequestProperty(CONTENT_TYPE, mContentType);	
		
			if( mGzipEncoded == true )
				httpConnection.setRequestProperty(ACCEPT_ENCODING, GZIP);
				
			if( do_Post && strPOST != null )
			{	
				// getBytes uses the platform default charset; addParam has already URL-encoded the
				// values.
				httpConnection.getOutputStream().write(strPOST.getBytes());
			}
			
			// Completes the exchange; a timeout here or while reading throws
			// SocketTimeoutException out to Process.
			mResponseCode = httpConnection.getResponseCode();
			
			if (mResponseCode == HttpURLConnection.HTTP_OK)
			{
				BufferedInputStream input = null;
				int buffer_size = 8192;
				List<Buffer> buffers;

				try
				{

					input = new BufferedInputStream(httpConnection.getInputStream(), buffer_size);

					buffers = new ArrayList<Buffer>();

					// Each read gets a new 8192-byte array and may fill only part of it; chunks
					// are kept with their byte counts until read returns -1.
					int loop = buffer_size;
					while (loop != -1)
					{
						byte[] out = new byte[buffer_size];
						loop = input.read(out, 0, buffer_size);
						if (loop > 0)
						{
							Buffer buffer = new Buffer();
							buffer.buffer = out;
							buffer.bytes = loop;
							count += loop;
							buffers.add(buffer);
						}
					}
				}
				finally
				{
					if (input != null)
						input.close();
					httpConnection.disconnect();
				}

				duration = System.currentTimeMillis() - start;
				// Copies the chunks into one array of exact size; for example, reads of 8192, 8192
				// and 3616 bytes give count 20000 and data of length 20000.
				if( count > 0 )
				{
					data = new byte[count];
					int index = 0;
					for( int ib=0; ib<buffers.size(); ib++)
					{
						Buffer buffer = buffers.get(ib);
						for(int i=0; i<buffer.bytes; i++ )
						{
							if (index < count)
							{
								data[index++] = buffer.buffer[i];
							}
						}
						buffer.buffer = null;
					}
				}
			}
		}
		catch (Throwable t)
		{
			throw t;
		}
		finally
		{
			if (urlConnection instanceof HttpURLConnection)
				((HttpURLConnection)urlConnection).disconnect();
		}

		// The usage row is CSV, and duration stays 0 for non-200 responses.
		if( Diagnostics.getInstance().isEnabled(6) )
		{
			totalSessionBytes += count;
			StringBuilder sb = new StringBuilder();
			sb.append(System.currentTimeMillis()).append(",");
			sb.append(count).append(",");
			sb.append(duration).append(",");

			if (SERVLET == null || SERVLET.length() == 0)
				sb.append(strURL);
			else
				sb.append(SERVLET);
			requestList.add(sb.toString());
		}
		
		return count;
	}
	
	
	/**
	 * Resets per-attempt state before each attempt. Exceptions from the listener are printed and
	 * swallowed so they cannot abort the request; onFinished does the same.
	 */
	protected void onStart()
	{
		try
		{
			mTotalBytes = 0;
			isError = false;
			
			if( mProgress != null )
				mProgress.onStartProgress( this );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	protected void onFinished( int completionCode )
	{
		try
		{
			if( mProgress != null )
				mProgress.onFinishedProgress( this, completionCode );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
