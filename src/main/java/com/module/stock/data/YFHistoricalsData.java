package com.module.stock.data;

/**
 * One point of a price history. The date is "yyyy-MM-dd HH:mm" in the exchange's own time; close
 * and volume are the server's text, and may be "null" where the server has no value.
 */
public class YFHistoricalsData {
    public String m_date;
    public String m_close;
    public String m_volume;

    public YFHistoricalsData(String date, String close, String volume) {
        m_date = date;
        m_close = close;
        m_volume = volume;
    }

    public String getDate() {
        return m_date;
    }

    public String getClose() {
        return m_close;
    }

    public String getVolume() {
        return m_volume;
    }
}
