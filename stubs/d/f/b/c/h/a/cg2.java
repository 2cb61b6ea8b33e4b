// Stand-in for the Mobile Ads SDK's singleton of client helpers under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

import android.content.Context;

public final class cg2 {
    public static final cg2 j = new cg2();

    /** The display helper. */
    public final Display a = new Display();
    /** The flag reader. */
    public final Flags f = new Flags();

    private cg2() {
    }

    public static final class Display {
        /** Pixels to density-independent pixels. */
        public int f(Context context, int px) {
            return Math.round(px / context.getResources().getDisplayMetrics().density);
        }
    }

    public static final class Flags {
        /** A flag's value. */
        public <T> T a(y<T> flag) {
            return flag.value;
        }
    }
}
