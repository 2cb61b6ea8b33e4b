// Stand-in for the Mobile Ads SDK's view and display helper that MediaHelper calls under this name (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package app.imaging.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public final class b1 {
    private b1() {
    }

    /** Whether the view's window may show over the lock screen. */
    public static boolean J(View view) {
        View root = view.getRootView();
        return root != null && root.getLayoutParams() instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
    }

    /** The display's metrics. */
    public static DisplayMetrics b(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
