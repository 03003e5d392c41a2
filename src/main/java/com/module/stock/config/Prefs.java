/*
 * Gives typed access to one private SharedPreferences file. Each getter supplies its own default
 * when its key was never written. Each setter opens an editor, writes one key and commits at once,
 * so a later getter sees the new value.
 */
package com.module.stock.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Prefs {

    public static final String PREF_SET_QUOTES_SERVICE        = "PREF_SET_QUOTES_SERVICE";
    public static final String PREF_SET_QUOTES_UPDATE        = "PREF_SET_QUOTES_UPDATE";
    public static final String PREF_SET_UPDATE_PERIOD        = "PREF_SET_UPDATE_PERIOD";
    public static final String PREF_SET_CHART_PERIOD         = "PREF_SET_CHART_PERIOD";
    public static final String PREF_SHOW_ACCESS_RIGHTS       = "PREF_SHOW_ACCESS_RIGHTS";
    public static final String PREF_SET_SYMBOL_INDEX         = "PREF_SET_SYMBOL_INDEX";
    public static final String PREF_SET_GROUP_ID              = "PREF_SET_GROUP_ID";
    public static final String PREF_SELECTED_GROUP_ID        = "PREF_SELECTED_GROUP_ID";
    public static final String PREF_SET_THEME                = "PREF_SET_THEME";

    /**
     * Every accessor goes through this one file name, so all keys share a single namespace.
     */
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("SYSTEM_PREFS", Context.MODE_PRIVATE);
    }

    public static int getQuotesService(Context context) {
        return get(context).getInt(PREF_SET_QUOTES_SERVICE, 0);
    }

    public static void setQuotesService(Context context, int stock_service_id) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SET_QUOTES_SERVICE, stock_service_id);
        // commit() writes on the calling thread and returns a success flag, which is not checked
        // here.
        edit.commit();
    }

    public static boolean isQuotesUpdate(Context context) {
        return get(context).getBoolean(PREF_SET_QUOTES_UPDATE, false);
    }

    public static void setQuotesUpdate(Context context, boolean on_off) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putBoolean(PREF_SET_QUOTES_UPDATE, on_off);
        edit.commit();
    }

    public static int getUpdatePeriod(Context context) {
        // Defaults to 50 until setUpdatePeriod has stored a value.
        return get(context).getInt(PREF_SET_UPDATE_PERIOD, 50);
    }

    public static void setUpdatePeriod(Context context, int period) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SET_UPDATE_PERIOD, period);
        edit.commit();
    }

    public static int getChartPeriod(Context context) {
        // Defaults to Constants.CHART_DAY (1100) until a period is stored.
        return get(context).getInt(PREF_SET_CHART_PERIOD, Constants.CHART_DAY);
    }

    public static void setChartPeriod(Context context, int period) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SET_CHART_PERIOD, period);
        edit.commit();
    }

    public static boolean isShowAccessRights(Context context) {
        return get(context).getBoolean(PREF_SHOW_ACCESS_RIGHTS, false);
    }

    public static void setShowAccessRights(Context context, boolean on_off) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putBoolean(PREF_SHOW_ACCESS_RIGHTS, on_off);
        edit.commit();
    }

    public static int getSymbolIndex(Context context) {
        return get(context).getInt(PREF_SET_SYMBOL_INDEX, 0);
    }

    public static void setSymbolIndex(Context context, int index) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SET_SYMBOL_INDEX, index);
        edit.commit();
    }

    public static int getGroupId(Context context) {
        // This key has default 1, separate from PREF_SELECTED_GROUP_ID, which defaults to 0.
        return get(context).getInt(PREF_SET_GROUP_ID, 1);
    }

    public static void setGroupId(Context context, int groupid) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SET_GROUP_ID, groupid);
        edit.commit();
    }

    public static int getSelectedGroupId(Context context) {
        // SimpleQuotesData reads this value each time a new instance is constructed.
        return get(context).getInt(PREF_SELECTED_GROUP_ID, 0);
    }

    public static void setSelectedGroupId(Context context, int groupid) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SELECTED_GROUP_ID, groupid);
        edit.commit();
    }

    public static int getTheme(Context context) {
        // The default depends on the OS level: above P (API 29 and later) it is 2, on API 28 and
        // below it is 0.
        return get(context).getInt(PREF_SET_THEME,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? 2 : 0);
    }

    public static void setTheme(Context context, int theme) {
        SharedPreferences.Editor edit = get(context).edit();
        edit.putInt(PREF_SET_THEME, theme);
        edit.commit();
    }
}
