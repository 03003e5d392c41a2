package com.module.stock.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdSize;
import com.module.stock.utils.AdUtils;
import com.module.stock.utils.TintUtils;

import kr.co.galbenix.stock_cn_hk.R;

/**
 * A base Activity that have the:
 * - Toolbar set
 * - Tinted all menu items to white
 * - Ads at the bottom of activity
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set by initToolbar(); stays null until a subclass calls it after setContentView(), because
     * findViewById() needs the layout in place.
     */
    public Toolbar m_toolbar;

    /**
     * Makes the found toolbar the support action bar, so menu preparation, tinting and the home
     * button below go through it.
     */
    public void initToolbar(@SuppressWarnings("SameParameterValue") int toolbar_id){
        // Find the toolbar view inside the activity layout
        m_toolbar = findViewById(toolbar_id);
        setSupportActionBar(m_toolbar);
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }

    public AdUtils m_ad;
    public boolean m_b_adrequest = true;

    public void setAdRequest(boolean b_adrequest) {
        m_b_adrequest = b_adrequest;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Change color of status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate() runs after the subclass onCreate() has called setContentView(), so the
        // ad_banner container can be found here. Looking it up in onCreate() would run before the
        // layout exists.
        m_ad = new AdUtils(BaseActivity.this, (RelativeLayout) findViewById(R.id.ad_banner), getAdSize());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Tint menu items to white color
        TintUtils.tintMenuIcons(menu, ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    *  Used for the CAB contextual action bar but still on the tool bar
    *  Simulate when a contextual action bar are started, tint it's icon
    */
    @Override
    public void onSupportActionModeStarted(@NonNull ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        // Action mode menus are built outside onPrepareOptionsMenu(), so their icons get the same
        // white tint here.
        if (mode.getMenu() != null) {
            // Tint menu items to white color
            TintUtils.tintMenuIcons(mode.getMenu(), ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        }
    }

    @Override
    public void onPause(){
        // The ad is paused before the activity pauses and resumed after it resumes. The null check
        // covers the time before onPostCreate() has built it.
        if (m_ad != null)
            m_ad.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (m_ad != null)
            m_ad.resume();
    }

    @Override
    public void onDestroy() {
        if (m_ad != null)
            m_ad.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adaptive banner size depends on the current orientation and width, so the old ad is
        // destroyed and a new one built with a fresh size.
        if (m_ad != null)
            m_ad.destroy();
        m_ad = null;
        m_ad = new AdUtils(BaseActivity.this, (RelativeLayout) findViewById(R.id.ad_banner), getAdSize());
    }

    /**
     * Returns the banner's ad size for the current device
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The ad width is in dp: 1080 px wide at density 2.625 gives 411 dp.
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }
}
