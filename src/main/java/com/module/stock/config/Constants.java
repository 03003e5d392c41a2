/*
 * Holds app-wide constants: chart period codes, database and folder names, permission request
 * codes with the permissions they ask for, storage roots, JSON key names, Intent extra keys and a
 * notification id.
 */
package com.module.stock.config;

import android.Manifest;
import android.os.Environment;

public class Constants {

    public static final String DEBUGTAG = "STOCK_CNHK";

    /**
     * Chart period codes run consecutively from 1100; Prefs stores one of them and defaults to
     * CHART_DAY.
     */
    public static final int CHART_DAY = 1100;
    public static final int CHART_DAY5 = 1101;

    public static final int CHART_MONTH = 1102;
    public static final int CHART_MONTH3 = 1103;
    public static final int CHART_MONTH6 = 1104;

    public static final int CHART_YEAR = 1105;
    public static final int CHART_YEAR5 = 1106;

    public static final String DB_NAME = "stock_cn_hk.db";

    public static final String PACKAGENAME_COMMODITY = "kr.co.galbenix.commodity";
    public static final String FOLDER_NAME = "/StockCNHK";

    /**
     * The two request codes are distinct so each permission result can be matched to its own
     * request.
     */
    public static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE  = 405;
    public static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE   = 406;
    /**
     * Both paths are resolved once, when this class is first loaded.
     */
    public static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String INTERNAL_PATH = Environment.getDataDirectory().getAbsolutePath();
    public static final String[] DB_EXTENSION = {"db"};

    /**
     * Key names looked up in autocomplete JSON; lookups match exactly, including the space in
     * "Company Name".
     */
    public static final String JSON_AUTOCOMLETE_SYMBOL       = "Symbol";
    public static final String JSON_AUTOCOMLETE_COMPANYNAME  = "Company Name";

    // privacy policy
    public static final String PRIVACY_POLICY_URL = "https://stock-app.example/privacy_policy.html";

    // intent bundle
    public static final String KEYS_INTENT_BUNDLE      = "KEY_INTENT_BUNDLE";
    /**
     * Intent extra keys; the sender and the receiver must use the same constant.
     */
    public static final String KEYS_INTENT_FINISH      = "KEYS_INTENT_FINISH";
    public static final String KEYS_INTENT_NEWS_TITLE  = "KEYS_INTENT_NEWS_TITLE";
    public static final String KEYS_INTENT_NEWS_URL    = "KEYS_INTENT_NEWS_URL";
    public static final String KEYS_INTENT_STOCK_ITEM  = "KEYS_INTENT_STOCK_ITEM";
    public static final String KEYS_INTENT_STOCK_SYMBOL= "KEYS_INTENT_STOCK_SYMBOL";

    // notification
    public static final int DEFAULT_NOTIFICATION_ONGOING_ID = 3521;

    // permissions
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
