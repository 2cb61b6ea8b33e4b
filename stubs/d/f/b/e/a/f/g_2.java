// Stand-in for Play Core's in-app review service under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)): there is no Play Store to connect to, so its connection is null.
package d.f.b.e.a.f;

import android.content.Context;

public final class g_2 {
    /** The logger. */
    public static final d.f.b.e.a.d.f_2 c = new d.f.b.e.a.d.f_2("PlayCore");

    /** The connection to the Play Store's review service: none here. */
    public final Connection a = null;
    /** The package name. */
    public final String b;

    public g_2(Context context) {
        this.b = context.getPackageName();
    }

    /** A connection runs remote requests. */
    public interface Connection {
        void a(e_2 request);
    }
}
