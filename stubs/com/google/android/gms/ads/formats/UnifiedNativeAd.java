// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)); the app also reads it
// under its obfuscated name, d.f.b.c.a.t.l.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd extends d.f.b.c.a.t.l {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
