/*
 * Exercises the floating quote window under Robolectric. Each scenario launches MainActivity, taps
 * a row, picks the float item from the symbol menu, and then drives a FloatingService built from
 * the start intent that the activity sent. The assertions read public fields of the service and
 * its FloatingView directly: the window params, text views, drawables and the update handler.
 * Because quotes arrive asynchronously, the tests poll until the price text is non-empty. A setup
 * step runs before every test to fix the clock.
 */
package com.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.module.stock.activity.MainActivity;
import com.module.stock.config.Prefs;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.service.FloatingService;
import com.module.stock.view.FloatingView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class FloatingTest extends StockTestBase {

    @Before
    public void fixClock() {
        fixClockInSession();
    }

    @Test
    public void floatingWithoutPermissionExplainsOpensSettingsAndStartsOnceGranted() throws Exception {
        // With the overlay permission missing, picking the float item asks for the permission
        // instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launchMain();
        tapRow(main.m_recyclerview_stockquotes, 0);
        // Item 1 of the symbol menu is the float action, as the start intent checked below shows.
        clickDialogItem(main, MainActivity.TAG_DIALOG_MENU_SYMBOL, 1);
        assertNull(shadowOf(app()).getNextStartedService());

        clickDialog(main, MainActivity.TAG_DIALOG_OVERLAY_PERMISSION, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());

        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_CANCELED is delivered on purpose: the outcome follows the permission check rather
        // than the result code, so granting the permission and then going back still starts the
        // service.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(FloatingService.ACTION_FLOATING_START, start.getAction());
        assertEquals("601318", start.getStringExtra("KEYS_INTENT_STOCK_SYMBOL"));
        // The activity closes itself once the floating service has been started.
        assertTrue(main.isFinishing());
    }

    @Test
    public void serviceShowsTheQuoteCentredOverOtherAppsAndItsNotificationStopsIt() throws Exception {
        ServiceController<FloatingService> controller = startFloating(0);
        FloatingService service = controller.get();
        FloatingView view = service.m_floating_view;

        assertTrue(view.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, view.m_params.type);
        // 320 x 470 px, less the 24 px status bar: a 320 x 56 view.
        assertEquals(0, view.m_params.x);
        // The view spans the full 320 px width, so x is 0, and y centres it in the 446 px below
        // the status bar: (470 - 24 - 56) / 2 = 195.
        assertEquals((470 - 24 - 56) / 2, view.m_params.y);
        waitForQuote(service);
        // The exchange and symbol are joined by a colon, the price takes the yuan sign, and a
        // negative change selects the down arrow and down background.
        assertEquals("SHA:601318", service.m_tv_symbol.getText().toString());
        assertEquals("Ping An Insurance (Grp) Co of China Ltd.", service.m_tv_company.getText().toString());
        assertEquals("Jun 12, 11:00 AM", service.m_tv_date.getText().toString());
        assertEquals("50.20 \u00a5", service.m_tv_price.getText().toString());
        assertEquals("-0.68", service.m_tv_change.getText().toString());
        assertEquals("-1.34%", service.m_tv_percent.getText().toString());
        assertEquals(R.drawable.ic_down, shadowOf(service.m_iv_arrow.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.background_down_rectround, shadowOf(service.m_iv_change.getDrawable()).getCreatedFromResId());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(string(R.string.notification_message), notification.extras.getString(Notification.EXTRA_TEXT));
        // Robolectric only records the intent that this starts, so the test passes it to
        // onStartCommand itself.
        notification.contentIntent.send();
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service detaches the view and leaves the foreground state.
        controller.destroy();
        assertFalse(view.isAttachedToWindow());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void refreshFetchesAgainFloatingOutOpensTheAppAndDragMovesTheView() throws Exception {
        FloatingService service = startFloating(0).get();
        waitForQuote(service);
        assertEquals(View.VISIBLE, service.m_iv_refresh.getVisibility());
        // Clearing the price lets waitForQuote tell the second fetch from the first.
        service.m_tv_price.setText("");
        service.m_iv_refresh.performClick();
        // The refresh icon spins while the fetch runs, and the spin is cleared when the answer
        // arrives.
        assertNotNull(service.m_iv_refresh.getAnimation());
        waitForQuote(service);
        assertNull(service.m_iv_refresh.getAnimation());

        FloatingView view = service.m_floating_view;
        int y = view.m_params.y;
        drag(view, 0, 60);
        // A 60 px vertical drag moves the window by exactly 60 px.
        assertEquals(y + 60, view.m_params.y);

        view.findViewById(R.id.floating_iv_floating_out).performClick();
        assertEquals(FloatingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK is required because the activity is started from a service, not from an
        // activity.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openingTheAppStopsTheService() throws Exception {
        startFloating(0);
        launchMain();
        // Launching the app stops any floating window that is showing.
        assertEquals(FloatingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionALostPickOrALostNetworkOnlyToast() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launchMain();
        tapRow(main.m_recyclerview_stockquotes, 0);
        clickDialogItem(main, MainActivity.TAG_DIALOG_MENU_SYMBOL, 1);
        clickDialog(main, MainActivity.TAG_DIALOG_OVERLAY_PERMISSION, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Returning from settings without the permission only shows a toast.
        assertEquals(string(R.string.toast_permission_deny_draw_overlays), latestToast());

        // Granted, but the picked row is gone, as after the activity was recreated.
        ShadowSettings.setCanDrawOverlays(true);
        // Clearing the picked row makes the permission result find nothing to float, so it shows
        // toast_invalid_data, starts no service and keeps the activity open.
        main.m_selected_quotesdata = null;
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.toast_invalid_data), latestToast());
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(main.isFinishing());

        // The network drops while the list is open.
        tapRow(main.m_recyclerview_stockquotes, 0);
        // A null active network means no connection, which is checked when the float item is
        // picked.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickDialogItem(main, MainActivity.TAG_DIALOG_MENU_SYMBOL, 1);
        assertEquals(string(R.string.toast_no_connect_internet), latestToast());
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(main.isFinishing());
    }

    @Test
    public void autoUpdateHidesRefreshAndFetchesEveryPeriodPlusTenSecondsUntilTheServiceEnds() throws Exception {
        Prefs.setQuotesUpdate(app(), true);
        // With auto update on and a 20 s period, the refresh button is hidden and fetches repeat
        // every 20 + 10 = 30 s.
        Prefs.setUpdatePeriod(app(), 20);
        ServiceController<FloatingService> controller = startFloating(0);
        FloatingService service = controller.get();
        assertEquals(View.GONE, service.m_iv_refresh.getVisibility());
        waitForQuote(service);
        // Requests now run as the looper reaches them, so a fetch is over once its time has passed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Started again 10 s on: it fetches at once and its refresh replaces the queued one.
        advance(10000);
        // The second start at 10 s fetches at once, and the idle lets that fetch finish before the
        // price is cleared.
        controller.startCommand(0, 2);
        idle();
        service.m_tv_price.setText("");
        advance(29000);
        assertEquals("", service.m_tv_price.getText().toString());
        advance(1000);
        // The price stays empty at 29 s and returns at 30 s, which is one period plus ten seconds
        // after the restart.
        assertEquals("50.20 \u00a5", service.m_tv_price.getText().toString());

        Handler handler = service.m_handler_quotesupdate;
        assertTrue(handler.hasMessages(FloatingService.HANDLER_QUOTES_UPDATE));
        controller.destroy();
        // Destroying the service removes the queued update, so no fetch runs after the service
        // ends.
        assertFalse(handler.hasMessages(FloatingService.HANDLER_QUOTES_UPDATE));
    }

    @Test
    public void failedRefreshStopsTheSpinAndKeepsTheQuote() throws Exception {
        FloatingService service = startFloating(0).get();
        waitForQuote(service);
        // Setting stock.api.url to a local port with nothing listening is how this test makes the
        // refresh fail.
        System.setProperty("stock.api.url", "http://127.0.0.1:1");
        service.m_iv_refresh.performClick();
        assertNotNull(service.m_iv_refresh.getAnimation());
        waitUntil("the error", () -> service.m_iv_refresh.getAnimation() == null);
        // A failed refresh leaves the last shown quote in place.
        assertEquals("50.20 \u00a5", service.m_tv_price.getText().toString());
    }

    @Test
    public void hongKongQuoteIsInHongKongDollarsAndEachChangeGetsItsArt() throws Exception {
        // Row 6 holds the Hong Kong stock 0700, which is shown with HK$.
        FloatingService service = startFloating(6).get();
        waitForQuote(service);
        assertEquals("HKG:0700", service.m_tv_symbol.getText().toString());
        assertEquals("402.67 HK$", service.m_tv_price.getText().toString());

        // Calling the listener directly with a hand-built quote sets each change value without a
        // network request.
        service.m_simple_quotes_listener.onNext(quotes("POSITIVE"));
        assertEquals(R.drawable.ic_up, shadowOf(service.m_iv_arrow.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.background_up_rectround, shadowOf(service.m_iv_change.getDrawable()).getCreatedFromResId());
        service.m_simple_quotes_listener.onNext(quotes("NEUTRAL"));
        assertEquals(R.drawable.ic_no_change, shadowOf(service.m_iv_arrow.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.background_same_rectround, shadowOf(service.m_iv_change.getDrawable()).getCreatedFromResId());
        // A time without a zone is shown whole.
        assertEquals("Jun 12, 11:00 AM", service.m_tv_date.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void dragStopsAtTheScreenEdgesAndRotationRecentres() throws Exception {
        FloatingService service = startFloating(0).get();
        FloatingView view = service.m_floating_view;
        // 470 x 320 px, less the 24 px status bar: a 320 x 56 view, centred at (75, 120).
        assertEquals(75, view.m_params.x);
        assertEquals(120, view.m_params.y);

        // Oversized drags are clamped: x to at most 470 - 320 = 150, and y to at most 320 - 24 -
        // 56 = 240.
        drag(view, 5000, 5000);
        assertEquals(470 - 320, view.m_params.x);
        assertEquals(320 - 24 - 56, view.m_params.y);
        drag(view, -5000, -5000);
        // Dragging past the top-left corner clamps both coordinates to 0.
        assertEquals(0, view.m_params.x);
        assertEquals(0, view.m_params.y);

        // A configuration change recentres the view at (150 / 2, 240 / 2) = (75, 120).
        service.onConfigurationChanged(service.getResources().getConfiguration());
        assertEquals(75, view.m_params.x);
        assertEquals(120, view.m_params.y);
    }

    /** Floats the row's stock as a user does with the permission granted, and starts the service. */
    static ServiceController<FloatingService> startFloating(int position) throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = launchMain();
        // The launch's own stop of any floating window.
        shadowOf(app()).getNextStoppedService();
        tapRow(main.m_recyclerview_stockquotes, position);
        clickDialogItem(main, MainActivity.TAG_DIALOG_MENU_SYMBOL, 1);
        assertTrue(main.isFinishing());
        Intent start = shadowOf(app()).getNextStartedService();
        // The service is built from the intent the activity sent, then created and started with
        // flags 0 and start id 1.
        return Robolectric.buildService(FloatingService.class, start).create().startCommand(0, 1);
    }

    static void waitForQuote(FloatingService service) throws InterruptedException {
        // Done once the price text is non-empty, which happens only after a quote has been shown.
        waitUntil("the quote", () -> service.m_tv_price.getText().length() > 0);
    }

    /** A finger put down on the view and moved by (dx, dy). */
    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time and start at (100, 100), so the window moves by
        // exactly (dx, dy) in a single move event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    static ArrayList<SimpleQuotesData> quotes(String change) {
        SimpleQuotesData quote = new SimpleQuotesData();
        // Only the fields the floating view shows are set, and all others stay null.
        quote.setexchange("HKG");
        quote.setsymbol("0700");
        quote.setlast_updated_time_short("Jun 12, 11:00 AM");
        quote.setlast_value("402.67");
        quote.setchange(change);
        ArrayList<SimpleQuotesData> list = new ArrayList<>();
        list.add(quote);
        return list;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
