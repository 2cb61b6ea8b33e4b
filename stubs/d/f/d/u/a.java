// Stand-in for Firebase's LibraryVersion implementation under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.u;

public final class a extends e_2 {
    final String name;
    final String version;

    public a(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
