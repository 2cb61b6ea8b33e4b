// Stand-in for com.google.android.gms.maps.CameraUpdate under the obfuscated name the app uses
// (Maps is a renderer: not rebuilt): where to move the camera.
package d.f.b.c.i;

import com.google.android.gms.maps.model.LatLng;

public final class a {
    public final Object a;

    public a(LatLng target, float zoom) {
        this.a = new Object[]{target, zoom};
    }
}
