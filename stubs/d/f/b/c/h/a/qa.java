// Stand-in for the Mobile Ads SDK's mediation adapter initializer under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

import android.content.Context;

public final class qa {
    public static qa b;

    /** Initialises the mediation adapters: there are none. */
    public void a(Context context, String unused) {
    }
}
