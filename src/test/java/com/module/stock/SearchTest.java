/*
 * Drives the search screen through real activities, with quotes served by the local HTTP server
 * that the base class starts. Each test launches the main screen, selects its search menu item and
 * builds the search activity from the intent main started for a result. submit and waitForSearch
 * wait for the spinner to appear and then hide around each query before rows are read through
 * their view holders. The first test follows a checked row into the database and back to main's
 * watchlist; the others cover the Go action, empty and unmatched queries, and a server that cannot
 * be reached.
 */
package com.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.module.stock.activity.MainActivity;
import com.module.stock.activity.SearchResultActivity;
import com.module.stock.adapter.SearchResultAdapter;
import com.module.stock.config.Prefs;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.helper.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class SearchTest extends StockTestBase {

    @Test
    public void searchListsOnlyTheThreeExchangesAndAddsTheCheckedOnes() throws Exception {
        MainActivity main = launchMain();
        SearchResultActivity search = openSearch(main);
        assertTrue(search.m_menuitem_search.isActionViewExpanded());

        submit(search, "holdings");
        // The served data matches "holdings" with two rows, in this order: HKG:0700, then
        // HKG:0005.
        assertEquals(2, search.m_searchresult_datas.size());
        SearchResultAdapter.ItemViewHolder first = result(search, 0);
        assertEquals("HKG:0700", first.m_tv_info.getText().toString());
        assertEquals("Tencent Holdings Ltd", first.m_tv_company.getText().toString());
        assertEquals("HKG:0005", result(search, 1).m_tv_info.getText().toString());

        // tapRow sends real down and up events, so the adapter's own touch handling checks the
        // row; the 100 ms advance lets the posted drawable change run.
        tapRow(search.m_recyclerview_searchresult, 1);
        advance(100);
        assertEquals(R.drawable.ic_checked, shadowOf(result(search, 1).m_iv_selected.getDrawable()).getCreatedFromResId());
        search.findViewById(R.id.searchresult_btn_add).performClick();
        assertEquals(string(R.string.toast_added), latestToast());
        assertTrue(search.m_searchresult_datas.isEmpty());
        ArrayList<SimpleQuotesData> added = Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_SYMBOL = '0005'");
        assertEquals("/g/11f3xr2kpm", added.get(0).getmid());
        assertEquals(Prefs.getSelectedGroupId(main), added.get(0).getGroupId());

        // Collapsing the field closes the screen; the main screen then loads the added stock.
        search.m_menuitem_search.collapseActionView();
        assertTrue(search.isFinishing());
        // The search activity was built by hand, so its result never reaches main on its own;
        // delivering RESULT_CANCELED with the queued intent is enough for main to reload, and the
        // 300 ms advance fires its delayed quote update.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        advance(300);
        // Ten rows are the nine seeded stocks plus the added one, which comes last at index 9.
        waitUntil("the added stock's quote", () -> main.m_stockquotes_datas.size() == 10);
        assertEquals("0005", main.m_stockquotes_datas.get(9).getsymbol());
    }

    @Test
    public void goSearchesTheTypedTextAndEmptyOrUnlistedAnswersAreTold() throws Exception {
        SearchResultActivity search = openSearch(launchMain());

        clickMenu(search, R.id.action_go);
        assertEquals(string(R.string.toast_input_search_word), latestToast());

        // A check made in an earlier search is not carried over to the next one's rows.
        submit(search, "holdings");
        tapRow(search.m_recyclerview_searchresult, 1);
        // With submit set to false the field is only filled, so this search comes from the Go menu
        // action.
        search.m_searchview.setQuery("ping", false);
        clickMenu(search, R.id.action_go);
        waitForSearch(search);
        assertEquals("SHA:601318", result(search, 0).m_tv_info.getText().toString());
        assertEquals("SHE:000001", result(search, 1).m_tv_info.getText().toString());

        search.findViewById(R.id.searchresult_btn_add).performClick();
        assertEquals(string(R.string.toast_no_items_selected), latestToast());

        // The served data has no match for "baidu", so the list is hidden and the no-data text
        // shown.
        submit(search, "baidu");
        assertEquals(View.VISIBLE, search.m_tv_nodata.getVisibility());
        assertEquals(View.GONE, search.m_recyclerview_searchresult.getVisibility());
    }

    @Test
    public void serverErrorKeepsTheResultsAndToasts() throws Exception {
        SearchResultActivity search = openSearch(launchMain());
        // A successful search first fills the list, so the failure that follows can be shown to
        // keep it.
        submit(search, "ping");

        // Nothing is expected to listen on port 1 of the loopback, so the next request fails;
        // pointAtServer restores the address before the next test.
        System.setProperty("stock.api.url", "http://127.0.0.1:1");
        submit(search, "holdings");
        assertEquals(string(R.string.toast_quotes_not_response), latestToast());
        assertEquals(2, search.m_searchresult_datas.size());
        assertEquals("601318", search.m_searchresult_datas.get(0).gett());
    }

    private static SearchResultActivity openSearch(MainActivity main) {
        clickMenu(main, R.id.action_search);
        // peek leaves the request queued, so the first test's later
        // getNextStartedActivityForResult on main still finds this intent.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SEARCH, started.requestCode);
        Intent intent = started.intent;
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    private static void submit(SearchResultActivity search, String query) throws InterruptedException {
        search.m_searchview.setQuery(query, true);
        waitForSearch(search);
    }

    /**
     * The spinner must be visible right after the query is sent, which proves a search began; the
     * extra 100 ms lets the list lay out its new rows.
     */
    private static void waitForSearch(SearchResultActivity search) throws InterruptedException {
        assertEquals(View.VISIBLE, search.m_spin_kit.getVisibility());
        waitUntil("the search", () -> search.m_spin_kit.getVisibility() == View.GONE);
        advance(100);
    }

    private static SearchResultAdapter.ItemViewHolder result(SearchResultActivity search, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers only ask
        // for rows already on screen.
        return (SearchResultAdapter.ItemViewHolder) search.m_recyclerview_searchresult.findViewHolderForAdapterPosition(position);
    }
}
