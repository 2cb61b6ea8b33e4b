// Stand-in for the Mobile Ads SDK's ad configuration under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class wb1 {
    /** Whether the allowlist check applies. */
    public boolean I;
}
