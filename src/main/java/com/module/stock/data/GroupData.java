package com.module.stock.data;

/**
 * A watchlist group: its id (DB_RECORD_GROUPID) and the name shown in the drawer and the title.
 */
public class GroupData {
    public int m_id;
    public String m_groupname;

    @Override
    public String toString() {
        return "[GROUPDATA] ID = " + m_id + ", NAME = " + m_groupname;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    public String getGroupName() {
        return m_groupname;
    }

    public void setGroupName(String name) {
        m_groupname = name;
    }
}
