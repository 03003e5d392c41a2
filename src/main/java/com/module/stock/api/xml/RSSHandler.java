package com.module.stock.api.xml;

import com.module.stock.data.RSSData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for an RSS 2.0 feed: collects each item's title, link, pubDate and description.
 * Elements outside an item (the channel's own title and link) are ignored.
 */
public class RSSHandler extends DefaultHandler {
    public ArrayList<RSSData> m_items = new ArrayList<>();
    public RSSData m_item;
    public StringBuilder m_text = new StringBuilder();

    public ArrayList<RSSData> getParsedData() {
        return m_items;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        m_text.setLength(0);
        if ("item".equals(name(localName, qName))) {
            m_item = new RSSData();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        m_text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = name(localName, qName);
        if (m_item == null) {
            return;
        }

        String text = m_text.toString().trim();
        if ("item".equals(name)) {
            m_items.add(m_item);
            m_item = null;
        } else if ("title".equals(name)) {
            m_item.setTitle(text);
        } else if ("link".equals(name)) {
            m_item.setLink(text);
        } else if ("pubDate".equals(name)) {
            m_item.setPubDate(text);
        } else if ("description".equals(name)) {
            m_item.setDescription(text);
        }
    }

    /**
     * A parser that is not namespace aware reports the name in qName and leaves localName empty.
     */
    private static String name(String localName, String qName) {
        return (localName == null || localName.isEmpty()) ? qName : localName;
    }
}
