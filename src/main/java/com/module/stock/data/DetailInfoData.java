package com.module.stock.data;

/**
 * One row of the detail table: a label and its value.
 */
public class DetailInfoData {
    public String m_title;
    public String m_value;

    public DetailInfoData(String title, String value) {
        m_title = title;
        m_value = value;
    }
}
