package common.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.io.File;

/**
 * The platform level the app runs on, and ids for views built in code.
 */
public class DeviceInfo {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Generated ids never clash with the R.id values that aapt assigns.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Deletes a bitmap that DisplayHelper.saveBitmap stored under name; a missing one is left.
     */
    public static void removeFile(Context context, String name) {
        new File(context.getCacheDir(), name).delete();
    }
}
