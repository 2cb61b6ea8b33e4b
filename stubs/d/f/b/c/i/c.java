// Stand-in for com.google.android.gms.maps.MapView under the obfuscated name the app uses (Maps is a
// renderer: not rebuilt): an empty view whose map becomes ready once it is created.
package d.f.b.c.i;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;

import java.util.ArrayList;
import java.util.List;

public class c extends FrameLayout {
    public final b c = new b();

    public c(Context context, GoogleMapOptions options) {
        super(context);
    }

    /** The map view's delegate: it hands each ready callback a map on the main thread. */
    public static final class a implements d.f.b.c.e.c {
        public final Delegate b = new Delegate();

        public static final class Delegate {
            private final d.f.b.c.i.b map = new d.f.b.c.i.b();

            public void onPause() throws RemoteException {
            }

            /** Gets the map, asynchronously. */
            public void U4(final j callback) throws RemoteException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback.a(map);
                    }
                });
            }
        }
    }

    /** The map view's lifecycle helper: callbacks asked for before the delegate exists wait here. */
    public static final class b extends d.f.b.c.e.a {
        public final List<e_2> i = new ArrayList<>();

        @Override
        protected d.f.b.c.e.c createDelegate() {
            a delegate = new a();
            for (e_2 callback : i) {
                try {
                    delegate.b.U4(new j(callback));
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
            i.clear();
            return delegate;
        }
    }
}
