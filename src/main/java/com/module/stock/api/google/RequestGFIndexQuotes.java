package com.module.stock.api.google;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.module.stock.data.GFIndexQuotesData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.listener.IGFIndexQuotesListener;

import java.util.ArrayList;

/**
 * Fetches the price updates of the index ids in params[0] with the same request as
 * RequestGFQuotes, and delivers them as index quotes. An empty result is reported as an error.
 */
public class RequestGFIndexQuotes extends AsyncTask<String, String, ArrayList<GFIndexQuotesData>> {
    public IGFIndexQuotesListener m_listener = null;
    public String m_error;

    public RequestGFIndexQuotes(IGFIndexQuotesListener iGFIndexQuotesListener) {
        m_listener = iGFIndexQuotesListener;
    }

    @Override
    public ArrayList<GFIndexQuotesData> doInBackground(String... params) {
        RequestGFQuotes quotes = new RequestGFQuotes(null);
        ArrayList<SimpleQuotesData> list = quotes.doInBackground(params);
        m_error = quotes.m_error;
        if (list == null) {
            return null;
        }

        // Both types name their fields after the same JSON keys, so Gson carries them across.
        Gson gson = new Gson();
        ArrayList<GFIndexQuotesData> data = new ArrayList<>();
        for (SimpleQuotesData quote : list) {
            data.add(gson.fromJson(gson.toJson(quote), GFIndexQuotesData.class));
        }
        return data;
    }

    @Override
    public void onPostExecute(ArrayList<GFIndexQuotesData> token) {
        if (null != m_listener) {
            if ((null == token) || (token.size() <= 0)) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
