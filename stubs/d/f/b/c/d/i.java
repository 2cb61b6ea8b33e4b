// Stand-in for a merged helper class of Google Play services under the obfuscated name the app
// uses: the Mobile Ads SDK's logging, Preconditions.checkNotNull and Maps'
// CameraUpdateFactory.newLatLngZoom (ads and maps are not rebuilt).
package d.f.b.c.d;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public final class i {
    private static final String TAG = "Ads";

    private i() {
    }

    /** Logs an error. */
    public static void b3(String message) {
        Log.e(TAG, message);
    }

    /** Logs an error with its cause. */
    public static void I2(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /** Logs a warning. */
    public static void Z2(String message) {
        Log.w(TAG, message);
    }

    /** Logs a warning with its cause. */
    public static void O2(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    /** Preconditions.checkNotNull. */
    public static <T> T g(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** CameraUpdateFactory.newLatLngZoom. */
    public static d.f.b.c.i.a L(LatLng latLng, float zoom) {
        return new d.f.b.c.i.a(latLng, zoom);
    }
}
