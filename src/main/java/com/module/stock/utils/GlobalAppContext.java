package com.module.stock.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own (Db, the data classes).
 * StockApplication hands it in at every start, so it always refers to the running application.
 */
public class GlobalAppContext {
    public static GlobalAppContext m_instance;
    public final Context m_context;

    private GlobalAppContext(Context context) {
        m_context = context.getApplicationContext();
    }

    public static GlobalAppContext getInstance(Context context) {
        m_instance = new GlobalAppContext(context);
        return m_instance;
    }

    public static Context getApplicationContext() {
        return m_instance.m_context;
    }
}
