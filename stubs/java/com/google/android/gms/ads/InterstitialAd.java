// Stand-in for the Google Mobile Ads SDK's InterstitialAd: never loads (no fill), so never shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** Nothing is ever requested from an ad unit here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is ever served: the listener hears so on the main thread. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.postNoFill(handler);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {
    }
}
