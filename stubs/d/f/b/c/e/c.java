// Stand-in for the map view's lifecycle delegate type of Google Play services (an obfuscated
// internal name the app's map code uses; Maps is a renderer: not rebuilt).
package d.f.b.c.e;

public interface c {
}
