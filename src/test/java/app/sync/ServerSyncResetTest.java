/*
 * Checks that a pull made with a device id the server no longer has makes the app start over with
 * a new registration. A second device, registered through AppHost.call, sends this device a friend
 * request, and one pull brings that friend in. The stored id is then overwritten and a second pull
 * runs. The test then expects a fresh id that differs from both the old one and the planted value,
 * the self friend carrying that id, a changed session token and the friends list back to one
 * entry.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.drabevik.remote.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ServerSyncResetTest {
    @Test
    public void deviceTheServerDoesNotKnowStartsOver() throws Exception {
        Activity main = AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        long oldId = MediaHelper.friendsStore.getSelfFriend().remoteId;
        String oldToken = MediaHelper.session.userToken;
        JSONObject other = AppHost.call("device/registerDevice");
        AppHost.call("friends/sendFriendRequests", "dID", other.getString("dID"), "at", other.getString("at"),
                "fr", "[{\"did\":\"" + oldId + "\",\"rd\":\"1\"}]");
        pull(main);
        // Two entries here against one after the reset shows that the reset drops the requesting
        // friend.
        assertTrue(AppHost.waitFor(() -> MediaHelper.friendsStore.friends.size() == 2, 5000));

        // An id the server has lost (as after its restart): the reply asks for a reset ("rs").
        SharedPreferences prefs = AppHost.app().getSharedPreferences("prefs", 0);
        // commit writes synchronously, so the planted id is stored before the next pull runs.
        prefs.edit().putLong("com.drabevik.remote_device_id", 999999).commit();
        pull(main);
        long newId = Settings.getDeviceId(prefs);
        // The new id must differ from the original and from 999999, so keeping either value fails
        // the test.
        assertTrue(newId != oldId && newId != 999999);
        assertEquals(newId, MediaHelper.friendsStore.getSelfFriend().remoteId);
        assertNotEquals(oldToken, MediaHelper.session.userToken);
        assertEquals(1, MediaHelper.friendsStore.friends.size());
    }

    /**
     * Runs pullData with a callback that writes into a one-element array, since a lambda can only
     * capture effectively final locals. It then asserts that the callback set the flag to true
     * within the 10000 limit; a false report, or no call at all, fails the test.
     */
    private static void pull(Activity activity) {
        boolean[] pulled = new boolean[1];
        MediaHelper.serverSync.pullData(activity, done -> pulled[0] = done);
        assertTrue(AppHost.waitFor(() -> pulled[0], 10000));
    }
}
