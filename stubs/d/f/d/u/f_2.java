// Stand-in for Firebase's library version factory under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.u;

public final class f_2 {
    final String name;
    final g_2<?> extractor;

    public f_2(String name, g_2<?> extractor) {
        this.name = name;
        this.extractor = extractor;
    }
}
