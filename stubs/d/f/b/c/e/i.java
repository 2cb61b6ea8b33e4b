// Stand-in for Google Play services' "resume" lifecycle step of a map view (an obfuscated internal
// class the app's map code uses; Maps is a renderer: not rebuilt).
package d.f.b.c.e;

public final class i implements a.a_2 {
    public i(a helper) {
    }

    @Override
    public int getState() {
        return 5;
    }

    @Override
    public void b(c delegate) {
    }
}
