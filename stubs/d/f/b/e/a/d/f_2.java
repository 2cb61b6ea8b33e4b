// Stand-in for Play Core's logger under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.d;

import android.util.Log;

import java.util.Locale;

public final class f_2 {
    private final String tag;

    public f_2(String tag) {
        this.tag = tag;
    }

    /** Logs at the given android.util.Log level. */
    public void b(int level, String format, Object[] args) {
        Log.println(level, tag, String.format(Locale.US, format, args));
    }
}
