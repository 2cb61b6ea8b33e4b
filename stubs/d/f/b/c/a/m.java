// Stand-in for com.google.android.gms.ads.MediaContent under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.a;

public interface m {
}
