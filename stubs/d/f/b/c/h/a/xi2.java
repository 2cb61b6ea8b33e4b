// Stand-in for the Mobile Ads SDK's MediaContent implementation under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

public final class xi2 implements d.f.b.c.a.m {
    final Object remote;

    public xi2(Object remote) {
        this.remote = remote;
    }
}
