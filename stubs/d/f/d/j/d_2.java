// Stand-in for Firebase's Component (and its Builder) under the obfuscated name the app uses (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package d.f.d.j;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class d_2<T> {
    /** The types it provides. */
    public final Set<Class<? super T>> a_4;
    /** Its dependencies. */
    public final Set<r> b;
    private final int type;
    private final Object factory;

    private d_2(Set<Class<? super T>> provided, Set<r> dependencies, int type, Object factory) {
        this.a_4 = Collections.unmodifiableSet(provided);
        this.b = Collections.unmodifiableSet(dependencies);
        this.type = type;
        this.factory = factory;
    }

    /** builder(type). */
    public static <T> b<T> a(Class<T> anInterface) {
        return new b<>(anInterface);
    }

    /** Whether it is a value component (type 0). */
    public boolean b() {
        return type == 0;
    }

    public static final class b<T> {
        private final Set<Class<? super T>> provided = new HashSet<>();
        private final Set<r> dependencies = new HashSet<>();
        /** The instantiation type. */
        public int d_4;
        /** The factory. */
        public Object e;

        b(Class<T> anInterface) {
            provided.add(anInterface);
        }

        /** add(dependency). */
        public b<T> a(r dependency) {
            if (provided.contains(dependency.a_4)) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            dependencies.add(dependency);
            return this;
        }

        /** build(). */
        public d_2<T> b() {
            if (e == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new d_2<>(provided, dependencies, d_4, e);
        }
    }
}
