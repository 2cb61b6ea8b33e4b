// Stand-in for com.google.android.gms.maps.MapsInitializer under the obfuscated name the app uses
// (Maps is a renderer: not rebuilt): there is nothing to initialise.
package d.f.b.c.i;

import android.content.Context;

public final class d_2 {
    private d_2() {
    }

    public static synchronized int a(Context context) {
        return 0;
    }
}
