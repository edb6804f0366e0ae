/*
 * Builds a Playlist from an ad response as SAX events arrive. The adresponse element creates the
 * playlist and picks its session URL. Each ad or content element goes to its own child handler,
 * and that handler's finished item is appended when the matching end tag is seen. The adresponse
 * element is expected to open before any content element ends, since that end adds straight to the
 * playlist.
 */
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an ad response into a {@link Playlist}
 */
public final class AdResponseParser extends ElementHandler
{
    private Playlist response;
    private final AdElementHandler adHandler = new AdElementHandler(this);
    private final ContentElementHandler contentHandler = new ContentElementHandler(this);

    @Override
    protected final Object getResult() { return response; }

    @Override
    public final void startElement(String nsUri, String sName, String qName, Attributes attrs) throws SAXException
    {
        if ("adresponse".equals(sName))
        {
            response = new Playlist(attrs.getValue("requestId"));

            // A session-url attribute marks the playlist as not direct; without it the plain url
            // attribute is used and the playlist is direct. For example, only url="x" gives
            // direct=true and sessionUrl="x".
            String sessionUrl = attrs.getValue("session-url");
            if (sessionUrl != null)
            {
                response.direct = false;
            }
            else
            {
                response.direct = true;
                sessionUrl = attrs.getValue("url");
            }
            if (sessionUrl != null) response.sessionUrl = sessionUrl;
        }
        else if("ad".equals(sName))
        {
            adHandler.start(reader, nsUri, sName, qName, attrs);
        }
        else if("content".equals(sName))
        {
            contentHandler.start(reader, nsUri, sName, qName, attrs);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String name) throws SAXException
    {
        if ("ad".equals(localName))
        {
            if (response != null)
                response.add(adHandler.ad);
        }
        else if ("content".equals(localName))
            response.add(contentHandler.content);
    }
}
