// Stand-in for com.google.android.gms.maps.model.CircleOptions under the obfuscated name the app
// uses, with the fields it sets (Maps is a renderer: not rebuilt).
package d.f.b.c.i.h;

import com.google.android.gms.maps.model.LatLng;

public final class b {
    public LatLng c;
    public double d_4;
    public float e = 10f;
    public int f = 0xff000000;
    public int g;
    public boolean i_2 = true;
}
