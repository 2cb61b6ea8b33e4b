/*
 * Tests a suggested stranger's screen: it must show the mutual friends, and one button must send a
 * friend request and then withdraw it. befriend builds the friendships straight on the server. It
 * makes Bea a friend of both this user and Cody, so Cody has exactly one mutual friend. After each
 * tap, requestsTo reads what Cody's next pull would bring, to confirm the server state.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class MutualFriendTest {
    @Test
    public void aSuggestedUsersMutualFriendsAndARequestSentAndWithdrawn() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        JSONObject cody = AppHost.device("Cody");
        befriend(me, MediaHelper.session.userToken, bea);
        befriend(cody.getString("dID"), cody.getString("at"), bea);
        AppHost.pull(main);

        // Cody, suggested on the find-friends screen, opens on his avatar.
        FindFriendsScreenActivity find = Robolectric.buildActivity(FindFriendsScreenActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(find).contains("Cody"), 5000));
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.tap(find, "Cody");
        MutualFriendScreenActivity stranger = AppHost.launch(AppHost.nextStarted(1000));
        String send = stranger.getString(R.string.send_friend_request);
        String active = stranger.getString(R.string.active_since) + "\n" + new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // The joined texts must start in this exact order: the name, the send button, a mutual
        // count of 1, the mutual friend Bea with her label, the active-since line dated today,
        // then the hide button. Joining with "|" lets one startsWith compare the whole prefix.
        assertTrue(AppHost.waitFor(() -> String.join("|", AppHost.texts(stranger)).startsWith(String.join("|", "Cody", send,
                stranger.getString(R.string.mutual_friends_count, 1), "Bea", stranger.getString(R.string.friends), active,
                stranger.getString(R.string.hide_from_suggestions))), 5000));

        stranger.sendRequestButton.performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(stranger).contains(stranger.getString(R.string.friend_request_pending)), 5000));
        assertTrue(requestsTo(cody).contains("\"did\":" + me));
        // A second tap on the same button withdraws the pending request rather than sending
        // another.
        stranger.sendRequestButton.performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(stranger).contains(send), 5000));
        // optString returns an empty string when "fr" is absent, so "" means Cody has no request
        // left.
        assertEquals("", requestsTo(cody));
    }

    /**
     * Sends a request from id to friend and has friend confirm it at once, so the two are friends
     * without either app's screens. The token must belong to id.
     */
    private static void befriend(String id, String token, JSONObject friend) throws Exception {
        AppHost.call("friends/sendFriendRequests", "dID", id, "at", token, "fr", "[{\"did\":\"" + friend.getString("dID") + "\",\"rd\":\"1\"}]");
        AppHost.call("friends/confirmFriendRequest", "dID", friend.getString("dID"), "at", friend.getString("at"), "fid", id);
    }

    /** The requests the user's next pull brings ("fr"). */
    private static String requestsTo(JSONObject user) throws Exception {
        return AppHost.call("steps/updateSteps", "dID", user.getString("dID"), "at", user.getString("at")).optString("fr");
    }
}
