// Stand-in for the Mobile Ads SDK's main-thread handler holder under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

import android.os.Handler;
import android.os.Looper;

public final class fk {
    public static final Handler b = new Handler(Looper.getMainLooper());

    private fk() {
    }
}
