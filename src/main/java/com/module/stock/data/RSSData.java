package com.module.stock.data;

/**
 * One news item of an RSS feed. The getters never return null, so the views can read lengths.
 */
public class RSSData {
    public String m_title = "";
    public String m_link = "";
    public String m_pubdate = "";
    public String m_description = "";

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title != null ? title : "";
    }

    public String getLink() {
        return m_link;
    }

    public void setLink(String link) {
        m_link = link != null ? link : "";
    }

    public String getPubDate() {
        return m_pubdate;
    }

    public void setPubDate(String pubdate) {
        m_pubdate = pubdate != null ? pubdate : "";
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description != null ? description : "";
    }
}
