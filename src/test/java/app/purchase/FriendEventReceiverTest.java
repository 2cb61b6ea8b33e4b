/*
 * Sends push messages while the main screen is in front and checks each one's banner, the stored
 * friends and the toolbar's request badge. Before each push, the server state it reports is set up
 * through other devices' calls, so whatever the app reads back from the server matches. push wraps
 * a JSON payload in Base64 under the data key. assertBanner looks among the screen's texts for the
 * title with the body text right after it.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FriendEventReceiverTest {
    @Test
    public void pushesWhileTheAppIsInFrontShowBannersAndUpdateFriends() throws Exception {
        // Started as Android would, the splash screen going once the main screen is up; then the
        // phone is turned, so the only screen is recreated.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName())).setup();
        // Main is built from the intent the splash screen started, and the splash is torn down
        // only afterward.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        AppHost.runServices();
        splash.pause().stop().destroy();
        // Registration must finish before the rotation, so the recreated screen starts with a
        // session.
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        // recreate hands back a new instance, and every later check uses it.
        MainActivity main = screen.recreate().get();
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        JSONObject cody = AppHost.device("Cody");
        String beaId = bea.getString("dID");
        String codyId = cody.getString("dID");
        long beaDid = bea.getLong("dID");
        long codyDid = cody.getLong("dID");
        // Bea becomes a friend and is pulled, so a stored tile exists for her chat push.
        AppHost.befriend(bea);
        AppHost.pull(main);
        main.findViewById(R.id.action_leaderboards).performClick();
        AppHost.idle(500);

        // A friend request: a banner, the request stored, the toolbar's request count.
        AppHost.call("friends/sendFriendRequests", "dID", codyId, "at", cody.getString("at"), "fr", "[{\"did\":\"" + me + "\",\"rd\":\"1\"}]");
        push("{\"nfr\":1,\"did\":" + codyId + ",\"cu\":\"Cody\",\"al\":1,\"ap\":\"\"}");
        assertBanner(main, "Cody", "Sent you a friend request");
        // Cody is stored with state 0 here; the accept further on moves him to 1.
        assertEquals(0, MediaHelper.friendsStore.findByRemoteId(codyDid).state);
        assertEquals(1, main.appBar.requestsBadge.count);

        // A chat message: a banner, one more unread, the chat's feed entry.
        push("{\"nm\":1,\"did\":" + beaId + ",\"pm\":\"Hi!\"}");
        assertBanner(main, "Bea", "Hi!");
        Tile beaTile = MediaHelper.friendsStore.findByRemoteId(beaDid);
        assertEquals(1, beaTile.unreadMessages);
        // The feed must hold an entry of type 17 whose value is Bea's local id.
        assertTrue(MediaHelper.steps.steps.stream().anyMatch(e -> e.type == 17 && ((app.model.entry.LabelEntry) e).value == beaTile.localId));

        // Withdrawn: the request goes.
        AppHost.call("friends/uninviteFriendRequest", "dID", codyId, "at", cody.getString("at"), "fid", me);
        push("{\"cpfr\":1,\"did\":" + codyId + "}");
        assertTrue(AppHost.waitFor(() -> MediaHelper.friendsStore.findByRemoteId(codyDid) == null, 5000));

        // Declined and accepted answers to my requests: banners.
        push("{\"fd\":1,\"did\":" + codyId + ",\"cu\":\"Cody\",\"ap\":\"\"}");
        assertBanner(main, "Cody", " declined your friend request");
        // Cody becomes a friend on the server before the accept push, and his stored state then
        // reads 1.
        AppHost.befriend(cody);
        push("{\"fa\":1,\"did\":" + codyId + ",\"cu\":\"Cody\"}");
        assertBanner(main, "Cody", " accepted your friend request");
        assertEquals(1, MediaHelper.friendsStore.findByRemoteId(codyDid).state);

        // Deleted: the next pull drops the friend.
        AppHost.call("steps/updateSteps", "dID", beaId, "at", bea.getString("at"), "frr", "[" + me + "]");
        push("{\"friend_delete\":1,\"did\":" + beaId + "}");
        assertTrue(AppHost.waitFor(() -> MediaHelper.friendsStore.findByRemoteId(beaDid) == null, 5000));

        // None of these showed a notification while the main screen was in front.
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification under id 110101 was posted during the whole run.
        assertNull(Shadows.shadowOf(manager).getNotification(110101));
    }

    private static void push(String json) {
        // Base64.DEFAULT breaks long output into lines, so the payload reaches the receiver in
        // that form.
        AppHost.push("d", "1", "data", Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
    }

    private static void assertBanner(MainActivity main, String title, String body) {
        // The screen's texts become the failure message, so a failed wait shows what was on
        // screen.
        assertTrue(AppHost.texts(main).toString(), AppHost.waitFor(() -> {
            // lastIndexOf takes the newest occurrence of the title, since earlier banners or rows
            // may show the same name.
            int at = AppHost.texts(main).lastIndexOf(title);
            // The bounds check guards get(at + 1), and the texts are read afresh on each call.
            return at >= 0 && at + 1 < AppHost.texts(main).size() && AppHost.texts(main).get(at + 1).equals(body);
        }, 5000));
    }
}
