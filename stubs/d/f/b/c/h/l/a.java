// Stand-in for the billing library's internal logger and bundle reader under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.f.b.c.h.l;

import android.os.Bundle;
import android.util.Log;

public final class a {
    private a() {
    }

    /** Logs a verbose message. */
    public static void a(String tag, String message) {
        Log.v(tag, message);
    }

    /** Logs a warning. */
    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    /** The response code in a billing service answer (6, ERROR, when there is none). */
    public static int d(Bundle bundle, String tag) {
        if (bundle == null) {
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        return code instanceof Integer ? (Integer) code : 6;
    }

    /** The debug message in a billing service answer. */
    public static String e(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
