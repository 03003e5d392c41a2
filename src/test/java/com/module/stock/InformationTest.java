/*
 * Covers InformationActivity, opened from a watchlist row through the symbol menu. Its chart tab
 * (DetailFragment) shows a quote table and a price history for several spans, and its news tab
 * (RSSFragment) lists headlines that open in NativeActivity. The requests are also called on their
 * own through the Answer listener. Data comes from the server named by the stock.api.url system
 * property, and the tests wait on visible signs: the spinner hides, an adapter is set, or a
 * headline count is reached. Helpers shared by the tests open the screen, wait for each tab and
 * read chart data sets and table rows.
 */
package com.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.module.stock.activity.InformationActivity;
import com.module.stock.activity.MainActivity;
import com.module.stock.activity.NativeActivity;
import com.module.stock.adapter.DetailInfoAdapter;
import com.module.stock.adapter.RSSAdapter;
import com.module.stock.api.google.RequestGFDetail;
import com.module.stock.api.google.RequestGFRSS;
import com.module.stock.config.Prefs;
import com.module.stock.data.DetailQuotesData;
import com.module.stock.data.RSSData;
import com.module.stock.data.YFHistoricalsData;
import com.module.stock.fragment.DetailFragment;
import com.module.stock.fragment.RSSFragment;
import com.module.stock.listener.IGFDetailListener;
import com.module.stock.listener.IRSSListener;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.galbenix.stock_cn_hk.R;

public class InformationTest extends StockTestBase {

    /**
     * Runs before each test, so every test works with the clock that fixClockInSession sets.
     */
    @Before
    public void fixClock() {
        fixClockInSession();
    }

