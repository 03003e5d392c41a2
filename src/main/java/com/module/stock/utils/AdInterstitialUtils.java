/*
 * Wraps a Google Mobile Ads interstitial. The constructor sets the unit id and a listener that
 * only logs lifecycle events. Callers are expected to call request() to load the ad, check
 * isLoaded(), and then call show(). Every method checks m_interstitial_ad for null, so calls after
 * it is cleared do nothing.
 */
package com.module.stock.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdInterstitialUtils {
    public static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    public static final String ID_ADMOB_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public InterstitialAd m_interstitial_ad;

    public AdInterstitialUtils(Context context) {
        m_interstitial_ad = new InterstitialAd(context);
        m_interstitial_ad.setAdUnitId(ID_ADMOB_INTERSTITIAL);
        // The callbacks only write to the debug log and do not change any state here.
        m_interstitial_ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Common.LOGD("[ADMOB][INTERSTITIAL][onAdLoaded]");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Common.LOGD("[ADMOB][INTERSTITIAL][onAdFailedToLoad] " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Common.LOGD("[ADMOB][INTERSTITIAL][onAdOpened]");
            }

            @Override
            public void onAdLeftApplication() {
                Common.LOGD("[ADMOB][INTERSTITIAL][onAdLeftApplication]");
            }

            @Override
            public void onAdClosed() {
                Common.LOGD("[ADMOB][INTERSTITIAL][onAdClosed]");
            }
        });
    }

    public void request() {
        if (m_interstitial_ad != null) {
            m_interstitial_ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Returns false when no ad object exists, so callers can test this before show().
     */
    public boolean isLoaded() {
        if (m_interstitial_ad != null) {
            return m_interstitial_ad.isLoaded();
        }

        return false;
    }

    public void show() {
        if (m_interstitial_ad != null) {
            m_interstitial_ad.show();
        }
    }

}
