/*
 * After the app has a user token, feeds a GPS fix through the shadowed location manager and waits
 * for the coordinates to appear in "prefs". The coordinates are kept only after the server takes
 * them, so their presence shows that the upload went through.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class LocationUpdateTaskTest {
    @Test
    public void locationFixIsSentToTheServer() {
        AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Kept only once the server has taken it.
        SharedPreferences prefs = AppHost.app().getSharedPreferences("prefs", 0);
        // The latitude key appearing is the signal; the longitude is then compared within 0.001.
        assertTrue(AppHost.waitFor(() -> prefs.contains("treadmill_location_lat"), 10000));
        assertEquals(16.37f, prefs.getFloat("treadmill_location_lon", 0), 0.001f);
    }
}
