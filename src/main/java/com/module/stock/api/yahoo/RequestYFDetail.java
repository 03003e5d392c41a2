/*
 * Fetches one quote's detail fields in the background and hands them to the listener on the UI
 * thread. doInBackground builds an OkHttp client, calls the quote service, logs the body, pulls
 * the first quote out of the JSON and lets Gson map it onto MoreDetailData. Every failure leaves a
 * null result and a message in m_error, and onPostExecute then turns that null into onError.
 */
package com.module.stock.api.yahoo;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.module.stock.data.MoreDetailData;
import com.module.stock.listener.IMoreDetailListener;
import com.module.stock.utils.Common;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * Fetches the quote details of the symbol in params[0] (e.g. "601318.SS") and hands them to the
 * listener on the UI thread. An error status, or an answer without a quote, becomes onError.
 */
public class RequestYFDetail extends AsyncTask<String, String, MoreDetailData> {
    /**
     * May be null, in which case the finished request delivers nothing.
     */
    public IMoreDetailListener m_listener = null;
    /**
     * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    public String m_error;

    public RequestYFDetail(IMoreDetailListener iMoreDetailListener) {
        m_listener = iMoreDetailListener;
    }

    @Override
    public MoreDetailData doInBackground(String... params) {
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Request request = new Request.Builder()
                    .url(Common.getApiUrl("https://query1.finance.yahoo.com/v7/finance/quote?symbols=" + params[0])).build();

            Response response = client.newCall(request).execute();
            // The body is read before the status check, so the text of an error answer is still
            // logged.
            String rsp = response.body().string();
            Common.LOGD("[RESULT] " + rsp);
            if (!response.isSuccessful()) {
                m_error = "HTTP " + response.code();
                return null;
            }

            // {"quoteResponse":{"result":[{...}]}}: the first quote's keys are MoreDetailData's fields.
            JSONObject quote = new JSONObject(rsp).getJSONObject("quoteResponse").getJSONArray("result").getJSONObject(0);
            // Gson ignores any JSON keys that MoreDetailData has no field for, and a number is
            // read into its String field as text.
            return new Gson().fromJson(quote.toString(), MoreDetailData.class);
        } catch (java.lang.Exception exception) {
            // Any failure ends here: network errors, a missing key, or an empty result array,
            // where getJSONObject(0) throws. The message may be null, and onError then receives
            // null.
            m_error = exception.getMessage();
            Common.LOGE("[RequestYFDetail] Exception = " + exception);
            return null;
        }
    }

    @Override
    public void onPostExecute(MoreDetailData token) {
        if (null != m_listener) {
            // A null result only ever comes from the error paths above, so m_error is set by then.
            if (null == token) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
