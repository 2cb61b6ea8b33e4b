// Stand-in for com.google.android.gms.maps.UiSettings under the obfuscated name the app uses (Maps
// is a renderer: not rebuilt): the map's UI switches, reached through its delegate.
package d.f.b.c.i;

import android.os.RemoteException;

public final class f_2 {
    public final Delegate a;

    public f_2(Delegate delegate) {
        this.a = delegate;
    }

    public static final class Delegate {
        boolean mapToolbarEnabled = true;

        /** Switches the map toolbar. */
        public void T2(boolean enabled) throws RemoteException {
            mapToolbarEnabled = enabled;
        }
    }
}
