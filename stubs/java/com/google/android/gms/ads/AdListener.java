// Stand-in for the Google Mobile Ads SDK's AdListener: ad lifecycle callbacks, all no-ops by default.
package com.google.android.gms.ads;

import android.os.Handler;

public abstract class AdListener {
    /** Tells this listener, on the handler's thread, that no ad was available. */
    void postNoFill(Handler handler) {
        handler.post(() -> onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
