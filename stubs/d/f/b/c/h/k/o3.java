// Stand-in for the memoizing Supplier inside Google Play services' measurement library (Firebase
// Analytics, not rebuilt) under the obfuscated name the app uses.
package d.f.b.c.h.k;

public final class o3<T> implements n3<T> {
    private final n3<T> delegate;
    private boolean initialized;
    private T value;

    public o3(n3<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized T a() {
        if (!initialized) {
            value = delegate.a();
            initialized = true;
        }
        return value;
    }
}
