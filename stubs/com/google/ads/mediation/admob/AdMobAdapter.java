// Stand-in for com.google.ads.mediation.admob.AdMobAdapter, the key of AdMob's network extras (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
