// Stand-in for com.google.android.gms.maps.OnMapReadyCallback under the obfuscated name the app
// uses (Maps is a renderer: not rebuilt).
package d.f.b.c.i;

public interface e_2 {
    void a(b googleMap);
}
