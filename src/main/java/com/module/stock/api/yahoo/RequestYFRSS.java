/*
 * Loads one symbol's RSS headlines through an OkHttp call queued on its own thread. The response
 * callback reads the body, parses it with a fresh RSSHandler, and records any failure as a
 * message. Both callbacks then post to a Handler on the main looper, so the listener is only ever
 * called on the main thread. It gets onError with the message, or onNext with the parsed items.
 */
package com.module.stock.api.yahoo;

import android.os.Handler;
import android.os.Looper;

import com.module.stock.api.xml.RSSHandler;
import com.module.stock.listener.IRSSListener;
import com.module.stock.utils.Common;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.InputSource;

/**
 * Fetches the headline feed of one symbol (e.g. "601318.SS") in the background and hands the
 * items parsed by RSSHandler to the listener on the main thread.
 */
public class RequestYFRSS {
    /**
     * Appended to the feed URL as given, without encoding.
     */
    public String m_symbol;

    public RequestYFRSS(String symbol) {
        m_symbol = symbol;
    }

    /**
     * Returns as soon as the call is queued, and the result arrives later through the listener.
     */
    public void getRSS(final IRSSListener listener) throws IOException {
        // OkHttp runs its callbacks on its own thread, so this main-looper handler carries each
        // result back to the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(Common.getApiUrl("https://feeds.finance.yahoo.com/rss/2.0/headline?s=" + m_symbol + "&region=US&lang=en-US")).build();

        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The exception message may be null.
                        listener.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A new handler per response keeps items from earlier calls out of this list.
                final RSSHandler rssHandler = new RSSHandler();
                String error = null;
                try {
                    String rsp = response.body().string();
                    if (response.isSuccessful()) {
                        // As in RequestGFRSS, leading whitespace would make the parser reject the feed.
                        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(rsp.trim())), rssHandler);
                    } else {
                        error = "HTTP " + response.code();
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null", so that a non-null error
                    // always marks a failure below.
                    error = String.valueOf(e.getMessage());
                }

                // Copied to a final local so the posted Runnable can read it.
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success even an empty item list goes to onNext, unlike the quote
                        // requests, which report an empty result as an error.
                        if (message != null) {
                            listener.onError(message);
                        } else {
                            listener.onNext(rssHandler.getParsedData());
                        }
                    }
                });
            }
        });
    }
}
