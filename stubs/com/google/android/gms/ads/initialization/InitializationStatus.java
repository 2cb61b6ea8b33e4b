// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
