/*
 * Runs a floating overlay that shows the latest quote for one stock symbol and can refresh it on a
 * timer. start() sends the START action with a bundle, and onStartCommand passes it to show().
 * show() sizes and shows the view, stores the symbol, posts the first update message and moves the
 * service to the foreground. Each update message calls getStockQuotes(), which looks up the
 * symbol's database rows, joins their ids and starts a RequestGFQuotes call. The listener fills
 * the text views from the first result. The message reschedules itself while Prefs.isQuotesUpdate
 * holds, and hide() on destroy cancels it and drops the handler.
 */
package com.module.stock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.stock.activity.MainActivity;
import com.module.stock.api.google.RequestGFQuotes;
import com.module.stock.config.Constants;
import com.module.stock.config.Prefs;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.helper.Db;
import com.module.stock.listener.ISimpleQuotesListener;
import com.module.stock.listener.ISizeChangeListener;
import com.module.stock.utils.Common;
import com.module.stock.utils.GlobalAppContext;
import com.module.stock.view.FloatingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.galbenix.stock_cn_hk.R;

public class FloatingService extends Service implements View.OnClickListener, ISizeChangeListener {
    /**
     * show() reads the symbol from this bundle under the key "KEYS_INTENT_STOCK_SYMBOL".
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FloatingService.class);
        intent.setAction(ACTION_FLOATING_START);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, FloatingService.class));
    }

    /**
     * The intent is only built here, not sent; show() hands it to the ongoing notification, so the
     * STOP action comes back through onStartCommand.
     */
    public static Intent stopIntent(Context context) {
        Intent intent = new Intent(context, FloatingService.class);
        intent.setAction(ACTION_FLOATING_STOP);

        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Common.LOGD("[FLOATING][onStartCommand]");
        // A null intent is skipped. START_NOT_STICKY means the system does not restart the service
        // after killing it, so no null-intent restart is requested. Any action other than START or
        // STOP is ignored.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_FLOATING_START.equalsIgnoreCase(action)) {
                this.show(intent.getExtras());
            } else if (ACTION_FLOATING_STOP.equalsIgnoreCase(action)) {
                this.stopSelf();
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Width as a fraction of the shorter screen side; 1.0 uses the whole shorter side.
        m_default_width_rate = 1.0F;

        int nm_floating_height = Common.convertDpToPx(GlobalAppContext.getApplicationContext(), 56.0F);
        // Bar height relative to the shorter screen side. For example, 56dp at density 3 is 168px,
        // and on a 1080x2340 screen that gives 168 / 1080 ≈ 0.156.
        m_aspect_ratio = (float) nm_floating_height / Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        if (m_floating_view == null) {
            // A Service context has no activity theme, so the view is built with one that carries
            // AppTheme_Floating.
            ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.AppTheme_Floating);

            m_floating_view = new FloatingView(context, this);

            m_floating_view.findViewById(R.id.floating_iv_floating_out).setOnClickListener(this);

            m_iv_refresh = m_floating_view.findViewById(R.id.floating_iv_refresh);
            m_iv_refresh.setOnClickListener(this);


            m_tv_symbol = m_floating_view.findViewById(R.id.floating_tv_symbol);
            m_tv_company = m_floating_view.findViewById(R.id.floating_tv_company);
            m_tv_price = m_floating_view.findViewById(R.id.floating_tv_price);
            m_tv_date = m_floating_view.findViewById(R.id.floating_tv_date);
            m_tv_change = m_floating_view.findViewById(R.id.floating_tv_change);
            m_tv_percent = m_floating_view.findViewById(R.id.floating_tv_percent);
            m_iv_arrow = m_floating_view.findViewById(R.id.floating_iv_arrow);
            m_iv_change = m_floating_view.findViewById(R.id.floating_iv_change);
        }

