/*
 * Builds a Google Maps view inside a RouteMapView, restores it from the parent's saved state, and
 * registers a callback that finishes the setup once the map is ready. run must execute on the main
 * thread, because the callback registration checks for it. When the callback fires, it stores the
 * map on the parent, passes false to a UI settings call, and drives the map view's lifecycle one
 * more step before calling showRoute. This order means showRoute only runs after parentView.map is
 * set.
 */
package app.purchase;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.imaging.util.MediaHelper;

/**
 * Creates the map of a route map view and shows the route once the map is ready.
 */
public class MapLoader implements Runnable {
    public final RouteMapView parentView;

    public MapLoader(RouteMapView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void run() {
        GoogleMapOptions opts = new GoogleMapOptions();
        opts.m = true;
        opts.e = 1;
        opts.n = opts.h = false;
        // The new view is stored on the parent first, so the ready callback and the later steps
        // can reach it through parentView.mapView.
        parentView.mapView = new d.f.b.c.i.c(
                parentView.getContext(), opts);
        d.f.b.c.i.c mapView = parentView.mapView;
        Bundle savedState = parentView.savedState;
        // Creates the map with the thread policy relaxed
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // permitAll keeps StrictMode from flagging the work done while the map is created; the
        // finally block restores the caller's policy even if creation throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            d.f.b.c.e.a lifecycleHelper = mapView.c;
            lifecycleHelper.b(savedState, new d.f.b.c.e.g_2(lifecycleHelper, savedState));
            if (mapView.c.a == null) {
                d.f.b.c.e.a.a(mapView);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // The map view does not take clicks itself and fills the parent in both directions.
        parentView.mapView.setClickable(false);
        parentView.mapView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parentView.addView(parentView.mapView);
        d.f.b.c.i.e_2 readyCallback = new d.f.b.c.i.e_2() {
            @Override
            public void a(d.f.b.c.i.b googleMap) {
                d.f.b.c.i.d_2.a(parentView.getContext());
                parentView.map = googleMap;
                d.f.b.c.i.f_2 uiSettings;
                try {
                    // The settings object is built once and cached on googleMap.b. A
                    // RemoteException is rethrown as the unchecked RuntimeRemoteException, because
                    // the callback cannot declare a checked exception.
                    if (googleMap.b == null) {
                        googleMap.b = new d.f.b.c.i.f_2(googleMap.a.a2());
                    }
                    uiSettings = googleMap.b;
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                try {
                    uiSettings.a.T2(false);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                d.f.b.c.e.a lifecycleHelper = parentView.mapView.c;
                // This lifecycle step runs before showRoute, with no saved state, since the saved
                // state was already used when the view was created.
                lifecycleHelper.b(null, new d.f.b.c.e.i(lifecycleHelper));
                parentView.showRoute();
            }
        };
        // Delivers the callback now or once the map delegate exists
        MediaHelper.checkMainThread("getMapAsync() must be called on the main thread");
        d.f.b.c.i.c.b mapHelper = parentView.mapView.c;
        d.f.b.c.e.c delegate = mapHelper.a;
        if (delegate != null) {
            try {
                ((d.f.b.c.i.c.a) delegate).b.U4(new d.f.b.c.i.j(readyCallback));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } else {
            mapHelper.i.add(readyCallback);
        }
    }
}
