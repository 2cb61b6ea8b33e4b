// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAdView under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.a.t;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.MediaView;

public class m extends FrameLayout {
    public m(Context context) {
        super(context);
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(l nativeAd) {
    }
}
