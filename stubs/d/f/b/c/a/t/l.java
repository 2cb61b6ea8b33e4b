// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.a.t;

public abstract class l {
}
