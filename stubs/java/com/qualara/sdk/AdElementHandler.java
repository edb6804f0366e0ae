// Stand-in for the Rhythm ad SDK's ad element parser (no ads served).
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class AdElementHandler extends ElementHandler
{
    Ad ad;

    AdElementHandler(ElementHandler parent)
    {
        super(parent);
    }

    @Override
    protected final Object getResult()
    {
        return ad;
    }

    @Override
    public final void startElement(String nsUri, String sName, String qName, Attributes attrs) throws SAXException
    {
        if ("ad".equals(sName))
        {
            int duration = 0;
            try
            {
                duration = (int)(1000*Double.parseDouble(attrs.getValue("duration")));
            }
            catch (Throwable t)
            {
            }
            ad = new Ad(attrs.getValue("id"), attrs.getValue("url"), attrs.getValue("title"), duration);
        }
    }
}
