/*
 * Fetches price updates for the entities named in params[0] and delivers them to a listener as a
 * list of SimpleQuotesData. doInBackground downloads the body and drops any text before the first
 * JSON object. It then walks PriceUpdate.entities and, for each financial_entity, deserializes
 * common_entity_data with Gson and adds exchange and mid when they are present. onPostExecute on
 * the UI thread calls onNext for a non-empty list and onError otherwise, and m_error carries the
 * exception message between the two phases.
 */
package com.module.stock.api.google;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.listener.ISimpleQuotesListener;
import com.module.stock.utils.Common;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGFQuotes extends AsyncTask<String, String, ArrayList<SimpleQuotesData>> {
    public ISimpleQuotesListener m_listener = null;
    public String m_error;

    public RequestGFQuotes(ISimpleQuotesListener iSimpleQuotesListener) {
        m_listener = iSimpleQuotesListener;
    }

    @Override
    public ArrayList<SimpleQuotesData> doInBackground(String... params) {
        try {
            // The list is created before the request, so a well-formed response with no usable
            // entities returns an empty list rather than null.
            ArrayList data = new ArrayList<SimpleQuotesData>();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Request request = new Request.Builder()
                    .url(Common.getApiUrl("https://www.google.com/async/finance_wholepage_price_updates?dcr=0&yv=2&dfsl=1&async=mids:"
                    + params[0])).build();

            Response response = client.newCall(request).execute();
            String rsp = response.body().string();
            Common.LOGD("[RESULT] " + rsp);

            JSONObject obj = null;
            int len;
            // Skip the prefix in front of the JSON payload
            while (true) {
                try {
                    // The loop runs at most twice. The first pass trims rsp to start at the first
                    // "{\"" found after index 0 and parses it. If that throws JSONException, the
                    // second pass finds "{\"" at index 0, so len is 0 and the loop breaks with obj
                    // still null.
                    len = rsp.indexOf("{\"");
                    if (len > 0) {
                        rsp = rsp.substring(len);
                        obj = new JSONObject(rsp);
                    }
                    break;
                } catch (JSONException exception) {
                }
            }
            // A missing PriceUpdate or entities key does not throw; the empty list is returned,
            // and onPostExecute reports it through onError.
            if (null != obj && obj.has("PriceUpdate")) {
                JSONObject payload = obj.getJSONObject("PriceUpdate");
                if (null != payload && payload.has("entities")) {
                    JSONArray array = payload.getJSONArray("entities");
                    len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject data_obj = array.getJSONObject(i);
                        if (data_obj.has("financial_entity")) {
                            data_obj = data_obj.getJSONObject("financial_entity");
                            if (data_obj.has("common_entity_data")) {
                                // common_entity_data is read with getString, so the nested object
                                // reaches Gson as its JSON text.
                                String item = data_obj.getString("common_entity_data");
                                // A malformed entity is logged and skipped, and the rest of the
                                // array is still parsed.
                                try {
                                    Gson gson = new Gson();
                                    SimpleQuotesData token = gson.fromJson(item, SimpleQuotesData.class);
                                    // exchange and mid sit beside common_entity_data rather than
                                    // inside it, so they are set on the Gson result afterwards.
                                    if (data_obj.has("exchange")) {
                                        token.setexchange(data_obj.getString("exchange"));
                                    }
                                    if (data_obj.has("mid")) {
                                        token.setmid(data_obj.getString("mid"));
                                    }
                                    data.add(token);
                                } catch (JsonSyntaxException exception) {
                                    Common.LOGE("[RequestGFIndexQuotes] JsonSyntaxException = " + exception);
                                }
                            }
                        }
                    }
                    return data;
                }
            }
            return data;
        } catch (java.lang.Exception exception) {
            m_error = exception.getMessage();
            Common.LOGE("[RequestGFQuotes] Exception = " + exception);
        }
        // This line is reached only after the catch above has recorded the message.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<SimpleQuotesData> token) {
        if (null != m_listener) {
            // An empty list counts as failure; if no exception was caught, m_error is still null
            // and onError receives null.
            if ((null == token) || (token.size() <= 0)) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
