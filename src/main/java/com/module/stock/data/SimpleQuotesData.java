/*
 * Holds one quote row: thirteen string fields plus an int order and group id. Both public
 * constructors set order to -1 and take the group id from Prefs.getSelectedGroupId; one of them
 * also copies symbol, name, exchange and mid from a SearchResultData. writeToParcel writes the
 * strings and then the two ints, and the private constructor reads them back in that order.
 * getPriceColor picks the up or down colour from whether change is exactly "NEGATIVE".
 */
package com.module.stock.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.res.ResourcesCompat;

import com.module.stock.config.Prefs;
import com.module.stock.utils.GlobalAppContext;

import kr.co.galbenix.stock_cn_hk.R;

public class SimpleQuotesData implements Parcelable {

    public static final Creator<SimpleQuotesData> CREATOR = new Creator<SimpleQuotesData>() {
        @Override
        public SimpleQuotesData createFromParcel(Parcel source) {
            return new SimpleQuotesData(source);
        }

        @Override
        public SimpleQuotesData[] newArray(int size) {
            return new SimpleQuotesData[size];
        }
    };

    public String change;                  // 전일대비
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
    public String exchange;
    public String mid;

    /**
     * Set to -1 by both public constructors and kept as -1 until setOrder is called.
     */
    public int order;
    /**
     * Fixed when the object is built, so changing the selected group later does not move existing
     * instances.
     */
    public int groupid;

    public SimpleQuotesData() {
        order = -1;
        // Reads SharedPreferences through the app-wide context on every construction.
        groupid = Prefs.getSelectedGroupId(GlobalAppContext.getApplicationContext());
    }

    /**
     * Only identity fields are copied here (t, nq, x, nf); the price fields stay null until set.
     */
    public SimpleQuotesData(SearchResultData data) {

        symbol   = data.gett();
        name     = data.getnq();
        exchange = data.getx();
        mid      = data.getnf();

        order = -1;
        groupid = Prefs.getSelectedGroupId(GlobalAppContext.getApplicationContext());
    }

    /**
     * The two ints are read last, matching their place at the end of writeToParcel.
     */
    private SimpleQuotesData(Parcel in){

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
        exchange = in.readString();
        mid = in.readString();
        order = in.readInt();
        groupid = in.readInt();
    }

    public String toString() {
        return "[QUOTESDATA]CHANGE = " + change + ", NAME = " + name + ", SYMBOL = " + symbol + ", VALUE_CHANGE = " + value_change;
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

    public String getexchange() {
        return exchange;
    }

    public void setexchange(String exchange) {
        this.exchange = exchange;
    }

    public String getmid() {
        return mid;
    }

    public void setmid(String mid) {
        this.mid = mid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getGroupId() {
        return groupid;
    }

    public void setGroupId(int groupid) {
        this.groupid = groupid;
    }

    public int getPriceColor(Context context) {
        // An exact, case-sensitive match: "NEGATIVE" gives bg_down, and any other text, such as
        // "POSITIVE" or "", gives bg_up. change must be non-null. Unlike GFIndexQuotesData, this
        // does not look at value_change.
        boolean bNegative = getchange().equals("NEGATIVE");
        int id = bNegative ? R.color.bg_down : R.color.bg_up;
        return ResourcesCompat.getColor(context.getResources(), id, null);
    }

    @Override
    public int describeContents() {
        // Nothing special is written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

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
        dest.writeString(exchange);
        dest.writeString(mid);
        // The ints follow all thirteen strings; the Parcel constructor depends on this exact
        // order.
        dest.writeInt(order);
        dest.writeInt(groupid);
    }
}
