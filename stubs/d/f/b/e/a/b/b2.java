// Stand-in for a Play Core component module (holds the context) under the obfuscated name the app uses (Play Core (not served in 1.x)).
package d.f.b.e.a.b;

import android.content.Context;

public final class b2 {
    final Context context;

    public b2(Context context) {
        this.context = context;
    }
}
