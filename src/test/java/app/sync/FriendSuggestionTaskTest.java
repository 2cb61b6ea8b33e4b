/*
 * Once the app has a user token, registers a second device named Cleo at the test server and opens
 * the find-friends screen. The first search item must be Cleo's device, and after layout her name
 * must be on screen.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.screens.activities.FindFriendsScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FriendSuggestionTaskTest {
    @Test
    public void suggestionsArriveOnTheFindFriendsScreen() throws Exception {
        AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        JSONObject other = AppHost.call("device/registerDevice");
        AppHost.call("device/updateDevice", "dID", other.getString("dID"), "at", other.getString("at"), "cu", "Cleo");
        FindFriendsScreenActivity screen = Robolectric.buildActivity(FindFriendsScreenActivity.class).setup().get();
        // Waits until the list exists and holds at least one item.
        assertTrue(AppHost.waitFor(() -> screen.friendsView.searchItems != null && !screen.friendsView.searchItems.isEmpty(), 10000));
        assertEquals(other.getLong("dID"), screen.friendsView.searchItems.get(0).deviceId);
        // Half a second lets the rows render before their texts are read; on failure the message
        // lists every text found.
        AppHost.idle(500);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Cleo"));
    }
}
