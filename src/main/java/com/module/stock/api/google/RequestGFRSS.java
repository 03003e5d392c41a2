/*
 * Downloads a company news RSS feed for params[0] and parses it with SAX into a list of RSSData
 * for a listener. doInBackground fetches the body, wraps the trimmed text in an InputSource, and
 * runs it through an RSSHandler whose collected items are returned. onPostExecute on the UI thread
 * sends the list to onNext, or calls onError with m_error when null came back.
 */
package com.module.stock.api.google;

import android.os.AsyncTask;

import com.module.stock.api.xml.RSSHandler;
import com.module.stock.data.RSSData;
import com.module.stock.listener.IRSSListener;
import com.module.stock.utils.Common;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RequestGFRSS extends AsyncTask<String, String, ArrayList<RSSData>> {
    public IRSSListener m_listener = null;
    public String m_error;

    public RequestGFRSS(IRSSListener iRSSListener) {
        m_listener = iRSSListener;
    }

    @Override
    public ArrayList<RSSData> doInBackground(String... params) {
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

            Request request = new Request.Builder()
                    .url(Common.getApiUrl("https://finance.google.com/finance/company_news?output=rss&q=" + params[0])).build();

            Response response = client.newCall(request).execute();
            String rsp = response.body().string();

            InputSource source = new InputSource();
            source.setEncoding("ISO-8859-1");
            // trim drops leading whitespace, because an XML declaration must be the very first
            // text and leading blanks would make the parse fail.
            source.setCharacterStream(new StringReader(rsp.trim()));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded feed
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            RSSHandler myRSSHandler = new RSSHandler();
            xr.setContentHandler(myRSSHandler);
            try {
                // An IOException during parsing is only printed, and whatever the handler gathered
                // up to that point is still returned.
                xr.parse(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The list comes back even when it is empty; only a thrown exception leads to the null
            // return.
            return myRSSHandler.getParsedData();
        } catch (ParserConfigurationException exception) {
            m_error = exception.getMessage();
        } catch (SAXException exception) {
            m_error = exception.getMessage();
        } catch (IOException exception) {
            Common.LOGE("[getRSS] IOEXCEPTION = " + exception);
            m_error = exception.getMessage();
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<RSSData> token) {
        if (null != m_listener) {
            if (null == token) {
                m_listener.onError(m_error);
            } else {
                m_listener.onNext(token);
            }
        }
    }
}
