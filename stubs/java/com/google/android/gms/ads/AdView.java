// Stand-in for the Google Mobile Ads SDK's AdView: a banner view that never gets an ad (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Nothing is ever requested from an ad unit here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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

    public void resume() {
    }

    public void pause() {
    }

    /** Drops load results still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
