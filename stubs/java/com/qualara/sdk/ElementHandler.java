// Stand-in for the Rhythm ad SDK's SAX handler base: start() hands the reader to this handler until its element ends, then back.
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ElementHandler extends DefaultHandler
{
    protected XMLReader reader;

    protected ElementHandler() { }

    protected ElementHandler(ElementHandler parent) { }

    protected abstract Object getResult();

    final void start(final XMLReader reader, String nsUri, String sName, String qName, Attributes attrs) throws SAXException
    {
        this.reader = reader;
        final ContentHandler previous = reader.getContentHandler();
        reader.setContentHandler(new DefaultHandler()
        {
            private int depth = 1;

            @Override
            public void startElement(String u, String l, String q, Attributes a) throws SAXException
            {
                depth++;
                ElementHandler.this.startElement(u, l, q, a);
            }

            @Override
            public void endElement(String u, String l, String q) throws SAXException
            {
                ElementHandler.this.endElement(u, l, q);
                if (--depth == 0)
                {
                    reader.setContentHandler(previous);
                    previous.endElement(u, l, q);
                }
            }
        });
        startElement(nsUri, sName, qName, attrs);
    }
}
