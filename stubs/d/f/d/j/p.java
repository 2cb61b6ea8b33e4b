// Stand-in for Firebase's CycleDetector node under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.j;

import java.util.HashSet;
import java.util.Set;

public final class p {
    /** The component. */
    public final d_2<?> a;
    /** The nodes it depends on. */
    public final Set<p> b = new HashSet<>();
    /** The nodes depending on it. */
    public final Set<p> c = new HashSet<>();

    public p(d_2<?> component) {
        this.a = component;
    }

    /** Whether nothing depends on it any more. */
    public boolean a() {
        return c.isEmpty();
    }
}
