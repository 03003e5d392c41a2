package com.module.stock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.activity.BaseActivity;
import com.module.stock.activity.MainActivity;
import com.module.stock.config.Prefs;
import com.module.stock.helper.Db;

import com.sun.net.httpserver.HttpServer;

import finance.FinanceServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its manifest joins it, with the quote and news addresses pointed at the
 * market-data stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StockTestBase {
    public static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FinanceServer.start(0);
    }

    @Before
    public void pointAtServer() {
        System.setProperty("stock.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("stock.api.url");
    }

    /**
     * Db is a process-wide singleton; each test's application is a new process, so the next test
     * must open its own database.
     */
    @After
    public void closeDb() throws Exception {
        FinanceServer.clock = Clock.systemUTC();
        if (Db.m_db != null) {
            Db.m_db.m_customdb_open_helper.close();
            Db.m_db = null;
        }
        // The activities of a finished test are never destroyed, so AppCompat would still apply a
        // theme change to them: they are forgotten with their process.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /**
     * Fixes the stand-in server's time at Wednesday 11:00 in Shanghai and Hong Kong, while every
     * session is open; each test's end gives the server its real clock back.
     */
    public static void fixClockInSession() {
        FinanceServer.clock = Clock.fixed(Instant.parse("2024-06-12T03:00:00Z"), ZoneOffset.UTC);
    }

    /** Runs the main looper (and the time its delayed messages wait) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run on, so delayed messages (the 300 ms quote update) fire. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts MainActivity past the access-rights dialog and waits for the watchlist's quotes. */
    public static MainActivity launchMain() throws InterruptedException {
        Prefs.setShowAccessRights(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(300);
        waitForQuotes(activity);
        return activity;
    }

    public static void waitForQuotes(MainActivity activity) throws InterruptedException {
        waitUntil("the watchlist", () -> !activity.m_stockquotes_datas.isEmpty()
                && activity.m_spin_kit.getVisibility() != View.VISIBLE);
    }

    /** The alert dialog of the dialog fragment shown under the tag. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    /** Presses a button of the dialog fragment shown under the tag. */
    public static void clickDialog(FragmentActivity activity, String tag, int which) {
        dialog(activity, tag).getButton(which).performClick();
        idle();
    }

    /** Taps an item of the list dialog fragment shown under the tag. */
    public static void clickDialogItem(FragmentActivity activity, String tag, int position) {
        dialog(activity, tag).getListView().performItemClick(null, position, position);
        idle();
    }

    /** Taps the activity's view and runs what the tap posts. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a row of the list as a finger does: scrolled into view, down and up at its centre, long
     * enough after any earlier tap that the two don't make a double tap.
     */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        advance(ViewConfiguration.getDoubleTapTimeout() + 100);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Selects an item of the activity's toolbar menu, as a tap on it does. */
    public static void clickMenu(BaseActivity activity, int id) {
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Holds a touch on a row past the long-press time; returns the touch's start time. */
    public static long pressRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                (row.getLeft() + row.getRight()) / 2f, (row.getTop() + row.getBottom()) / 2f, 0));
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        return now;
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
