// Stand-in for Google Play services' "create" lifecycle step of a map view (an obfuscated internal
// class the app's map code uses; Maps is a renderer: not rebuilt).
package d.f.b.c.e;

import android.os.Bundle;

public final class g_2 implements a.a_2 {
    public g_2(a helper, Bundle savedState) {
    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public void b(c delegate) {
    }
}
