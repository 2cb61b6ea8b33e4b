// Stand-in for the Supplier interface inside Google Play services' measurement library (Firebase
// Analytics, not rebuilt) under the obfuscated name the app uses.
package d.f.b.c.h.k;

public interface n3<T> {
    T a();
}
