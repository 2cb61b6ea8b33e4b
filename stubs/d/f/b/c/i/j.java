// Stand-in for Google Maps' internal wrapper of an OnMapReadyCallback (an obfuscated internal class
// the app's map code uses; Maps is a renderer: not rebuilt).
package d.f.b.c.i;

public final class j {
    final e_2 callback;

    public j(e_2 callback) {
        this.callback = callback;
    }
}
