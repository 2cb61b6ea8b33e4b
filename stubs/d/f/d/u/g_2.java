// Stand-in for Firebase's LibraryVersionComponent.VersionExtractor under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.u;

public interface g_2<T> {
    String a(T context);
}
