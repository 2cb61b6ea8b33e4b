// Stand-in for the Mobile Ads SDK's repackaged Guava CharMatcher.is under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class sj1 {
    final char c;

    public sj1(char c) {
        this.c = c;
    }
}
