// Stand-in for Play Core's in-app review service under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)): the stand-in service answers each review-flow request at once.
package d.f.b.e.a.f;

import android.content.Context;

public final class g_2 {
    /** The logger. */
    public static final d.f.b.e.a.d.f_2 c = new d.f.b.e.a.d.f_2("PlayCore");

    /** The connection to the review service: it runs each request at once. */
    public final Connection a = new Connection() {
        @Override
        public void a(e_2 request) {
            request.run();
        }
    };
    /** The package name. */
    public final String b;
    final Context context;

    public g_2(Context context) {
        this.b = context.getPackageName();
        this.context = context;
    }

    /** A connection runs remote requests. */
    public interface Connection {
        void a(e_2 request);
    }
}
