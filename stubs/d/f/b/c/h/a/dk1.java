// Stand-in for the Mobile Ads SDK's repackaged Guava Splitter strategy under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class dk1 {
    final sj1 separator;

    public dk1(sj1 separator) {
        this.separator = separator;
    }
}
