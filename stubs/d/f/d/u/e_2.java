// Stand-in for Firebase's LibraryVersion under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.u;

public abstract class e_2 {
}
