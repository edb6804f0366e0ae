/*
 * Sends a request to a servlet named at construction and reads the reply as gzip-compressed XML.
 * ProcessResponse unzips data and parses it with a SAX handler. The handler copies the text of a
 * message or error element into mResponse and sets isError when an error element appears. Any
 * unzip or parse failure also sets isError.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MppShare extends MppServerBase
{
	private static final String TAG = "MppShare";

	public MppShare( ISupportProgress progress, String servlet )
	{
		super( progress );
		// Sets the base class's SERVLET, which ConstructURL appends after the client path.
		SERVLET = servlet;
	}

	@Override
	protected String TAG()
	{
		return TAG;
	}
	
	@Override
	public int getCallId() 
	{
		return 310; 
	}
	
	protected void initialze_proxy()
	{
	}

    protected String ConstructPOST()
    {
    	String strReturn = "";
    	// Adds nothing to the base body, so the result equals super.ConstructPOST().
    	strReturn += super.ConstructPOST();
		
		return strReturn;
    }
    
    


    @Override
	public boolean ProcessResponse() throws EOFException 
	{
		// Always returns true, so failures show up only through isError. The body must be gzip
		// data, otherwise GZIPInputStream throws an IOException that is caught below.
		try
		{
		    ByteArrayInputStream stm = new ByteArrayInputStream( data );
		    GZIPInputStream gs = new GZIPInputStream(stm);

		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();

		    // do not resolve external entities from the server response
		    try
		    {
		    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    }
		    catch( SAXException e )
		    {
		    	// parser does not support these features; keep its defaults
		    }

		    myXmlHandler myxmlhandler = new myXmlHandler();
		    xr.setContentHandler(myxmlhandler);
		      
		    xr.parse(new InputSource(gs));
		    gs.close();
		}
		catch( IOException e )
		{
			isError = true;
			Diagnostics.e(TAG, e);
		}
		catch( SAXException e )
		{
			isError = true;
			Diagnostics.e(TAG, e);
		}
		catch( ParserConfigurationException e )
		{
			isError = true;
			Diagnostics.e(TAG, e);
		}
		
		return true;
	}

	private class myXmlHandler extends DefaultHandler 
	{
		private boolean inMessage = false;
		private boolean inError = false;
		
		private final static String tagMessage = "message";
		private final static String tagError = "error";
		
		StringBuilder message;
		StringBuilder error;

		public myXmlHandler(){}

        public void startElement(String uri, String name, String qName, Attributes atts) 
        {
 
        	// Matches the name argument, not qName. A message or error start tag opens a fresh
        	// builder and turns on text collection for it.
        	if( name.equals(tagMessage) == true )
        	{
        		inMessage = true;
        		message = new StringBuilder();
        	}
        	else if ( name.equals( tagError ) == true )
        	{
        		inError = true;
        		isError = true;
        		error = new StringBuilder();
        	}
        }

        public void endElement(String uri, String name, String qName) throws SAXException 
        {
        	// When both elements occur, whichever closes last sets mResponse.
        	if( name.equals( tagMessage ) == true )
        	{
        		if( message != null )
        			mResponse = message.toString();
        	}
        	
        	if( name.equals( tagError ) == true )
        	{
        		if( error != null )
        		{
        			mResponse = error.toString();
    				Diagnostics.d(TAG, error.toString() );
        		}
        	}
        }

        /**
         * Text goes to every builder whose flag is set; a parser may deliver one element's text in
         * several calls, so it is appended, not assigned.
         */
        public void characters(char ch[], int start, int length) 
        {
        	if( inMessage )
        	{
        		message.append( ch, start, length);
        	}
        	
        	if( inError )
        	{
        		error.append( ch, start, length);
        	}
        }
	}    
}
