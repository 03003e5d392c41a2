/*
 * Sets up the process before any screen starts: it starts ad initialization, registers the global
 * context holder, creates the notification channel and applies the saved theme. It initializes the
 * database only in one preference state.
 */
package kr.co.galbenix.stock_cn_hk;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.module.stock.config.Prefs;
import com.module.stock.utils.Common;
import com.module.stock.utils.GlobalAppContext;
import com.module.stock.utils.Noti;

public class StockApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * 애드몹 초기화
         */
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The callback is empty, so startup does not wait for the ad SDK to finish.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        /**
         * 초기화 전역변수
         */
        GlobalAppContext.getInstance(this);

        /**
         * 채널생성
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so older releases skip this.
            Noti.createChannel(this);
        }

        // The database is initialized only when Prefs.isShowAccessRights returns false.
        if (!Prefs.isShowAccessRights(this)) {
            /**
             * DB 초기화
             */
            Common.initDB(this);
        }

        /**
         * 테마 적용
         */
        Common.applyTheme(Prefs.getTheme(this));
    }
}
