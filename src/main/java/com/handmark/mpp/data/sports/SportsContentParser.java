/*
 * Parses one SportsML document held in a byte array with a SAX reader, handing every SAX event to
 * a SportsmlHandler that reports what it builds to the supplied listener. The handler is built for
 * the sport code from getSportsCode, so a subclass can change the sport by overriding that method,
 * or the whole handler by overriding getSportsmlHandler. Every failure is caught and logged
 * through Diagnostics rather than thrown to the caller.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.data.ContentParser;
import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.SportsmlHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SportsContentParser implements ContentParser
{
	private static final String TAG = "SportsContentParser";

	/**
	 * Returns nothing and throws nothing: IO, SAX, parser-setup and any other exceptions are all
	 * logged, so the caller cannot tell from the call whether parsing finished.
	 */
	public void parse(byte [] content, ParsedContentListener listener) 
	{
		try 
		{
			ByteArrayInputStream stm = new ByteArrayInputStream(content);
			// Get a SAXParser from the SAXPArserFactory
	    	SAXParserFactory spf = SAXParserFactory.newInstance();
	    	SAXParser sp;
			sp = spf.newSAXParser();
	
			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();
			// don't resolve external entities
			try {
				// If the reader rejects either feature, the SAXException is swallowed here and
				// parsing goes on with the reader's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// reader doesn't support these features
			}
			// Create a new ContentHandler

			SportsmlHandler handler = getSportsmlHandler(listener);

			// ..., configure the ContentHandler, ...
			xr.setContentHandler(handler);
	
			// ...and parse the content
			xr.parse(new InputSource(stm ));
			stm.close();

    	} 
		catch (IOException e) 
		{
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
		catch (Exception e)
		{
			Diagnostics.e(TAG, e);
		}
	}
	
	/**
	 * The base code is 0, which matches none of the codes SportsFactory switches on; subclasses
	 * override this to pick their sport.
	 */
	protected int getSportsCode()
	{
		return 0;
	}
	
	protected SportsmlHandler getSportsmlHandler(ParsedContentListener listener)
	{
		return new SportsmlHandler(getSportsCode(), listener);
	}
}