        // The no-argument Handler binds to the Looper of the creating thread; onCreate runs on the
        // main thread, so updates and view changes happen there.
        m_handler_quotesupdate = new HandlerQuotesUpdate(this);
    }

    @Override
    public void onDestroy() {
        Common.LOGD("[FLOATING][onDestroy]");

        hide();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-runs sizing and recentres the view. Because the width comes from the shorter side, it
        // stays the same across orientations.
        super.onConfigurationChanged(newConfig);

        initDisplay();
    }

    public float m_default_width_rate;
    public float m_aspect_ratio;
    public FloatingView m_floating_view;
    public String m_symbol;

    @Override
    public void onClick(View view) {
        // Stopping the service triggers onDestroy, which hides the overlay. NEW_TASK is required
        // to start an activity from a service context, and CLEAR_TOP removes activities above an
        // existing MainActivity.
        if (view.getId() == R.id.floating_iv_floating_out) {
            FloatingService.stop(GlobalAppContext.getApplicationContext());

            Intent intent = new Intent(FloatingService.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else  if (view.getId() == R.id.floating_iv_refresh) {
            // The spin is cleared by the listener in onNext or onError. After hide() the handler
            // is null, so a click only animates.
            Animation rotate = AnimationUtils.loadAnimation(GlobalAppContext.getApplicationContext(), R.anim.rotate);
            m_iv_refresh.startAnimation(rotate);

            if (m_handler_quotesupdate != null) {
                m_handler_quotesupdate.sendEmptyMessage(HANDLER_QUOTES_UPDATE);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSizeChanged() {
    }

    private void initDisplay() {
        // Example: with a 1080x2340 screen and a rate of 1.0, nw is 1080. The view gets the ratio,
        // then the width, then is recentred and redrawn.
        int nw = (int) (Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * m_default_width_rate);

        m_floating_view.setRatio(m_aspect_ratio);
        m_floating_view.adjustSize(nw);
        m_floating_view.toCenter();
        m_floating_view.update();
    }

    public static final int HANDLER_QUOTES_UPDATE = 300;
    public static final String ACTION_FLOATING_START = "com.example.stock_cn_hk.floating.start";
    public static final String ACTION_FLOATING_STOP = "com.example.stock_cn_hk.floating.stop";
    public HandlerQuotesUpdate m_handler_quotesupdate;
    /**
     * Static, holding only a WeakReference, so queued delayed messages do not keep a destroyed
     * service reachable. If the service has been collected, the message is dropped.
     */
    public static class HandlerQuotesUpdate extends Handler {
        public final WeakReference<FloatingService> m_wrapper;

        public HandlerQuotesUpdate(FloatingService owner) {
            m_wrapper = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingService service = m_wrapper.get();

            if (service != null) {
                service.quotesUpdateHandleMessage(msg);
            }
        }
    }

    private void show(Bundle bundle) {
        // With automatic updates on, the manual refresh button is hidden.
        if (Prefs.isQuotesUpdate(this)) {
            if (m_iv_refresh != null) {
                m_iv_refresh.setVisibility(View.GONE);
            }
        }

        initDisplay();
        m_floating_view.show();

        m_symbol = bundle.getString("KEYS_INTENT_STOCK_SYMBOL");

        // A refresh still queued from an earlier start is dropped, so one chain of updates runs.
        if (m_handler_quotesupdate != null) {
            m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
            m_handler_quotesupdate.sendEmptyMessage(HANDLER_QUOTES_UPDATE);
        }

        Context context = GlobalAppContext.getApplicationContext();

        // Foreground status uses the ongoing notification id and carries the stop intent.
        startForeground(Constants.DEFAULT_NOTIFICATION_ONGOING_ID, Common.createNotification(context, FloatingService.stopIntent(context), getString(R.string.notification_message), getString(R.string.notification_ticker), true));
    }
    private void hide() {
        Common.LOGD("[FLOATING][hide]");

        if (m_floating_view != null) {
            m_floating_view.hide();
        }

        // Nulling the handler also stops onClick from posting further refreshes.
        if (m_handler_quotesupdate != null) {
            m_handler_quotesupdate.removeMessages(HANDLER_QUOTES_UPDATE);
            m_handler_quotesupdate = null;
        }

        stopForeground(true);
    }

    public ImageView m_iv_change;
    public ImageView m_iv_arrow;
    public TextView m_tv_symbol;
    public TextView m_tv_company;
    public TextView m_tv_price;
    public TextView m_tv_date;
    public TextView m_tv_change;
    public TextView m_tv_percent;
    public ImageView m_iv_refresh;

    private void getStockQuotes() {
        Common.LOGD("[getStockQuotes]");

        // Escape single quotes so the symbol cannot break out of the SQL literal
        String symbol = m_symbol != null ? m_symbol.replace("'", "''") : null;
        // If m_symbol is null, the concatenation puts the text 'null' into the clause.
        String where = "DB_RECORD_SYMBOL = '" + symbol + "'";
        final ArrayList<SimpleQuotesData> list = Db.getInstance().getSimpleQuotesbySelection(where);

        if (list != null) {
            StringBuilder stringBuilder = new StringBuilder();

            int size = list.size();
            SimpleQuotesData simpleQuotesData;
            // Joins every row's mid with "|"; for example, ids a, b and c give "a|b|c". A single
            // row gives no separator, and an empty list sends an empty string.
            for (int i = 0; i < size; i++) {
                simpleQuotesData = list.get(i);

                stringBuilder.append(simpleQuotesData.getmid());
                if (i != size -1) {
                    stringBuilder.append("|");
                }
            }

            RequestGFQuotes requestGFQuotes = new RequestGFQuotes(m_simple_quotes_listener);
            requestGFQuotes.execute(stringBuilder.toString());
        }
    }

    /**
     * Runs when RequestGFQuotes delivers its result. Only the first quote in the list is shown.
     */
    public ISimpleQuotesListener m_simple_quotes_listener = new ISimpleQuotesListener() {
        @Override
        public void onNext(ArrayList<SimpleQuotesData> list) {
            if (m_iv_refresh != null) {
                m_iv_refresh.clearAnimation();
            }

            int size = list.size();
            Common.LOGD("[ISimpleQuotesListener] STOCK SIZE = " + size);

            if (size > 0) {
                SimpleQuotesData simpleQuotesData = list.get(0);

                StringBuilder stringBuilder = new StringBuilder(simpleQuotesData.getexchange());
                stringBuilder.append(":").append(simpleQuotesData.getsymbol());
                m_tv_symbol.setText(stringBuilder.toString());

                m_tv_company.setText(simpleQuotesData.getname());

                String date = simpleQuotesData.getlast_updated_time_short();

                // Drop the time zone suffix together with the preceding separator
                int gmtIndex = date.indexOf("GMT");
                // gmtIndex > 0 rules out index 0, where substring(0, -1) would throw. For example,
                // "4:00PM GMT+8" has GMT at 7, leaving "4:00PM".
                if (gmtIndex > 0) {
                    date = date.substring(0, gmtIndex - 1);
                }
                m_tv_date.setText(date);

                StringBuilder builder = new StringBuilder(simpleQuotesData.getlast_value());

                // The currency sign follows the exchange: "HKG" appends " HK$", and any other
                // exchange appends " ¥".
                if ("HKG".equalsIgnoreCase(simpleQuotesData.getexchange())) {
                    builder.append(" HK$");
                } else {
                    builder.append(" \u00a5");
                }

                m_tv_price.setText(builder.toString());
                m_tv_change.setText(simpleQuotesData.getvalue_change());
                m_tv_percent.setText(simpleQuotesData.getpercent_change());

                // "NEGATIVE" selects the down images, "POSITIVE" the up images, and any other
                // value the unchanged images.
                if (simpleQuotesData.getchange().equals("NEGATIVE")) {
                    m_iv_change.setImageResource(R.drawable.background_down_rectround);
                    m_iv_arrow.setImageResource(R.drawable.ic_down);
                } else if (simpleQuotesData.getchange().equals("POSITIVE")) {
                    m_iv_change.setImageResource(R.drawable.background_up_rectround);
                    m_iv_arrow.setImageResource(R.drawable.ic_up);
                } else {
                    m_iv_change.setImageResource(R.drawable.background_same_rectround);
                    m_iv_arrow.setImageResource(R.drawable.ic_no_change);
                }
            }
        }

        @Override
        public void onError(String message) {
            if (m_iv_refresh != null) {
                m_iv_refresh.clearAnimation();
            }
        }
    };

    private void quotesUpdateHandleMessage(Message msg) {
        if (msg.what == HANDLER_QUOTES_UPDATE) {
            getStockQuotes();

            if (Prefs.isQuotesUpdate(this)) {
                // The period is treated as seconds plus a 10-second margin; for example, 20 gives
                // (20 + 10) * 1000 = 30000 ms before the next update.
                int period = Prefs.getUpdatePeriod(this) + 10;

                m_handler_quotesupdate.sendEmptyMessageDelayed(HANDLER_QUOTES_UPDATE, period * 1000);
            }
        }
    }
}
