/*
 * Holds one stock symbol entry (ticker, company name, list order and group id) and carries it
 * between Android components as a Parcelable. An entry can be built empty, copied field by field,
 * or read from a JSON object. In the JSON case, the "Company Name" and "Symbol" keys fill the text
 * fields, the order starts at -1 and the group comes from the group currently selected in Prefs.
 * writeToParcel and the private Parcel constructor must keep the same field order: symbol, company
 * name, order, group id.
 */
package com.module.stock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.module.stock.config.Prefs;
import com.module.stock.utils.GlobalAppContext;

import org.json.JSONObject;

public class SymbolData implements Parcelable {

    public String m_symbol;
    public String m_companyname;
    public int m_order;
    public int m_groupid;

    public SymbolData(){
    }

    /**
     * Any exception, such as a missing key, is swallowed, and every field after the failing step
     * keeps its default. For example, a missing "Company Name" leaves the symbol null, the order 0
     * (not -1) and the group 0.
     */
    public SymbolData(JSONObject jsonsymbol) {
        try{
            m_companyname = jsonsymbol.getString("Company Name");
            m_symbol = jsonsymbol.getString("Symbol");
            m_order = -1;
            m_groupid = Prefs.getSelectedGroupId(GlobalAppContext.getApplicationContext());
        }catch (Exception e){

        }
    }

    /**
     * Copies the four fields one by one, so later setter calls on either object leave the other
     * unchanged.
     */
    public SymbolData(SymbolData other) {
        this.m_symbol = other.m_symbol;
        this.m_companyname = other.m_companyname;
        this.m_order = other.m_order;
        this.m_groupid = other.m_groupid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_symbol);
        dest.writeString(this.m_companyname);
        dest.writeInt(this.m_order);
        dest.writeInt(this.m_groupid);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would put values
     * into the wrong fields.
     */
    private SymbolData(Parcel in) {
        this.m_symbol = in.readString();
        this.m_companyname = in.readString();
        this.m_order = in.readInt();
        this.m_groupid = in.readInt();
    }

    public static final Creator<SymbolData> CREATOR = new Creator<SymbolData>() {
        @Override
        public SymbolData createFromParcel(Parcel source) {
            return new SymbolData(source);
        }

        @Override
        public SymbolData[] newArray(int size) {
            return new SymbolData[size];
        }
    };

    @Override
    public String toString() {
        return "[STOCKSYMBOLDATA]SYMBOL = " + m_symbol + ", COMPANY = " + m_companyname + ", ORDER = " + m_order + ", GROUPID = " + m_groupid;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public void setSymbol(String symbol) {
        m_symbol = symbol;
    }

    public String getCompanyName() {
        return m_companyname;
    }

    public void setCompanyName(String name) {
        m_companyname = name;
    }

    public int getOrder() { return m_order; }

    public void setOrder(int order) { m_order = order;  }

    public int getGroupId() { return m_groupid; }

    public void setGroupId(int groupid) { m_groupid = groupid; }
}
