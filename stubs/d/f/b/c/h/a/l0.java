// Stand-in for the Mobile Ads SDK's table of feature flags under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)): each holds its default.
package d.f.b.c.h.a;

import android.content.Context;

public final class l0 {
    public static final y<Boolean> C1 = new y<>(false);
    public static final y<Boolean> D1 = new y<>(false);
    public static final y<Boolean> F3 = new y<>(false);
    /** Initialization functionality is available. */
    public static final y<Boolean> R2 = new y<>(true);
    public static final y<Boolean> o4 = new y<>(false);
    public static final y<Boolean> p4 = new y<>(false);
    public static final y<String> q4 = new y<>("");
    public static final y<Integer> r4 = new y<>(0);
    public static final y<Boolean> s4 = new y<>(false);

    private l0() {
    }

    /** Loads the flags: the defaults stand. */
    public static void a(Context context) {
    }
}
