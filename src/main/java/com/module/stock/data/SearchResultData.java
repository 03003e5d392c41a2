/*
 * Holds one search result in short string fields and carries it as a Parcelable. SimpleQuotesData
 * copies t, nq, x and nf from it when it builds a quote. The Parcel constructor and writeToParcel
 * handle the seven strings in the same order.
 */
package com.module.stock.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultData implements Parcelable
{

    public static final Creator<SearchResultData> CREATOR = new Creator<SearchResultData>() {
        @Override
        public SearchResultData createFromParcel(Parcel source) {
            return new SearchResultData(source);
        }

        @Override
        public SearchResultData[] newArray(int size) {
            return new SearchResultData[size];
        }
    };

    public String c;
    public String m;    // FINANCIAL_ID
    public String nf;

    public String nq;    // NAME
    public String s;
    public String t;    // SYMBOL
    public String x;    // MARKET

    /**
     * Leaves all seven fields null.
     */
    public SearchResultData(){}


    /**
     * The read order must mirror writeToParcel exactly, or values land in the wrong fields.
     */
    private SearchResultData(Parcel in){
        c = in.readString();
        m = in.readString();
        nf = in.readString();

        nq = in.readString();
        s = in.readString();
        t = in.readString();
        x = in.readString();

    }

    @Override
    public String toString() {
        // c, nf and s are left out of the log text.
        return "[SEARCHRESULTDATA] NAME = " + nq + ", FINANCIAL_ID = " + m + ", SYMBOL = " + t + ", MARKET = " + x;
    }

    public String getc() {
        return c;
    }

    public void setc(String c) {
        this.c = c;
    }

    public String getm() {
        return m;
    }

    public void setm(String m) {
        this.m = m;
    }

    public String getnf() {
        return nf;
    }

    public void setnf(String nf) {
        this.nf = nf;
    }

    public String getnq() {
        return nq;
    }

    public void setnq(String nq) {
        this.nq = nq;
    }

    public String gets() {
        return s;
    }

    public void sets(String s) {
        this.s = s;
    }

    public String gett() {
        return t;
    }

    public void sett(String t) {
        this.t = t;
    }

    public String getx() {
        return x;
    }

    public void setx(String x) {
        this.x = x;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Seven strings are written, in the order the Parcel constructor reads them back.
        dest.writeString(c);
        dest.writeString(m);
        dest.writeString(nf);

        dest.writeString(nq);
        dest.writeString(s);
        dest.writeString(t);
        dest.writeString(x);
    }
}
