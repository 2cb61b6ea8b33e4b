/*
 * Checks that a sync held back while offline is sent once the connection returns. The device is
 * registered by running the services and then given 1,900 steps, and the main screen starts with a
 * disconnected network. A second device reads the day's global ranking, which must lack those
 * steps until a connectivity broadcast reports the network back.
 */
package app.purchase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ConnectivityReceiverTest {
    @Test
    public void backOnlineSendsTheSyncThatWaited() throws Exception {
        // An earlier run registered the device (the reply taken as AppNavigator takes it).
        SharedPreferences prefs = AppHost.app().getSharedPreferences("prefs", 0);
        // Running the services registers the device and saves the server's reply in prefs.
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> prefs.contains("com.drabevik.registration_response"), 10000));
        // Parsing the saved reply and passing it in gives the app this device's registration
        // before the main screen starts.
        MediaHelper.serverSync.handleRegistrationResponse(AppHost.app(), new JSONObject(prefs.getString("com.drabevik.registration_response", null)));
        long now = System.currentTimeMillis();
        // The steps fall within the last minute, so they count toward today's ranking.
        FitnessStore.addSteps(now - 60000, now - 30000, 1900);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A disconnected Wi-Fi network info makes the app find no connection when it starts.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        // Started offline: the sync after loading waits.
        AppHost.startMain();
        // The wait lasts until loading has finished and the sync is marked pending.
        assertTrue(AppHost.waitFor(() -> MediaHelper.readyState.allStatesReady() && MediaHelper.serverSync.chatSyncPending, 10000));
        // A second device is registered only to read the ranking from outside.
        JSONObject other = AppHost.call("device/registerDevice");
        String[] me = {"dID", String.valueOf(other.getLong("dID")), "at", other.getString("at")};
        assertTrue(!AppHost.call("ranking/getGlobalRanking2/day", me).toString().contains("\"sk\":1900"));

        // The network is restored before the broadcast, so the receiver finds a connection when it
        // reacts.
        network.setActiveNetworkInfo(online);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // The longer timeout leaves room for the held-back sync and the ranking to update.
        assertTrue(AppHost.waitFor(() -> AppHost.call("ranking/getGlobalRanking2/day", me).toString().contains("\"sk\":1900"), 20000));
    }
}
