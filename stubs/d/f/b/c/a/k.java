// Stand-in for com.google.android.gms.ads.InterstitialAd under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)): each load fails with no fill.
package d.f.b.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class k {
    private AdListener listener;

    public k(Context context) {
    }

    /** setAdUnitId. */
    public void c(String adUnitId) {
    }

    /** setAdListener. */
    public void b(AdListener adListener) {
        this.listener = adListener;
    }

    /** No ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** loadAd: answered with ERROR_CODE_NO_FILL on the main thread. */
    public void a(d_2 adRequest) {
        final AdListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onAdFailedToLoad(3);
                }
            });
        }
    }
}
