// Stand-in for Play Core's ReviewManager implementation under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.f;

import android.os.Handler;
import android.os.Looper;

public final class c {
    public final g_2 a;
    public final Handler b = new Handler(Looper.getMainLooper());

    public c(g_2 service) {
        this.a = service;
    }
}
