package app.display;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once by init when the process starts.
 */
public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;
    /**
     * Configuration.SCREENLAYOUT_SIZE_*: 1 small, 2 normal, 3 large, 4 xlarge.
     */
    public static int screenSize;
    /**
     * -1 until the device check has run, then 1 for the old Galaxy Tab models and 0 otherwise.
     */
    public static int galaxyTabFlag = -1;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
