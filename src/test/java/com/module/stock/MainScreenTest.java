/*
 * Covers the main watchlist screen. It checks first-start seeding and the one-time access-rights
 * dialog, how rows and the index panel show quotes, and how rows with numeric ids are looked up
 * again. It also checks server errors, pull-to-refresh, the automatic update period, what back
 * does, the commodity link and the ad handling. Most tests start from launchMain with group 0's
 * nine seeded rows. Those that need the first-start state build MainActivity directly. The row
 * helper is shared with GroupsAndRowsTest.
 */
package com.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.module.stock.activity.MainActivity;
import com.module.stock.adapter.StockQuotesAdapter;
import com.module.stock.config.Prefs;
import com.module.stock.data.GFIndexQuotesData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.helper.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class MainScreenTest extends StockTestBase {

    @Test
    public void firstStartSeedsTheDefaultGroupAndAsksForAccessRightsOnce() throws Exception {
        // Built directly, before the access-rights pref is set, so the first start seeds group 0
        // with nine rows and shows the permission dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Interest group 0", activity.getSupportActionBar().getTitle().toString());
        assertEquals(9, Db.getInstance().getSimpleQuotesbySelection("DB_RECORD_GROUPID = 0").size());

        // OK stores the pref, so a second build shows no dialog.
        clickDialog(activity, MainActivity.TAG_DIALOG_SHOW_PERMISSION, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Prefs.isShowAccessRights(RuntimeEnvironment.getApplication()));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(next.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_DIALOG_SHOW_PERMISSION));
    }

    @Test
    public void watchlistShowsEachRowsQuote() throws Exception {
        MainActivity activity = launchMain();

        assertEquals(9, activity.m_stockquotes_datas.size());
        StockQuotesAdapter.ItemViewHolder sha = row(activity, 0);
        assertEquals("SHA:601318", sha.m_tv_symbol.getText().toString());
        assertEquals("Ping An Insurance (Grp) Co of China Ltd.", sha.m_tv_company.getText().toString());
        // The price is digits with commas and two decimals, then a space and the yen sign. The HKG
        // row ends in " HK$" instead.
        assertTrue(sha.m_tv_price.getText().toString().matches("[0-9,]+\\.\\d\\d \u00A5"));
        assertTrue(sha.m_tv_change.getText().toString().matches("[+-]?\\d+\\.\\d\\d"));
        assertTrue(sha.m_tv_percent.getText().toString().matches("-?\\d+\\.\\d\\d%"));
        String date = sha.m_tv_date.getText().toString();
        // The date text must carry no time-zone suffix and no trailing space.
        assertFalse(date, date.contains("GMT") || date.endsWith(" "));

        // Row 6 may lie below the visible rows, so the list is scrolled and laid out before the
        // row is read.
        activity.m_recyclerview_stockquotes.scrollToPosition(6);
        advance(100);
        StockQuotesAdapter.ItemViewHolder hkg = row(activity, 6);
        assertEquals("HKG:0700", hkg.m_tv_symbol.getText().toString());
        assertTrue(hkg.m_tv_price.getText().toString().endsWith(" HK$"));
        String change = activity.m_stockquotes_datas.get(6).getchange();
        // The arrow follows the row's change field: POSITIVE gives ic_up, NEGATIVE gives ic_down,
        // and anything else gives ic_no_change.
        int art = change.equals("POSITIVE") ? R.drawable.ic_up : change.equals("NEGATIVE") ? R.drawable.ic_down : R.drawable.ic_no_change;
        assertEquals(art, shadowOf(hkg.m_iv_arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowWithNumericIdIsLookedUpAndRewrittenOrDeleted() throws Exception {
        // Ids that parse as numbers come from an older server; a search by symbol replaces them.
        Db db = Db.getInstance();
        // The stored HKG:0700 row is given a numeric id and saved again, so that launching must
        // look it up.
        SimpleQuotesData tencent = db.getSimpleQuotesbySelection("DB_RECORD_SYMBOL = '0700'").get(0);
        tencent.setmid("7521596");
        db.addSimpleQuotes(tencent);
        // Rows the search doesn't find on the three exchanges: listed elsewhere, found only as a
        // longer stored symbol, or not found at all.
        String[] unfound = {"BIDU", "070", "ZZZZ"};
        for (String symbol : unfound) {
            SimpleQuotesData row = new SimpleQuotesData();
            row.setsymbol(symbol);
            row.setexchange("SHA");
            // A numeric id marks each of these rows for lookup as well.
            row.setmid("660463");
            db.addSimpleQuotes(row);
        }

        MainActivity activity = launchMain();

        // After launch, the HKG:0700 row holds the id the search returned. The three unfound rows
        // are deleted, and the list still shows the nine seeded rows.
        assertEquals("/g/11bc6md9fs", db.getSimpleQuotesbySelection("DB_RECORD_SYMBOL = '0700'").get(0).getmid());
        for (String symbol : unfound) {
            assertNull(db.getSimpleQuotesbySelection("DB_RECORD_SYMBOL = '" + symbol + "'"));
        }
        assertEquals(9, activity.m_stockquotes_datas.size());
    }

    @Test
    public void serverErrorShowsToastAndHidesSpinner() throws Exception {
        // The pref is set so that no permission dialog opens. Port 1 on localhost gives no answer,
        // which leads to the error toast.
        Prefs.setShowAccessRights(RuntimeEnvironment.getApplication(), true);
        System.setProperty("stock.api.url", "http://127.0.0.1:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(300);
        waitUntil("the error toast", () -> string(R.string.toast_quotes_not_response).equals(latestToast()));

        // The failure hides the spinner, stops the refresh and leaves the list empty.
        assertEquals(View.GONE, activity.m_spin_kit.getVisibility());
        assertFalse(activity.m_srl_update.isRefreshing());
        assertTrue(activity.m_stockquotes_datas.isEmpty());
    }

    @Test
    public void pullToRefreshFetchesAgainWhileAutoUpdateIsOff() throws Exception {
        MainActivity activity = launchMain();
        assertTrue(activity.m_srl_update.isEnabled());
        SimpleQuotesData before = activity.m_stockquotes_datas.get(0);

        // onRefresh marks the list refreshing at once. When the reload is done, row 0 is a new
        // object and the flag is cleared.
        activity.onRefresh();
        assertTrue(activity.m_srl_update.isRefreshing());
        advance(300);
        waitUntil("the refresh", () -> activity.m_stockquotes_datas.get(0) != before);
        assertFalse(activity.m_srl_update.isRefreshing());
    }

    @Test
    public void autoUpdateFetchesEveryPeriodPlusTenSeconds() throws Exception {
        // With auto update on, pull-to-refresh is disabled. A period of 20 gives a fetch every 20
        // + 10 = 30 seconds. At 29 s row 0 is still the same object, and one more second brings
        // the next update.
        Prefs.setQuotesUpdate(RuntimeEnvironment.getApplication(), true);
        Prefs.setUpdatePeriod(RuntimeEnvironment.getApplication(), 20);
        MainActivity activity = launchMain();
        assertFalse(activity.m_srl_update.isEnabled());
        SimpleQuotesData before = activity.m_stockquotes_datas.get(0);

        advance(29000);
        idle();
        assertTrue(activity.m_stockquotes_datas.get(0) == before);
        advance(1000);
        waitUntil("the next automatic update", () -> activity.m_stockquotes_datas.get(0) != before);
    }

    @Test
    public void indexPanelShowsTheThreeIndexesAndTheArrowTogglesIt() throws Exception {
        MainActivity activity = launchMain();
        // The test waits for the index change text, then checks all three index values.
        waitUntil("the indexes", () -> activity.m_tv_hsi_change.getText().length() > 0);

        for (TextView index : new TextView[]{activity.m_tv_sse_index, activity.m_tv_szse_index, activity.m_tv_hsi_index}) {
            assertTrue(index.getText().toString().matches("[0-9,]+\\.\\d\\d"));
        }
        String change = activity.m_tv_sse_change.getText().toString();
        assertTrue(change, change.matches("[+-]?\\d+\\.\\d\\d \\(-?\\d+\\.\\d\\d%\\)"));
        // A change starting with "-" gets the down background, and anything else gets the up
        // background.
        int background = change.startsWith("-") ? R.drawable.background_down_rectround : R.drawable.background_up_rectround;
        assertEquals(background, shadowOf(activity.m_tv_sse_change.getBackground()).getCreatedFromResId());

        // The arrow hides the index panel, and a second tap shows it again.
        activity.m_iv_index_control.performClick();
        assertEquals(View.GONE, activity.m_ll_index.getVisibility());
        activity.m_iv_index_control.performClick();
        assertEquals(View.VISIBLE, activity.m_ll_index.getVisibility());
    }

    @Test
    public void indexAnswerWithoutExactlyThreeIndexesHidesThePanel() throws Exception {
        MainActivity activity = launchMain();
        ArrayList<GFIndexQuotesData> two = new ArrayList<>();
        two.add(new GFIndexQuotesData());
        two.add(new GFIndexQuotesData());

        // A list of two indexes hides both the panel and its arrow. With exactly three they stay.
        activity.m_index_quotes_listener.onNext(two);

        assertEquals(View.GONE, activity.m_ll_index.getVisibility());
        assertEquals(View.GONE, activity.m_iv_index_control.getVisibility());
    }

    @Test
    public void backClosesDrawerThenEditModeThenExitsOnSecondPress() throws Exception {
        MainActivity activity = launchMain();
        // The drawer opens without animation. Back then starts closing it, and 60 steps of 16 ms,
        // about one second, let the slide finish.
        activity.m_drawer_layout.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // Robolectric draws no frames, so the drawer's slide is stepped as drawing would.
        for (int i = 0; i < 60; i++) {
            advance(16);
            activity.m_drawer_layout.computeScroll();
        }
        assertFalse(activity.m_drawer_layout.isDrawerOpen(Gravity.START));

        // Next, back leaves edit mode rather than leaving the screen.
        clickMenu(activity, R.id.action_delete);
        assertTrue(activity.m_stockquotes_adapter.isEditMode());
        activity.onBackPressed();
        assertFalse(activity.m_stockquotes_adapter.isEditMode());

        // With nothing else open, the first back only shows a toast, and only the second back
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(string(R.string.toast_one_more_back_pressed), latestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commodityLinkLaunchesTheAppOrOpensItsStorePage() throws Exception {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.nav_tv_commodity).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.commodity", store.getDataString());

        // Once the package is installed with a launcher activity that resolves, the same link
        // launches that package.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.commodity";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        packages.installPackage(info);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = info.packageName;
        resolve.activityInfo.name = "Main";
        packages.addResolveInfoForIntent(main, resolve);

        activity.findViewById(R.id.nav_tv_commodity).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.commodity", launch.getComponent().getPackageName());
    }

    @Test
    public void adsNeverShowAndTheScreenCarriesOn() throws Exception {
        MainActivity activity = launchMain();
        // The interstitial message is sent to the quotes handler. The ad is never loaded, the show
        // flag stays false, the banner container stays empty and the watchlist keeps its rows.
        activity.m_handler_quotesupdate.sendEmptyMessage(MainActivity.HANDLER_SHOW_INTERSTITIAL_AD);
        advance(1000);

        assertFalse(activity.m_ad_interstitial.isLoaded());
        assertFalse(activity.m_b_show_interstitial);
        assertNotNull(activity.m_ad);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount());
        assertFalse(activity.m_stockquotes_datas.isEmpty());
    }

    public static StockQuotesAdapter.ItemViewHolder row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null when that row is not laid out, so callers
        // scroll to rows below the visible ones first.
        return (StockQuotesAdapter.ItemViewHolder) activity.m_recyclerview_stockquotes.findViewHolderForAdapterPosition(position);
    }
}
