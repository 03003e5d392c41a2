/*
 * Holds one index quote as strings, the way it is received, and carries it across Intents or
 * bundles as a Parcelable. CREATOR rebuilds an instance through the private Parcel constructor,
 * which reads the eleven strings in the order writeToParcel writes them. getPriceColor picks the
 * up or down colour from the sign text in value_change.
 */
package com.module.stock.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.res.ResourcesCompat;

import kr.co.galbenix.stock_cn_hk.R;

public class GFIndexQuotesData implements Parcelable {

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<GFIndexQuotesData> CREATOR = new Creator<GFIndexQuotesData>() {
        @Override
        public GFIndexQuotesData createFromParcel(Parcel source) {
            return new GFIndexQuotesData(source);
        }

        @Override
        public GFIndexQuotesData[] newArray(int size) {
            return new GFIndexQuotesData[size];
        }
    };

    public String change;                 // 전일대비
    public String last_updated_time;      // 시간정보 전체
    public String last_updated_time_short;// 시간정보(짧은 형식)
    public String last_value;             // 현재 가격
    public String last_value_dbl;
    public String min_refresh_interval_secs;
    public String name;                   // 아이템명
    public String percent_change;         // 등락률
    public String query_url;
    public String symbol;                 // code
    public String value_change;           // 등락폭

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public GFIndexQuotesData(){}

    /**
     * The read order must match writeToParcel field for field; adding a field means changing both
     * places in step.
     */
    private GFIndexQuotesData(Parcel in){

        change = in.readString();
        last_updated_time = in.readString();
        last_updated_time_short = in.readString();
        last_value = in.readString();
        last_value_dbl = in.readString();
        min_refresh_interval_secs = in.readString();
        name = in.readString();
        percent_change = in.readString();
        query_url = in.readString();
        symbol = in.readString();
        value_change = in.readString();
    }

    public String toString() {
        // Only four of the eleven fields go into the log text.
        return "[INDEX]CHANGE = " + change + ", NAME = " + name + ", SYMBOL = " + symbol + ", VALUE_CHANGE = " + value_change;
    }

    public String getchange() {
        return change;
    }

    public void setchange(String change) {
        this.change = change;
    }

    public String getlast_updated_time() {
        return last_updated_time;
    }

    public void setlast_updated_time(String last_updated_time) {
        this.last_updated_time = last_updated_time;
    }

    public String getlast_updated_time_short() {
        return last_updated_time_short;
    }

    public void setlast_updated_time_short(String last_updated_time_short) {
        this.last_updated_time_short = last_updated_time_short;
    }

    public String getlast_value() {
        return last_value;
    }

    public void setlast_value(String last_value) {
        this.last_value = last_value;
    }

    public String getlast_value_dbl() {
        return last_value_dbl;
    }

    public void setlast_value_dbl(String last_value_dbl) {
        this.last_value_dbl = last_value_dbl;
    }

    public String getmin_refresh_interval_secs() {
        return min_refresh_interval_secs;
    }

    public void setmin_refresh_interval_secs(String min_refresh_interval_secs) {
        this.min_refresh_interval_secs = min_refresh_interval_secs;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getpercent_change() {
        return percent_change;
    }

    public void setpercent_change(String percent_change) {
        this.percent_change = percent_change;
    }

    public String getquery_url() {
        return query_url;
    }

    public void setquery_url(String query_url) {
        this.query_url = query_url;
    }

    public String getsymbol() {
        return symbol;
    }

    public void setsymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getvalue_change() {
        return value_change;
    }

    public void setvalue_change(String value_change) {
        this.value_change = value_change;
    }

    public int getPriceColor(Context context) {
        // A "-" anywhere in value_change chooses bg_down. For example, "-1.25" is down, while
        // "+0.40" or "0.00" is up. value_change must be non-null before this is called.
        int id = getvalue_change().contains("-") ? R.color.bg_down : R.color.bg_up;
        return ResourcesCompat.getColor(context.getResources(), id, null);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Strings are written in the same order that the Parcel constructor reads them.
        dest.writeString(change);
        dest.writeString(last_updated_time);
        dest.writeString(last_updated_time_short);
        dest.writeString(last_value);
        dest.writeString(last_value_dbl);
        dest.writeString(min_refresh_interval_secs);
        dest.writeString(name);
        dest.writeString(percent_change);
        dest.writeString(query_url);
        dest.writeString(symbol);
        dest.writeString(value_change);

    }
}
