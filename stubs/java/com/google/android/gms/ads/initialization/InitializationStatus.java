// Stand-in for the Google Mobile Ads SDK's InitializationStatus: no mediation adapter is ever ready.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    /** Readiness per adapter name; empty, as no adapter exists here. */
    public Map<String, Boolean> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
