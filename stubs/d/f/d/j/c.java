// Stand-in for Firebase's instance factory of a component under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.j;

public final class c {
    final Object instance;

    public c(Object instance) {
        this.instance = instance;
    }
}
