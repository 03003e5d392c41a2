/*
 * Loads a price history over a range and interval and turns it into dated close and volume points
 * for the listener. doInBackground calls the chart service, walks the timestamp array, and reads
 * the close and volume at the same index as each timestamp. Each time is moved by the exchange's
 * GMT offset before it is formatted, so the text shows local exchange time. A failure stores its
 * message in m_error and returns null, and onPostExecute sends that, or an empty list, to onError.
 */
package com.module.stock.api.yahoo;

import android.os.AsyncTask;

import com.module.stock.data.YFHistoricalsData;
import com.module.stock.listener.IYFHistoricalsListener;
import com.module.stock.utils.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the price history of params[0] (e.g. "601318.SS") over the range params[1] (e.g. "1d")
 * at the interval params[2] (e.g. "2m"), oldest point first. An error status or an empty history
 * becomes onError.
 */
public class RequestYFHistoricals extends AsyncTask<String, String, ArrayList<YFHistoricalsData>> {
    /**
     * May be null, in which case the result is dropped.
     */
    public IYFHistoricalsListener m_listener = null;
    /**
     * Written on the worker thread and read by onPostExecute once doInBackground has returned.
     */
    public String m_error;

    public RequestYFHistoricals(IYFHistoricalsListener iYFHistoricalsListener) {
        m_listener = iYFHistoricalsListener;
    }

    @Override
    public ArrayList<YFHistoricalsData> doInBackground(String... params) {
        try {
            ArrayList<YFHistoricalsData> data = new ArrayList<>();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Request request = new Request.Builder()
                    .url(Common.getApiUrl("https://query1.finance.yahoo.com/v8/finance/chart/" + params[0]
                    + "?range=" + params[1] + "&interval=" + params[2])).build();

            Response response = client.newCall(request).execute();
            String rsp = response.body().string();
            Common.LOGD("[RESULT] " + rsp);
            // The body was already read and logged, so a failed status still leaves its text in
            // the log.
            if (!response.isSuccessful()) {
                m_error = "HTTP " + response.code();
                return null;
            }

            // A missing key or an empty result array throws a JSONException, and the catch turns
            // it into an error.
            JSONObject result = new JSONObject(rsp).getJSONObject("chart").getJSONArray("result").getJSONObject(0);
            // The timestamps are seconds since the epoch and set how many points there are.
            JSONArray timestamps = result.getJSONArray("timestamp");
            JSONObject quote = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
            JSONArray closes = quote.getJSONArray("close");
            // Both arrays are read by the timestamp's index, so close i and volume i belong to
            // timestamp i.
            JSONArray volumes = quote.getJSONArray("volume");

            // Dates are shown in the exchange's own time, which the answer gives as a GMT offset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // Formatting in UTC after adding the offset yields the exchange's wall time. For
            // example, with an offset of 28800 s, a timestamp falling at 01:30 UTC prints as
            // 09:30.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Without a gmtoffset the times stay in UTC.
            long offset = result.getJSONObject("meta").optLong("gmtoffset", 0);
            for (int i = 0; i < timestamps.length(); i++) {
                // The offset is added in seconds before the multiplication by 1000 converts the
                // sum to milliseconds for Date.
                String date = format.format(new Date((timestamps.getLong(i) + offset) * 1000L));
                // optString gives "null" for a JSON null and "" where the array is shorter than
                // the timestamps, so a point is never dropped.
                data.add(new YFHistoricalsData(date, closes.optString(i), volumes.optString(i)));
            }
            return data;
        } catch (java.lang.Exception exception) {
            // This may be null, and onError then receives null.
            m_error = exception.getMessage();
            Common.LOGE("[RequestYFHistoricals] Exception = " + exception);
            return null;
        }
    }

    @Override
    public void onPostExecute(ArrayList<YFHistoricalsData> token) {
        if (null != m_listener) {
            // The charts need at least one point, so an empty history is an error too.
            if ((null == token) || (token.size() <= 0)) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
