/*
 * Sends a push-registration add or delete for a PIN to the server's pushreg servlet. The
 * constructor chooses the action, and ConstructPOST adds the auth token, password, action and PIN
 * to the base parameters. ProcessResponse parses the reply, accepting a body with or without GZIP
 * compression, but only to log the text of any message element. It stores no result, logs any
 * parse error and returns true in every case.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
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

public class MppPushRegistration extends MppServerBase
{
	/*======================================================================*\
     XML Keys
    \*======================================================================*/

	private static final String TAG = "MppPushRegistration";
	protected static final String ACTION = "action";
	protected static final String ACTION_ADD = "add";
	protected static final String ACTION_DELETE = "delete";
	protected static final String PIN = "pin";
	
	/**
	 * The action defaults to add; only a true bDelete in the constructor switches it to delete.
	 */
	private String mAction = ACTION_ADD;
	private String mPin = "";
	
    /*======================================================================*\
    Constructors
   \*======================================================================*/
    public MppPushRegistration(String pin, boolean bDelete) 
    {
        // No progress listener is passed to the base class for this request.
        super(null);
        SERVLET = "pushreg?";
        if(bDelete)
        	mAction = ACTION_DELETE;
       	mPin = pin;
    }

    protected String  TAG()
    {
    	return TAG;
    }
   /*======================================================================*\
    Public Methods
    \*======================================================================*/

    protected String ConstructPOST() 
    {
    	StringBuilder strBuilder = new StringBuilder();
    	
    	// Make sure to initialize base class settings.
    	strBuilder.append(super.ConstructPOST());
    	
    	String auth_t = com.handmark.mpp.data.AppSettings.getInstance().getAuthToken();
    	// auth_t is sent only when a token is held, while pw, action and pin are always sent.
    	if(auth_t.length() > 0)
    		addParam( strBuilder, "auth_t", auth_t );

        addParam( strBuilder, "pw", com.handmark.mpp.data.AppSettings.getInstance().getPassword() );
	    addParam( strBuilder, ACTION, mAction );
	    addParam( strBuilder, PIN, mPin );

    	return strBuilder.toString();
    }
    
    public int getCallId() {
        return 325;
    }

    protected void initialze_proxy()
    {
    	;
    }

	private class myXmlHandler extends DefaultHandler 
	{
		
		private final static String tagMessage = "message";
		/**
		 * This builder is non-null only while text should be collected: from a message start tag
		 * until the next end tag of any element.
		 */
		private StringBuilder sbToken = null;

		
	    @Override
	    public void startElement(String uri, String name, String qName, Attributes atts)
	    {
	    	if ( name.equals(tagMessage) )
	    	{
	    		sbToken = new StringBuilder();
	    	}
	    }

	    @Override
	    public void endElement(String uri, String name, String qName) throws SAXException 
	    {
	    	if ( name.equals(tagMessage) ) 
	    	{
	    		if(sbToken != null )
	    			Diagnostics.d(TAG, "message = " + sbToken.toString() );
	    	}
			// The builder is cleared after every end tag, not just message, so inside a message
			// text is collected only up to the first end tag.
			sbToken = null;
	    	
	    }

	    @Override
	    public void characters(char[] ch, int start, int length) 
	    {
			if (sbToken != null) 
			{
				sbToken.append(ch, start, length); 
			}
	    }
	}
	
	
	public boolean ProcessResponse() throws EOFException
    {
		try 
		{
			InputStream stm = null;
			// A body without the GZIP header fails in the GZIPInputStream constructor, and the raw
			// bytes are then parsed instead.
			try
			{
				stm = new GZIPInputStream(new ByteArrayInputStream(data));
			}
			catch( IOException ex )
			{
				// Not GZIP compressed, read the raw data.
				stm = new ByteArrayInputStream(data);
			}
			
            /* Get a SAXParser from the SAXPArserFactory. */
    	    SAXParserFactory spf = SAXParserFactory.newInstance();
    	    SAXParser sp = spf.newSAXParser();

    	    /* Get the XMLReader of the SAXParser we created. */
    	    XMLReader xr = sp.getXMLReader();
    	    xr.setEntityResolver(new EntityResolver() {
    	    	public InputSource resolveEntity(String publicId, String systemId) {
    	    		return new InputSource(new StringReader(""));
    	    	}
    	    });
    	    /* Create a new ContentHandler and apply it to the XML-Reader*/
    	    myXmlHandler handler = new myXmlHandler();
    	    xr.setContentHandler(handler);
    	    
            /* Parse the xml-data from the response. */
            xr.parse(new InputSource(stm));
		} 
		catch (IOException e) 
		{
			// Errors are only logged; no error flag is set and the method still returns true.
			Diagnostics.e(TAG, e);
		}
		catch (SAXException e) 
		{
			Diagnostics.e(TAG, e);
		}
		catch (ParserConfigurationException e) 
		{
			Diagnostics.e(TAG, e);
		}
		catch (Exception ex) 
		{
			Diagnostics.e(TAG, ex);
		}
		
        return true;
    }	
}
