/*
 * Starts the market-data server on a port the system picks and points the app at it through the
 * stock.api.url property. It then launches the package's launcher activity under Robolectric,
 * waits for the main activity's data, and paints its window into a PNG. The finally block stops
 * the server and clears the property even when launching or drawing throws.
 */
package kr.co.galbenix.stock_cn_hk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.module.stock.activity.MainActivity;

import com.sun.net.httpserver.HttpServer;

import finance.FinanceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the market-data stand-in on a free port of 127.0.0.1, starts
 * the app as its host would (StockApplication from the manifest, then the launcher activity), lets
 * the watchlist and the index panel load, and saves the main window as target/screenshot.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; getAddress() then reports the one actually
        // bound.
        HttpServer server = FinanceServer.start(0);
        try {
            System.setProperty("stock.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // The cast requires the manifest's launcher to be MainActivity; any other launcher
            // throws ClassCastException here.
            MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

            long end = System.currentTimeMillis() + 30000;
            // Polls for up to 30 s until the quote list has items, the index text is non-empty and
            // the spinner is gone; on timeout it captures whatever is shown.
            while ((main.m_stockquotes_datas.isEmpty() || main.m_tv_hsi_index.getText().length() == 0
                    || main.m_spin_kit.getVisibility() == View.VISIBLE) && System.currentTimeMillis() < end) {
                // Runs main-looper tasks due within the next 100 ms; the sleep gives background
                // threads real time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }

            View decor = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of the main window: " + file);
        } finally {
            server.stop(0);
            System.clearProperty("stock.api.url");
        }
    }
}
