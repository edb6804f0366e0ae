/*
 * Holds one attribution read from a SAX element, with the type taken from the element's "type"
 * attribute and the text and image URL filled in later by setters. Both stay null until they are
 * set.
 */
package com.handmark.xad;

import org.xml.sax.Attributes;

class XadAttribution 
{
    private static final String type = "type";

    private String mType;
    private String mText = null;
    private String mImageUrl = null;

    public XadAttribution(Attributes atts)
    {
    	mType = atts.getValue(type);
    }

    public String getType()
    {
        return mType;
    }
    
    public void setText(String text)
    {
    	mText = text;
    }
    
    public String getText()
    {
    	return mText;
    }
    
    public void setImageUrl(String url)
    {
    	mImageUrl = url;
    }
    
    public String getImageUrl()
    {
    	return mImageUrl;
    }
}
