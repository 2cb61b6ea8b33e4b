// Stand-in for Google Play services' ObjectWrapper under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.e;

public final class d_2<T> {
    final T wrapped;

    public d_2(T wrapped) {
        this.wrapped = wrapped;
    }
}
