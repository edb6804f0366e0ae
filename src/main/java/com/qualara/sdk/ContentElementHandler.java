/*
 * Reads the attributes of a content element into a new Content item, which the parent handler
 * collects through the content field when the element ends.
 */
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a Content item in an Ad response
 */
public final class ContentElementHandler extends ElementHandler
{
    public ContentElementHandler(ElementHandler parent)
    {
        super(parent);
    }

    Content content;

    @Override
    protected final Object getResult()
    {
        return content;
    }

    @Override
    public final void startElement(String nsUri, String sName, String qName, Attributes attrs) throws SAXException
    {
        if ("content".equals(sName))
        {
            String id, url, title, duration;
            id = attrs.getValue("id");
            url = attrs.getValue("url");
            title = attrs.getValue("title");
            duration = attrs.getValue("duration");
            // Duration arrives in seconds, possibly fractional, and is stored as whole
            // milliseconds, so "12.5" gives 12500; a missing or non-numeric value leaves 0.
            int durationI = 0;

            try
            {
                // seconds to milliseconds
                durationI = (int)(1000*Double.parseDouble(duration));
            }
            catch (Throwable t)
            {

            }

            content = new Content(id, url, title, durationI);
        }
    }
}
