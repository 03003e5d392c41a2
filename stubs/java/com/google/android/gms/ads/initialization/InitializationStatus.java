// Stand-in for the Google Mobile Ads SDK's InitializationStatus: no mediation adapter is ever ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
