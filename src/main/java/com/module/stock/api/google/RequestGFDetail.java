/*
 * Fetches one quote's detail record over HTTP and hands it to a listener as a DetailQuotesData.
 * doInBackground runs on an AsyncTask worker thread: it builds the URL from params[0], reads the
 * whole body, and copies each known JSON key into the matching setter. onPostExecute then runs on
 * the UI thread and sends the result to onNext, or to onError when doInBackground returned null.
 * m_error is the only state the two phases share, and it is written only on the failure path
 * before it is read.
 */
package com.module.stock.api.google;

import android.os.AsyncTask;

import com.module.stock.data.DetailQuotesData;
import com.module.stock.listener.IGFDetailListener;
import com.module.stock.utils.Common;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestGFDetail extends AsyncTask<String, String, DetailQuotesData> {
    /**
     * May stay null, in which case onPostExecute drops the result without calling anything.
     */
    public IGFDetailListener m_listener = null;
    /**
     * Holds the caught exception's message so the UI-thread callback can pass it to onError; it
     * stays null on success.
     */
    public String m_error;

    public RequestGFDetail(IGFDetailListener iGFGDetailListener) {
        m_listener = iGFGDetailListener;
    }

    @Override
    public DetailQuotesData doInBackground(String... params) {
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Level NONE stops the interceptor from logging the request or body, so it adds no
            // output.
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            // params[0] is appended to the query exactly as given, so the caller must pass text
            // that is already usable in a URL; the full address is then passed through
            // Common.getApiUrl.
            Request request = new Request.Builder().addHeader("content-type", "application/json; charset=utf-8")
                    .url(Common.getApiUrl("https://finance.google.com/finance?output=json&q=" + params[0])).build();

            Response response = client.newCall(request).execute();
            String rsp = response.body().string();
            Common.LOGD(rsp);

            // Any failure here or above, such as a network error, a body that is not JSON or a
            // value of the wrong type, falls to the catch below and yields null rather than a
            // partial item.
            JSONObject obj = new JSONObject(rsp);
            DetailQuotesData item = new DetailQuotesData();
            // Each key is copied only when it is present, so an absent key leaves the matching
            // field at its default; "dy" goes to setDelay and "ldiv" goes to setDiv.
            if (obj.has("t")) {
                item.setT(obj.getString("t"));
            }
            if (obj.has("e")) {
                item.setE(obj.getString("e"));
            }
            if (obj.has("name")) {
                item.setName(obj.getString("name"));
            }
            if (obj.has("c")) {
                item.setC(obj.getString("c"));
            }
            if (obj.has("l")) {
                item.setL(obj.getString("l"));
            }
            if (obj.has("cp")) {
                item.setCp(obj.getString("cp"));
            }
            if (obj.has("ccol")) {
                item.setCcol(obj.getString("ccol"));
            }
            if (obj.has("op")) {
                item.setOp(obj.getString("op"));
            }
            if (obj.has("hi")) {
                item.setHi(obj.getString("hi"));
            }
            if (obj.has("lo")) {
                item.setLo(obj.getString("lo"));
            }
            if (obj.has("vo")) {
                item.setVo(obj.getString("vo"));
            }
            if (obj.has("hi52")) {
                item.setHi52(obj.getString("hi52"));
            }
            if (obj.has("lo52")) {
                item.setLo52(obj.getString("lo52"));
            }
            if (obj.has("mc")) {
                item.setMc(obj.getString("mc"));
            }
            if (obj.has("pe")) {
                item.setPe(obj.getString("pe"));
            }
            if (obj.has("eps")) {
                item.setEps(obj.getString("eps"));
            }
            if (obj.has("dy")) {
                item.setDelay(obj.getString("dy"));
            }
            if (obj.has("ldiv")) {
                item.setDiv(obj.getString("ldiv"));
            }
            if (obj.has("shares")) {
                item.setShares(obj.getString("shares"));
            }
            if (obj.has("summary")) {
                JSONArray array = obj.getJSONArray("summary");
                // Each summary entry that has an overview overwrites the previous value, so the
                // last such entry wins; entries without one leave the value unchanged.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data_obj = array.getJSONObject(i);
                    if (data_obj.has("overview")) {
                        item.setOverview(data_obj.getString("overview"));
                    }
                }
            }
            return item;
        } catch (java.lang.Exception exception) {
            m_error = exception.getMessage();
            Common.LOGE("[RequestGFDetail] Exception = " + exception);
            // Null is the failure signal that onPostExecute turns into an onError call.
            return null;
        }
    }

    @Override
    public void onPostExecute(DetailQuotesData token) {
        if (null != m_listener) {
            if (null == token) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
