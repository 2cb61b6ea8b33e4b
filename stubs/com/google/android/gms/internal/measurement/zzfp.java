// Stand-in for the serializable memoizing Supplier inside Google Play services' measurement library
// (Firebase Analytics, not rebuilt) under the name the app uses.
package com.google.android.gms.internal.measurement;

import d.f.b.c.h.k.n3;

import java.io.Serializable;

public final class zzfp<T> implements n3<T>, Serializable {
    private final n3<T> delegate;
    private transient boolean initialized;
    private transient T value;

    public zzfp(n3<T> delegate) {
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
