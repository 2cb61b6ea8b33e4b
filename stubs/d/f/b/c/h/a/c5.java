// Stand-in for the Mobile Ads SDK's UnifiedNativeAd implementation under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)).
package d.f.b.c.h.a;

import android.os.RemoteException;

public abstract class c5 extends d.f.b.c.a.t.l {
    /** The ad's remote object. */
    public Remote a;

    public interface Remote {
        /** The headline. */
        String d() throws RemoteException;

        /** The media content. */
        Object V1() throws RemoteException;
    }
}
