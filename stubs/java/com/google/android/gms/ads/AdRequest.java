// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request, plus the no-fill error code.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code passed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
