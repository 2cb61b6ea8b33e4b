// Stand-in for the Mobile Ads SDK's fallback initialization status under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class ui2 {
    public ui2(pi2 manager) {
    }
}
