/*
 * Builds an earlier install on the test server: a device named Ann, linked to the local Facebook
 * user and befriended by a second device named Bea. A fresh install then runs its setup pages up
 * to the personalise page and taps the Facebook import. The session must take over Ann's token,
 * the self friend must carry Ann's device id and name, and Bea must appear among the friends.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drabevik.treadmill.R;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FacebookImportTest {
    @Test
    public void personaliseImportBringsBackTheLinkedAccountAndFriends() throws Exception {
        // An earlier install linked to the Facebook user, with a friend.
        JSONObject old = AppHost.call("device/registerDevice");
        // The old device's dID and at values, which every later call made for it passes.
        String oldId = old.getString("dID"), oldAt = old.getString("at");
        // Sets the name that is later expected on the self friend, "Ann".
        AppHost.call("device/updateDevice", "dID", oldId, "at", oldAt, "cu", "Ann");
        AppHost.call("facebooklogin/login", "dID", oldId, "at", oldAt, "fbid", LoginManager.LOCAL_USER_ID);
        JSONObject friend = AppHost.call("device/registerDevice");
        AppHost.call("device/updateDevice", "dID", friend.getString("dID"), "at", friend.getString("at"), "cu", "Bea");
        // Bea sends a request to the old device with the current time in "rd"; the confirm call
        // below accepts it, so the two become friends.
        AppHost.call("friends/sendFriendRequests", "dID", friend.getString("dID"), "at", friend.getString("at"),
                "fr", "[{\"did\":\"" + oldId + "\",\"rd\":\"" + System.currentTimeMillis() + "\"}]");
        AppHost.call("friends/confirmFriendRequest", "dID", oldId, "at", oldAt, "fid", friend.getString("dID"));

        // A new install's setup: registered as the push token comes, then the personalise page.
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        Activity setup = AppHost.launch(AppHost.nextStarted(5000));
        // Runs the queued services so that registration can complete and a user token can appear.
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        AppHost.tap(setup, setup.getString(R.string.tutorial_get_started));
        AppHost.tap(setup, setup.getString(R.string.google_fit));
        // Waits up to 5 s for the next button on the permissions page; the tap that follows relies
        // on it being shown.
        AppHost.waitFor(() -> AppHost.texts(setup).contains(setup.getString(R.string.tutorial_permissions_view_next)), 5000);
        AppHost.tap(setup, setup.getString(R.string.tutorial_permissions_view_next));
        AppHost.tap(setup, setup.getString(R.string.import_fb));

        // The server hands the linked account over: its id, name, token and friends.
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken.equals(oldAt), 10000));
        Tile self = MediaHelper.friendsStore.getSelfFriend();
        assertEquals(Long.parseLong(oldId), self.remoteId);
        assertEquals("Ann", self.name);
        // Bea is looked up by her remote device id.
        Tile bea = MediaHelper.friendsStore.findByRemoteId(friend.getLong("dID"));
        assertNotNull(bea);
        assertEquals("Bea", bea.name);
    }
}
