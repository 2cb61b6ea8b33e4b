// Stand-in for the Mobile Ads SDK's post-initialization task under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

import android.content.Context;

public final class si2 implements Runnable {
    public si2(pi2 manager, Context context) {
    }

    @Override
    public void run() {
    }
}
