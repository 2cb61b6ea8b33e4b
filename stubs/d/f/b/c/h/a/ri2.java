// Stand-in for the Mobile Ads SDK's task telling a listener the initialization status under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class ri2 implements Runnable {
    private final pi2 manager;
    private final OnInitializationCompleteListener listener;

    public ri2(pi2 manager, OnInitializationCompleteListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onInitializationComplete(manager.a());
    }
}
