// Stand-in for com.google.android.gms.maps.model.Circle under the obfuscated name the app uses
// (Maps is a renderer: not rebuilt): a circle on the map, removed through its delegate.
package d.f.b.c.i.h;

import android.os.RemoteException;

import java.util.List;

public final class a {
    public final Delegate a;

    public a(List<b> shapes, b options) {
        this.a = new Delegate(shapes, options);
    }

    public static final class Delegate {
        private final List<b> shapes;
        private final b options;

        Delegate(List<b> shapes, b options) {
            this.shapes = shapes;
            this.options = options;
        }

        public void remove() throws RemoteException {
            shapes.remove(options);
        }
    }
}
