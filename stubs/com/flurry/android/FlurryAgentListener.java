// Stand-in for com.flurry.android.FlurryAgentListener (Flurry Analytics, the analytics tracker:
// not rebuilt).
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
