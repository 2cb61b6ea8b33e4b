// Stand-in for com.google.android.gms.maps.GoogleMap under the obfuscated name the app uses (Maps is
// a renderer: not rebuilt): it keeps the circles and the camera position it is given, and draws
// nothing.
package d.f.b.c.i;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class b {
    public final Delegate a = new Delegate();
    public f_2 b;

    /** Adds a circle. */
    public d.f.b.c.i.h.a a(d.f.b.c.i.h.b options) {
        a.circles.add(options);
        return new d.f.b.c.i.h.a(a.circles, options);
    }

    public static final class Delegate {
        final List<d.f.b.c.i.h.b> circles = new ArrayList<>();
        private final f_2.Delegate uiSettings = new f_2.Delegate();
        Object camera;

        /** The UI settings' delegate. */
        public f_2.Delegate a2() throws RemoteException {
            return uiSettings;
        }

        /** Moves the camera. */
        public void K4(Object cameraUpdate) throws RemoteException {
            camera = cameraUpdate;
        }
    }
}
