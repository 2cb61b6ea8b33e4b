// Stand-in for the billing library's internal logger under the name NavItemListener imports it by (Google Play Billing; billing is not rebuilt and answers unpaid).
package app.core.billing;

import android.util.Log;

public final class BillingLog {
    private BillingLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
