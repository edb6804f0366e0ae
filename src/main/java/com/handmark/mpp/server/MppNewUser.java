/*
 * Registers a new account for the device with the server's newUser servlet and stores the
 * credentials it returns. ConstructPOST builds the form body from the base parameters plus device
 * identity, parent catalog, branding and phone number. Once the base class holds the response in
 * data, ProcessResponse gunzips it and SAX-parses it with the inner handler, which writes the
 * username and password into AppSettings. After a parse that throws nothing, it may start
 * background threads for a content refresh (MppRSS) and a catalog fetch (MppBrowser).
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MppNewUser extends MppServerBase
{
	// XML keys
	private static final String USER = "username";
	private static final String PW = "password";
	private static final String CLIENT = "client";
	private static final String PARENT = "parent";
	private static final String EMAIL = "email";
	private static final String UNIQUE = "unique";
	private static final String HASH = "hash";
	private static final String POPULATE = "populate";
	private static final String RECREATE = "recreate";
	private static final String CELL = "cell";

	private static final String TAG = "MppNewUser";

	/*======================================================================*\
     Constructors
  	\*======================================================================*/
    boolean	mUpdateContent = false;
    /**
     * Either this flag or Configuration.accountRecreate() adds recreate=1 to the POST; with both
     * false the parameter is absent.
     */
    boolean mRecreate = false;

    public MppNewUser(ISupportProgress iProgress, boolean bUpdateContent, boolean bRecreate) 
    {
        super(iProgress);
        SERVLET = "newUser?";

        mUpdateContent = bUpdateContent;
        mRecreate = bRecreate;
        mRetryCount = 2;
    }

    protected String TAG()
    {
    	return TAG;
    }
    
    public int getCallId() {
        return 305;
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
    	
    	// Add all params.
    	addParam( strBuilder, USER, "" );
        addParam( strBuilder, PW, "" );
        String br = Configuration.getProperty("mpp-branding");
        // The client parameter is sent only when a branding property is configured; otherwise it
        // is left out of the body entirely.
        if(br.length() > 0 )
            addParam( strBuilder, CLIENT, br );
        addParam( strBuilder, PARENT, Configuration.getParentCatalog() );
        addParam( strBuilder, EMAIL, "" );
        addParam( strBuilder, UNIQUE, Configuration.getDeviceID() );
        // The device ID goes out twice: raw as unique, and run through Utils.hashUnique as hash.
        addParam( strBuilder, HASH, Utils.hashUnique(Configuration.getDeviceID()) );
        addParam( strBuilder, POPULATE, "1" );
        addParam( strBuilder, CELL, Configuration.getPhoneNumber() );
        if( Configuration.accountRecreate() || mRecreate )
        {
            addParam( strBuilder, RECREATE, "1" );
        }
        
    	return strBuilder.toString();
    }
    
    /*======================================================================*\
     Private Methods
    \*======================================================================*/    
	private class myXmlHandler extends DefaultHandler 
	{
		
		private final static String tagUserName = "username";
	    private final static String tagPassword = "password";
	    private final static String tagDup = "dup";

	    /**
	     * Each builder is created fresh at its start tag, so a repeated element does not add to
	     * text collected earlier.
	     */
	    StringBuilder   username;
	    StringBuilder   password;
	    
	    /**
	     * These flags route characters() into the right builder; each is true only between its
	     * element's start and end tags.
	     */
	    private boolean inUserName = false;
	    private boolean inPassword = false;

	    public myXmlHandler() 
	    {
	    }

	    @Override
	    public void startElement(String uri, String name, String qName, Attributes atts)
	    {
	    	if (name.equals(tagUserName)) 
	    	{
	    		inUserName = true;
	    		username = new StringBuilder();
	    		// A dup attribute of exactly "1" on username records that the account already
	    		// existed; any other value, or no attribute, leaves the setting untouched.
	    		String value = atts.getValue(tagDup);
	    		if (value != null && value.equals("1")) {
	    			com.handmark.mpp.data.AppSettings.getInstance().setAccountExists(true);
	    		}
	    	}
	    	else if (name.equals(tagPassword)) 
	    	{
	    		password = new StringBuilder();
	    		inPassword = true;
	    	}
	    }

	    @Override
	    public void endElement(String uri, String name, String qName) throws SAXException 
	    {
	    	if (name.equals(tagUserName)) 
	    	{
	    		// The null check covers the case where no username start tag has set the builder.
	    		if( username != null )
	    			com.handmark.mpp.data.AppSettings.getInstance().setUser(username.toString());
	    		
	    		inUserName = false;
	    		Diagnostics.d(TAG, "User");
	    	}
	    	else if (name.equals(tagPassword)) 
	    	{
	    		if (password != null) 
	    			com.handmark.mpp.data.AppSettings.getInstance().setPassword(password.toString());
	    		
	    		Diagnostics.d(TAG, "End Password");
	    		inPassword = false;
	    	}
	    }

	    @Override
	    public void characters(char[] ch, int start, int length) 
	    {
	    	// SAX may deliver one element's text in several chunks, so each call appends instead
	    	// of replacing; text outside both elements is ignored.
	    	if (inUserName) 
	    	{
	    		username.append(ch, start, length);
	    	}
	    	else if (inPassword) 
	    	{
	    		password.append(ch, start, length);
	        }
	    	
	    }
	    
	}
	
	public boolean ProcessResponse() throws EOFException 
	{
		try 
		{
			ByteArrayInputStream stm = new ByteArrayInputStream(data);
			// GZIPInputStream reads the header in its constructor, so a body that is not
			// GZIP-compressed throws IOException here, which the catch below turns into isError.
			GZIPInputStream gs = new GZIPInputStream(stm);
			
            /* Get a SAXParser from the SAXPArserFactory. */
    	    SAXParserFactory spf = SAXParserFactory.newInstance();
    	    SAXParser sp = spf.newSAXParser();

    	    /* Get the XMLReader of the SAXParser we created. */
    	    XMLReader xr = sp.getXMLReader();
    	    // External entities resolve to an empty input source, so the parser never loads
    	    // anything from outside the response.
    	    xr.setEntityResolver(new EntityResolver() {
    	    	public InputSource resolveEntity(String publicId, String systemId) {
    	    		return new InputSource(new StringReader(""));
    	    	}
    	    });
    	    /* Create a new ContentHandler and apply it to the XML-Reader*/
    	    myXmlHandler handler = new myXmlHandler();
    	    xr.setContentHandler(handler);
    	    
            /* Parse the xml-data from the response. */
            xr.parse(new InputSource(gs));
            gs.close();

            // The follow-up requests run only after a parse that threw nothing, because any
            // exception jumps past them to the catch blocks.
            if(mUpdateContent)
            {
            	MppRSS ps = new MppRSS(mProgress, null, true);
        		new Thread(ps).start();
            }
            
            // With edit_favorites_usage set to always or never nothing more happens; any other
            // value clears the catalog-expired flag and fetches the catalog on a new thread.
            if(Configuration.edit_favorites_usage().equals("always") || Configuration.edit_favorites_usage().equals("never") )
            {
                ;
            }
            else
            {
                com.handmark.mpp.data.AppSettings.getInstance().setCatalogExpired(false);
                MppBrowser mb = new MppBrowser(mProgress, true);
        		new Thread(mb).start();
            }

		} 
		catch (IOException e) 
		{
			Diagnostics.e(TAG, e);
			// Every failure path sets isError, but the method still returns true, so the outcome
			// shows only in isError.
			isError = true;
		}
		catch (SAXException e) 
		{
			Diagnostics.e(TAG, e);
			isError = true;
		}
		catch (ParserConfigurationException e) 
		{
			Diagnostics.e(TAG, e);
			isError = true;
		}
		catch (Exception ex) 
		{
			Diagnostics.e(TAG, ex);
			isError = true;
		}
		
        return true;
    }	
}
