// Stand-in for com.google.android.gms.ads.AdRequest (and its Builder) under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.a;

import android.os.Bundle;

public final class d_2 {
    public d_2(a builder) {
    }

    public static final class a {
        /** addNetworkExtrasBundle. */
        public a a(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }
    }
}
