/*
 * Places a Google Mobile Ads banner into a caller-supplied RelativeLayout. The constructor builds
 * the AdView and starts loading at once. When the ad loads, the container's height is set to the
 * ad's height and the AdView is attached. If loading fails, the height goes back to WRAP_CONTENT.
 * resume(), pause() and destroy() follow the host's lifecycle, and after destroy() the other
 * methods do nothing.
 */
package com.module.stock.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdUtils {
    public static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_INTERSTITIAL_VIDEO = "ca-app-pub-3940256099942544/8691691433";
    public static final String TEST_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    public static final String ID_ADMOB_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    public RelativeLayout m_adview;
    public AdView m_admob;
    public RelativeLayout.LayoutParams m_admob_params;

    public AdUtils(final Context context, RelativeLayout relativeLayout, AdSize admob_size) {
        m_adview = relativeLayout;

        if (m_admob == null) {
            m_admob = new AdView(context);
            m_admob.setAdUnitId(ID_ADMOB_BANNER);
            m_admob.setAdSize(admob_size);

            m_admob_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            m_admob_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            m_admob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (m_adview != null) {
                        // Height comes from the ad size, for example a 50dp-high banner at density
                        // 3 is 150px. The views are cleared first because a reload through
                        // request() fires onAdLoaded again, and re-adding a view that already has
                        // a parent throws.
                        m_adview.getLayoutParams().height = m_admob.getAdSize().getHeightInPixels(context);
                        m_adview.removeAllViews();
                        m_adview.addView(m_admob, m_admob_params);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (m_adview != null) {
                        // If the container has no layout params yet, getLayoutParams() returns
                        // null; the resulting exception is caught and nothing changes.
                        try {
                            m_adview.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        m_admob.loadAd(new AdRequest.Builder().build());
    }

    public void resume() {
        if (m_admob != null) {
            m_admob.resume();
        }
    }

    public void pause() {
        if (m_admob != null) {
            m_admob.pause();
        }
    }
    /**
     * The banner is detached from the container before it is destroyed. Setting m_adview to null
     * makes any later listener callbacks skip the layout.
     */
    public void destroy() {
        if (m_adview != null) {
            m_adview.removeAllViews();
            m_adview = null;
        }

        if (m_admob != null) {
            m_admob.destroy();
            m_admob = null;
        }
    }

    /**
     * Loads a new banner into the same AdView; each successful load re-attaches it through
     * onAdLoaded.
     */
    public void request() {
        if (m_admob != null) {
            m_admob.loadAd(new AdRequest.Builder().build());
        }
    }
}
