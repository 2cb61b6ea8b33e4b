/*
 * Checks registration at start. Once the session token is set, the device id in preferences must
 * match the self friend's remote id. Registering again on the server with that id must return the
 * same token. The stored push token must equal the one in the Firebase instance-id preferences. A
 * second device then searches by this device's name until the result lists its id.
 */
package com.drabevik.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class RegistrationServiceTest {
    @Test
    public void deviceRegistersWithItsPushTokenAtStart() throws Exception {
        AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        SharedPreferences prefs = AppHost.app().getSharedPreferences("prefs", 0);
        long id = Settings.getDeviceId(prefs);
        // The id saved in preferences and the self friend's remote id must be the same value.
        assertEquals(id, MediaHelper.friendsStore.getSelfFriend().remoteId);
        // The server knows the device by that id and token.
        JSONObject again = AppHost.call("device/registerDevice", "dID", String.valueOf(id));
        // The token the server returns for the known id must be the one the session holds.
        assertEquals(again.getString("at"), MediaHelper.session.userToken);
        assertEquals(AppHost.app().getSharedPreferences("com.google.firebase.iid", 0).getString("token", null),
                Settings.getStoredToken(prefs));
        // The profile update held back until then follows: others find the device by its name.
        JSONObject other = AppHost.call("device/registerDevice");
        String name = MediaHelper.friendsStore.getSelfFriend().name;
        // Polled with a longer 20000 limit, because the profile update comes after registration.
        // The match looks for "did": followed by this device's id in the reply text.
        assertTrue(AppHost.waitFor(() -> AppHost.call("autocomplete/searchdata", "dID", other.optString("dID"),
                "at", other.optString("at"), "ft", name).toString().contains("\"did\":" + id), 20000));
    }
}
