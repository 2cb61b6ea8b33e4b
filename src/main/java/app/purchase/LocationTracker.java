/*
 * Collects location fixes from whichever of the GPS, network and passive providers the device
 * reports, and passes acceptable ones to the callback. The constructor must run first, since it
 * looks up the providers and starts the locator thread. requestFix then offers the newest cached
 * fix under an hour old and subscribes this object to each present provider, with updates
 * delivered on that thread's looper. onLocationChanged applies the same accuracy test to every
 * later fix.
 */
package app.purchase;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import app.navigation.AppNavigator;

import java.util.ArrayList;
import java.util.Collections;

public class LocationTracker implements LocationListener {
    public LocationManager locationManager;
    /**
     * Each provider field is null when the device lacks that provider; requestFix skips null ones.
     */
    public LocationProvider gpsProvider;
    public LocationProvider networkProvider;
    public LocationProvider passiveProvider;
    public FixCallback callback;
    public HandlerThread locatorThread;
    /**
     * Set by the first requestFix, after which later calls return at once, so providers are
     * subscribed only once.
     */
    public boolean started;

    public LocationTracker(Context context, FixCallback callback) {
        this.callback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        passiveProvider = locationManager.getProvider(LocationManager.PASSIVE_PROVIDER);
        // Updates are delivered on this thread's looper, so onLocationChanged and the
        // handleLocation call it makes run on this thread, not the caller's.
        locatorThread = new HandlerThread("Treadmill locator");
        locatorThread.start();
        new Handler(locatorThread.getLooper());
    }

    @SuppressWarnings("MissingPermission")
    public void requestFix() {
        if (started) {
            return;
        }

        started = true;

        boolean foundAnything = gpsProvider != null || networkProvider != null || passiveProvider != null;
        if (foundAnything) {
            ArrayList<Location> l = new ArrayList<>();

            if (gpsProvider != null) {
                Location gpsFix = locationManager.getLastKnownLocation(gpsProvider.getName());
                // A cached fix counts only if its timestamp falls within the last 3,600,000 ms
                // (one hour). For example, a fix taken 61 minutes ago is left out.
                if (gpsFix != null && gpsFix.getTime() > System.currentTimeMillis() - 1000*60*60) {
                    l.add(gpsFix);
                }
                // Requests updates with a minimum interval of 3,600,000 ms and a minimum distance
                // of 1000 meters.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        1000*60*60, 1000, this, locatorThread.getLooper());
            }
            if (networkProvider != null) {
                Location gpsFix = locationManager.getLastKnownLocation(networkProvider.getName());
                if (gpsFix != null && gpsFix.getTime() > System.currentTimeMillis() - 1000*60*60) {
                    l.add(gpsFix);
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        1000*60*60, 1000, this, locatorThread.getLooper());
            }
            if (passiveProvider != null) {
                Location gpsFix = locationManager.getLastKnownLocation(passiveProvider.getName());
                if (gpsFix != null && gpsFix.getTime() > System.currentTimeMillis() - 1000*60*60) {
                    l.add(gpsFix);
                }
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                        1000*60*60, 1000, this, locatorThread.getLooper());
            }

            // The latest of the fresh cached fixes wins. With none, nothing is sent now and only
            // the subscribed updates can reach the callback.
            Location bestFix = l.isEmpty() ? null : Collections.max(l, new LocationTimeComparator(this));
            if (bestFix != null) {
                // getAccuracy returns 0 when a fix has no accuracy estimate, so such fixes pass
                // along with any whose radius is 3000 m or less. A fix at 3500 m is dropped.
                if (bestFix.getAccuracy() == 0 || bestFix.getAccuracy() <= 3000) {
                    //good enough
                    ((AppNavigator) callback).handleLocation(bestFix);
                }
            }
        } else {
            if (callback != null) {
                callback.getClass();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Same test as in requestFix: a fix with no accuracy (0) or a radius up to 3000 m passes,
        // and worse fixes are ignored.
        boolean good = location.getAccuracy() == 0 || location.getAccuracy() <= 3000;
        if (callback != null && good) {
            ((AppNavigator) callback).handleLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) { }
    @Override
    public void onProviderEnabled(String s) { }
    @Override
    public void onProviderDisabled(String s) { }

    public interface FixCallback {
        void handleLocation(Location location);
    }


}
