// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
