// Stand-in for the Mobile Ads SDK's feature flag under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class y<T> {
    final T value;

    y(T value) {
        this.value = value;
    }
}
