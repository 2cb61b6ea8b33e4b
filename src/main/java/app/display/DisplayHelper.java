package app.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Turns dp values into pixels for the views built in code, and loads drawables. A density of 0
 * uses the screen's own; any other value (in dpi) scales everything as if the screen had it, so
 * large low-density screens can draw bigger.
 */
public class DisplayHelper {
    /**
     * Whether View.setLayerType has been looked up, and the method found, if any.
     */
    public static boolean setLayerTypeChecked;
    public static Method setLayerTypeMethod;

    public final Context context;
    public final float density;

    public DisplayHelper(Context context, int densityDpi) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = densityDpi > 0 ? densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT : metrics.density;
    }

    /**
     * Rounds to the nearest pixel: 15dp at density 1.5 is 23px.
     */
    public int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    public int dpToPx(float value) {
        return dp(value);
    }

    public int scale(float value) {
        return dp(value);
    }

    /**
     * The size is in dp and is set in pixels, so text scales with the rest of the layout.
     */
    public void setTextSize(TextView view, float size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * density);
    }

    public void applyTextSize(TextView view, float size) {
        setTextSize(view, size);
    }

    public void setTextSizeSp(TextView view, float size) {
        setTextSize(view, size);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public Drawable drawable(int id) {
        return getDrawable(id);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        setBackground(view, background);
    }

    public static void setBackgroundCompat(View view, Drawable background) {
        setBackground(view, background);
    }

    /**
     * Stores the bitmap under name in the cache directory, where the avatar loaders look too: as
     * PNG when png is set, else as JPEG. A failed write is only logged.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name, boolean png) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name));
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under name.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
