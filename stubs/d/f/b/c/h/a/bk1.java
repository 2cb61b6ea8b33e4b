// Stand-in for the Mobile Ads SDK's repackaged Guava Splitter under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class bk1 {
    /** The strategy. */
    public final dk1 b;

    public bk1(dk1 strategy) {
        this.b = strategy;
    }
}
