// Stand-in for Firebase's CycleDetector key (a provided type) under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.j;

public final class q {
    private final Class<?> type;
    /** Whether several components may provide it (a set). */
    public final boolean b;

    public q(Class<?> type, boolean set, Object unused) {
        this.type = type;
        this.b = set;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof q && ((q) o).type.equals(type) && ((q) o).b == b;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (b ? 1 : 0);
    }
}
