// Stand-in for Material Components' ElevationOverlayProvider under the obfuscated name the app uses.
package d.f.b.d.p;

public final class a {
    /** Whether the elevation overlay is on. */
    public boolean a_4;
}