    @Test
    public void infoOnARowOpensTheStockWithChartAndNewsTabs() throws Exception {
        // The stock comes with the intent whichever quotes service is set.
        Prefs.setQuotesService(RuntimeEnvironment.getApplication(), 1);
        // Opens row 0, which is SHA:601318. The title reads exchange:symbol, the subtitle reads
        // the company name, and there are two tabs: chart, then news.
        InformationActivity info = openInfo(launchMain(), 0);

        assertEquals("SHA:601318", info.getSupportActionBar().getTitle().toString());
        assertEquals("Ping An Insurance (Grp) Co of China Ltd.", info.getSupportActionBar().getSubtitle().toString());
        TabLayout tabs = info.findViewById(R.id.information_tl_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(string(R.string.tabs_chart), tabs.getTabAt(0).getText().toString());
        assertEquals(string(R.string.tabs_news), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void chartTabShowsQuoteTableHistoryAndOneDayTimes() throws Exception {
        // loadedChart returns only after both the chart and the quote table are filled.
        DetailFragment chart = loadedChart(openInfo(launchMain(), 0));

        assertEquals("50.20", chart.m_tv_stock_price.getText().toString());
        assertEquals("-0.68 (-1.34%)", chart.m_tv_pricechange.getText().toString());
        // The change is negative, so both the change text and the price indicator use the bg_down
        // colour.
        int down = ContextCompat.getColor(chart.requireContext(), R.color.bg_down);
        assertEquals(down, chart.m_tv_pricechange.getCurrentTextColor());
        assertEquals(down, ((ColorDrawable) chart.m_view_price_indicator.getBackground()).getColor());
        // Each pair is a title and the number its value must parse to. For example, "52-week high"
        // must read 56.10.
        assertTable(chart.m_recyclerview_leftinfo, "Open", 50.38, "Day's high", 50.49, "52-week high", 56.10,
                "Volume", 9613579, "Avg. volume (3M)", 45000000);
        assertTable(chart.m_recyclerview_rightinfo, "Dividend", 2.43, "Day's low", 49.63, "52-week low", 48.70,
                "Market cap", 914142000000.0, "P/E ratio", 10.68);
        // A year of weekly bars, the last one closing at today's price.
        assertEquals(53, chart.m_combined_chart.getData().getXVals().size());
        List<? extends Entry> closes = set(chart.m_combined_chart).getYVals();
        assertEquals(53, closes.size());
        // Index 52 is the last of the 53 bars, and it closes at today's price.
        assertEquals(50.20f, closes.get(52).getVal(), 0.001f);

        // The 1-day span fetches again. Its x labels are times: 46 points from 09:30, the next one
        // at 09:32, and the last one at 11:00 (index 45). The bar chart has one volume for each of
        // them.
        chart.m_tv_span_1_day.performClick();
        waitForChart(chart);
        assertHighlighted(chart, chart.m_tv_span_1_day);
        List<String> times = chart.m_combined_chart.getData().getXVals();
        assertEquals(Arrays.asList("09:30", "09:32"), times.subList(0, 2));
        assertEquals("11:00", times.get(45));
        assertEquals(46, set(chart.m_bar_chart).getYVals().size());
    }

    @Test
    public void newsTabListsHeadlinesAndATapOpensTheArticle() throws Exception {
        InformationActivity info = openInfo(launchMain(), 0);
        // Waits until three headlines are listed.
        RSSFragment news = loadedNews(info, 3);

        RSSAdapter.ItemViewHolder third = headline(news, 2);
        String title = "Analysts see \"steady\" recovery for China's largest insurer";
        assertEquals(title, third.m_tv_title.getText().toString());
        assertEquals("Tue, 11 Jun 2024 12:47:00 GMT", third.m_tv_date.getText().toString());
        assertEquals("Brokers kept buy ratings, citing lower exposure to property developers & stable premiums.",
                third.m_tv_description.getText().toString());

        // The tap starts NativeActivity. The test builds that activity from the recorded intent,
        // so the article gets the headline as its title and loads the news URL under
        // stock.api.url.
        third.itemView.performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        NativeActivity article = Robolectric.buildActivity(NativeActivity.class, intent).setup().get();
        assertEquals(title, article.getSupportActionBar().getTitle().toString());
        assertEquals(System.getProperty("stock.api.url") + "/news/601318.SS/3", shadowOf(article.m_webview).getLastLoadedUrl());

        // A page with an untrusted certificate is not opened, even when the user taps OK.
        boolean[] proceeded = {false};
        // Records whether proceed was called. cancel does nothing here.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() { proceeded[0] = true; }

            @Override
            public void cancel() {}
        };
        SslCertificate certificate = new SslCertificate("127.0.0.1", "127.0.0.1", "", "");
        article.m_webview_listener.onReceivedSslError(article.m_webview, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://127.0.0.1/"));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = warning.findViewById(android.R.id.message);
        assertEquals(string(R.string.dialog_info_untrusted_certificate), message.getText().toString());
        // Tapping OK closes the warning, yet proceed stays uncalled.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(warning.isShowing());
        assertFalse(proceeded[0]);
        // Back with no page history finishes the article.
        article.onBackPressed();
        assertTrue(article.isFinishing());

        // A second article built from the same intent finishes through the home (up) button as
        // well.
        NativeActivity again = Robolectric.buildActivity(NativeActivity.class, intent).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void googleDetailAndNewsRequestsHandOverTheirDataOrAnError() throws Exception {
        // Each request gets its own Answer: one for a known symbol and one for an unknown symbol,
        // for both details and news.
        Answer detail = new Answer(), unknownDetail = new Answer(), news = new Answer(), unknownNews = new Answer();
        new RequestGFDetail(detail).execute("SHA:601318");
        new RequestGFDetail(unknownDetail).execute("SHA:999999");
        new RequestGFRSS(news).execute("HKG:0700");
        new RequestGFRSS(unknownNews).execute("HKG:9999");
        // The four requests run asynchronously, so the test waits until every Answer holds
        // something.
        waitUntil("the answers", () -> detail.data != null && unknownDetail.data != null && news.data != null && unknownNews.data != null);

        // The fields checked are the symbol, exchange, price, change, open and P/E. The overview
        // must name the exchange and symbol.
        DetailQuotesData quote = (DetailQuotesData) detail.data;
        assertEquals(Arrays.asList("601318", "SHA", "50.20", "-0.68", "50.38", "10.68"),
                Arrays.asList(quote.t, quote.e, quote.l, quote.c, quote.op, quote.pe));
        assertTrue(quote.overview, quote.overview.contains("listed on SHA as 601318"));
        // News for HKG:0700 comes back as three items. The first item's link is the news path
        // under stock.api.url.
        assertEquals(3, ((ArrayList<?>) news.data).size());
        RSSData first = (RSSData) ((ArrayList<?>) news.data).get(0);
        assertEquals("Tencent revenue beats estimates on games and ads", first.getTitle());
        assertEquals(System.getProperty("stock.api.url") + "/news/0700.HK/1", first.getLink());
        // Unknown symbols reach onError, and Answer stores "error" for them.
        assertEquals("error", unknownDetail.data);
        assertEquals("error", unknownNews.data);
    }

    @Test
    public void spanButtonsFetchTheirRangeOnAChangeAndNullRowsLeaveGaps() throws Exception {
        DetailFragment chart = loadedChart(openInfo(launchMain(), 0));

        // One year is the span already shown, so tapping it starts no fetch: the spinner stays
        // hidden and the button stays highlighted.
        chart.m_tv_span_1_year.performClick();
        assertEquals(View.GONE, chart.m_spin_kit.getVisibility());
        assertHighlighted(chart, chart.m_tv_span_1_year);

        // The 1-month span gives 134 points, labelled month-day. Index 5 is 05-13 and index 6 is
        // 05-14.
        chart.m_tv_span_1_month.performClick();
        waitForChart(chart);
        assertHighlighted(chart, chart.m_tv_span_1_month);
        List<String> hours = chart.m_combined_chart.getData().getXVals();
        assertEquals(134, hours.size());
        assertEquals(Arrays.asList("05-13", "05-14"), Arrays.asList(hours.get(5), hours.get(6)));

        // The 5-year span gives 61 monthly labels, starting 06-12, 07-12, 08-12.
        chart.m_tv_span_5_year.performClick();
        waitForChart(chart);
        assertHighlighted(chart, chart.m_tv_span_5_year);
        List<String> months = chart.m_combined_chart.getData().getXVals();
        assertEquals(61, months.size());
        assertEquals(Arrays.asList("06-12", "07-12", "08-12"), months.subList(0, 3));

        // A row without close or volume (Yahoo sends null) keeps its date and leaves a gap.
        chart.m_yf_historicals_listener.onNext(new ArrayList<>(Arrays.asList(
                new YFHistoricalsData("2024-06-10 09:30", "50.1", "100"),
                new YFHistoricalsData("2024-06-11 09:30", "null", "null"),
                new YFHistoricalsData("2024-06-12 09:30", "50.3", "300"))));

        // All three dates keep their labels. The entry at list index 1 has x index 2, because the
        // 06-11 row at x index 1 gets no entry, in both the line chart and the bar chart.
        assertEquals(Arrays.asList("06-10", "06-11", "06-12"), chart.m_combined_chart.getData().getXVals());
        assertEquals(2, set(chart.m_combined_chart).getYVals().get(1).getXIndex());
        assertEquals(2, set(chart.m_bar_chart).getYVals().get(1).getXIndex());

        // A history without any close still shows its dates.
        chart.m_yf_historicals_listener.onNext(new ArrayList<>(Arrays.asList(
                new YFHistoricalsData("2024-06-13 09:30", "null", "null"))));
        // The one-row history gives one label even though it has no close.
        assertEquals(Arrays.asList("06-13"), chart.m_combined_chart.getData().getXVals());

        // Spans tapped in quick succession: the answer for the newest one is drawn even when the
        // older one comes later.
        List<Runnable> requests = new ArrayList<>();
        // The executor only collects the tasks, so the test picks their order. requests.get(1) is
        // the 1-day fetch, and it runs before requests.get(0), the 1-month fetch.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        chart.m_tv_span_1_month.performClick();
        chart.m_tv_span_1_day.performClick();
        requests.get(1).run();
        requests.get(0).run();
        idle();
        // Although the 1-month answer arrives last, the chart shows the 1-day data: 46 points from
        // 09:30.
        assertEquals(46, chart.m_combined_chart.getData().getXVals().size());
        assertEquals("09:30", chart.m_combined_chart.getData().getXVals().get(0));
    }

    @Test
    public void shenzhenAndHongKongRowsGetTheirOwnChartAndNews() throws Exception {
        // Row 3 is a Shenzhen stock and row 6 is HKG:0700. Each gets a 53-bar yearly chart and its
        // own news, two and three headlines.
        MainActivity main = launchMain();
        InformationActivity midea = openInfo(main, 3);
        assertEquals(53, loadedChart(midea).m_combined_chart.getData().getXVals().size());
        assertEquals("Midea Group posts record air-conditioner exports", headline(loadedNews(midea, 2), 0).m_tv_title.getText().toString());

        InformationActivity tencent = openInfo(main, 6);
        assertEquals(53, loadedChart(tencent).m_combined_chart.getData().getXVals().size());
        assertEquals("Tencent revenue beats estimates on games and ads", headline(loadedNews(tencent, 3), 0).m_tv_title.getText().toString());
    }

    @Test
    public void unreachableServerHidesTheSpinnerAndToasts() throws Exception {
        MainActivity main = launchMain();
        // The property is set only after the main screen has loaded, so only the information
        // screen's requests fail.
        System.setProperty("stock.api.url", "http://127.0.0.1:1");
        // getItem(0) is read without waiting, because the chart never loads here.
        DetailFragment chart = (DetailFragment) openInfo(main, 0).m_pager_adapter.getItem(0);

        // After the error toast, the spinner is hidden, the chart has no data and the quote table
        // has no adapter.
        waitUntil("the error toast", () -> string(R.string.toast_quotes_not_response).equals(latestToast()));
        assertEquals(View.GONE, chart.m_spin_kit.getVisibility());
        assertNull(chart.m_combined_chart.getData());
        assertNull(chart.m_recyclerview_leftinfo.getAdapter());
    }

    @Test
    public void headlineTapOfflineOnlyToastsAndArticleBackWalksPageHistoryFirst() throws Exception {
        InformationActivity info = openInfo(launchMain(), 0);
        RSSFragment news = loadedNews(info, 3);
        // A null active network means offline. The headline tap then only shows a toast and starts
        // no activity.
        shadowOf((ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        headline(news, 0).itemView.performClick();
        assertEquals(string(R.string.toast_no_connect_internet), latestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        // The article is built straight from an intent that carries the two extras NativeActivity
        // reads.
        Intent intent = new Intent().putExtra("KEYS_INTENT_NEWS_URL", "http://127.0.0.1/a").putExtra("KEYS_INTENT_NEWS_TITLE", "A");
        NativeActivity article = Robolectric.buildActivity(NativeActivity.class, intent).setup().get();
        // With two history entries, the first back only goes back a page and the activity stays.
        // The second back finishes it.
        shadowOf(article.m_webview).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(article.m_webview).pushEntryToHistory("http://127.0.0.1/b");
        article.onBackPressed();
        assertFalse(article.isFinishing());
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    /** Keeps what a request hands its listener: the data, or "error". */
    static class Answer implements IGFDetailListener, IRSSListener {
        Object data;

        public void onNext(DetailQuotesData quote) { data = quote; }
        public void onNext(ArrayList<RSSData> items) { data = items; }
        public void onError(String message) { data = "error"; }
    }

    /** Taps the row and picks "info" in its list, then builds the activity that starts. */
    static InformationActivity openInfo(MainActivity main, int position) {
        // The row must be laid out for the tap to reach it. Menu item 0 is info, and the activity
        // is built from the intent the main screen started.
        tapRow(main.m_recyclerview_stockquotes, position);
        clickDialogItem(main, MainActivity.TAG_DIALOG_MENU_SYMBOL, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
    }

    static DetailFragment loadedChart(InformationActivity info) throws InterruptedException {
        // Page 0 of the pager is the chart. The test waits for the spinner to hide, then for the
        // right table's adapter, then moves the clock on so the table rows are bound before they
        // are read.
        DetailFragment chart = (DetailFragment) info.m_pager_adapter.getItem(0);
        waitForChart(chart);
        waitUntil("the detail table", () -> chart.m_recyclerview_rightinfo.getAdapter() != null);
        advance(100);
        return chart;
    }

    /**
     * A hidden spinner is the sign that a span's fetch has finished, whether it worked or failed.
     */
    static void waitForChart(DetailFragment chart) throws InterruptedException {
        waitUntil("the chart", () -> chart.m_spin_kit.getVisibility() == View.GONE);
    }

    static RSSFragment loadedNews(InformationActivity info, int count) throws InterruptedException {
        // Page 1 is the news list. Waiting for an exact count makes sure every headline is there
        // before the rows are read.
        RSSFragment news = (RSSFragment) info.m_pager_adapter.getItem(1);
        waitUntil("the headlines", () -> news.m_adapter_rss.getItemCount() == count);
        advance(100);
        return news;
    }

    static RSSAdapter.ItemViewHolder headline(RSSFragment news, int position) {
        // findViewHolderForAdapterPosition returns null when that row is not laid out.
        return (RSSAdapter.ItemViewHolder) news.m_recyclerview_rss.findViewHolderForAdapterPosition(position);
    }

    /** The chart's first data set: the closes of the line chart, the volumes of the bar chart. */
    static DataSet<? extends Entry> set(Chart<?> chart) {
        return chart.getData().getDataSets().get(0);
    }

    /** Rows in pairs: the title, then the number the value must read as. */
    static void assertTable(RecyclerView table, Object... rows) {
        // The row count must equal half the arguments: ten arguments make five rows. Values are
        // compared as doubles within 1e-9, so the text "56.10" matches 56.10, and "Market cap"
        // must parse to 914142000000.
        assertEquals(rows.length / 2, table.getAdapter().getItemCount());
        for (int i = 0; i < rows.length / 2; i++) {
            DetailInfoAdapter.ItemViewHolder row = (DetailInfoAdapter.ItemViewHolder) table.findViewHolderForAdapterPosition(i);
            assertEquals(rows[2 * i], row.m_tv_title.getText().toString());
            assertEquals(((Number) rows[2 * i + 1]).doubleValue(), Double.parseDouble(row.m_tv_value.getText().toString()), 1e-9);
        }
    }

    static void assertHighlighted(DetailFragment chart, View pressed) {
        // The background of each of the four span buttons is checked. The pressed one must come
        // from the pressed drawable, and every other one from the normal drawable.
        for (View span : new View[]{chart.m_tv_span_1_day, chart.m_tv_span_1_month, chart.m_tv_span_1_year, chart.m_tv_span_5_year}) {
            int art = span == pressed ? R.drawable.background_period_pressed_rectround : R.drawable.background_period_normal_rectround;
            assertEquals(art, shadowOf(span.getBackground()).getCreatedFromResId());
        }
    }
}
