// Stand-in for the Mobile Ads SDK's MobileAdsSettingManager under the obfuscated name the app uses, with the members the app's copy of MobileAds.initialize reads (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)): initialising completes at once.
package d.f.b.c.h.a;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public final class pi2 {
    private static pi2 instance;

    /** The listeners waiting for the initialization. */
    public final ArrayList<OnInitializationCompleteListener> a = new ArrayList<>();
    /** The lock. */
    public final Object b = new Object();
    /** The settings service, once d() has made it. */
    public Service c;
    /** Initializing. */
    public boolean d_4;
    /** Initialized. */
    public boolean e;
    /** The fallback status. */
    public ui2 h;

    public static synchronized pi2 e() {
        if (instance == null) {
            instance = new pi2();
        }
        return instance;
    }

    /** The initialization status. */
    public InitializationStatus a() {
        return new InitializationStatus();
    }

    /** The SDK version. */
    public String b() {
        return "19.7.0";
    }

    /** Makes the settings service. */
    public void d(Context context) {
        if (c == null) {
            c = new Service();
        }
    }

    /** Hears the end of the initialization and tells the waiting listeners on the main thread. */
    public final class a {
        public a(Object unused) {
        }

        void complete() {
            fk.b.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<OnInitializationCompleteListener> waiting;
                    synchronized (b) {
                        d_4 = false;
                        e = true;
                        waiting = new ArrayList<>(pi2.this.a);
                        pi2.this.a.clear();
                    }
                    for (OnInitializationCompleteListener listener : waiting) {
                        listener.onInitializationComplete(pi2.this.a());
                    }
                }
            });
        }
    }

    /** The settings service: initialising ends at once. */
    public static final class Service {
        private a listener;

        public void M0(a listener) throws RemoteException {
            this.listener = listener;
        }

        public void B5(wa adapterCreator) throws RemoteException {
        }

        public void initialize() throws RemoteException {
            if (listener != null) {
                listener.complete();
            }
        }

        public void A7(String adUnitId, d.f.b.c.e.d_2<?> task) throws RemoteException {
        }
    }
}
