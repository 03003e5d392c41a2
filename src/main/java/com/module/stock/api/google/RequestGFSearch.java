/*
 * Sends a search-completion query and turns each JSON object embedded in the reply into a
 * SearchResultData for a listener. doInBackground fetches the raw text and repeatedly cuts out the
 * span from the first "{\"" to the first "\"}". It parses that span with Gson and then drops
 * everything up to the end of the span. onPostExecute on the UI thread passes the list to onNext,
 * or calls onError with m_error when null came back.
 */
package com.module.stock.api.google;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.module.stock.data.SearchResultData;
import com.module.stock.listener.ISearchResultListener;
import com.module.stock.utils.Common;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class RequestGFSearch extends AsyncTask<String, String, ArrayList<SearchResultData>> {
    public ISearchResultListener m_listener = null;
    public String m_error;

    public RequestGFSearch(ISearchResultListener iSearchResultListener) {
        m_listener = iSearchResultListener;
    }

    @Override
    public ArrayList<SearchResultData> doInBackground(String... params) {
        try {
            // The list is delivered through onNext even when it is empty; only an exception
            // produces null.
            ArrayList data = new ArrayList<SearchResultData>();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Request request = new Request.Builder()
                    .url(Common.getApiUrl("https://www.google.com/complete/search?client=finance-immersive&hl=en&gs_rn=64&gs_ri=finance-immersive&pq=finance&cp=8&gs_id=4&xhr=t&q="
                    + params[0])).build();

            Response response = client.newCall(request).execute();
            String rsp = response.body().string();
            Common.LOGD("[RESULT] " + rsp);

            if (null != rsp) {
                int start_len, end_len;
                // Cut out each {"..."} object from the response and parse it
                while (true) {
                    if ((rsp == null) || (rsp.length() <= 0)) {
                        break;
                    }
                    // For example, with rsp x{"a":"b"}y, start_len is 1 and end_len is 8, which
                    // becomes 10 after the +2. item is then {"a":"b"} and rsp becomes y, where no
                    // "{\"" is found, so the loop ends. An object that starts at index 0 also ends
                    // the loop, because the check is <= 0.
                    start_len = rsp.indexOf("{\"");
                    if (start_len <= 0) {
                        break;
                    }
                    end_len = rsp.indexOf("\"}");
                    if (end_len <= 0) {
                        break;
                    }
                    // Adding 2 keeps the closing quote and brace inside the cut span.
                    end_len += 2;
                    String item = rsp.substring(start_len, end_len);
                    try {
                        Gson gson = new Gson();
                        SearchResultData token;
                        token = gson.fromJson(item, SearchResultData.class);
                        data.add(token);
                    } catch (JsonSyntaxException exception) {
                        Common.LOGE("[RequestGFIndexQuotes] JsonSyntaxException = " + exception);
                    }
                    rsp = rsp.substring(end_len);
                }
            }
            return data;
        } catch (java.lang.Exception exception) {
            // On failure, onError receives the query text itself rather than the exception
            // message.
            m_error = params[0];
            Common.LOGE("[getSearch] Exception = " + exception);
            return null;
        }
    }

    @Override
    public void onPostExecute(ArrayList<SearchResultData> token) {
        if (null != m_listener) {
            if (null == token) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
