// Stand-in for Firebase's Dependency under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.j;

public final class r {
    /** The type depended on. */
    public final Class<?> a_4;
    private final int type;
    /** The injection: 0 direct, 1 provider. */
    public final int c;

    public r(Class<?> anInterface, int type, int injection) {
        this.a_4 = anInterface;
        this.type = type;
        this.c = injection;
    }

    /** isSet. */
    public boolean a() {
        return type == 2;
    }
}
