/*
 * Checks both sides of incoming friend requests, and hiding a suggestion, against the server
 * reached through AppHost. Two extra devices send requests to this user, a pull brings the
 * requests into the list, and the helper open taps a card in that list to start and launch the
 * requester's screen. An accept is checked in the local store and in the requester's next server
 * reply, and a decline in the decliner's suggestions. Hiding an unrelated third device is checked
 * on the open find-friends list and on a freshly built one.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.feed.FriendRequestAdapter;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class MutualFriendRequestTest {
    @Test
    public void aRequestersScreenAcceptsOrDeclinesAndAStrangerCanBeHidden() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        // Every later call needs this device's own id, so the test first waits up to 10000 ms for
        // registration to produce a session token.
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        JSONObject cody = AppHost.device("Cody");
        JSONObject dan = AppHost.device("Dan");
        // Only Bea and Cody send requests; Dan never does, so he can later show up as a plain
        // suggestion.
        for (JSONObject user : new JSONObject[]{bea, cody}) {
            AppHost.call("friends/sendFriendRequests", "dID", user.getString("dID"), "at", user.getString("at"), "fr", "[{\"did\":\"" + me + "\",\"rd\":\"1\"}]");
        }
        AppHost.pull(main);
        AppHost.idle(300);
        // Positions 0 and 1 below assume the list shows Bea's request before Cody's, in the order
        // they were sent.
        FriendRequestsScreenActivity requests = Robolectric.buildActivity(FriendRequestsScreenActivity.class).setup().get();
        AppHost.idle(300);

        MutualFriendScreenActivity beaScreen = open(requests, 0);
        assertTrue(AppHost.texts(beaScreen).contains(beaScreen.getString(R.string.decline)));
        AppHost.tap(beaScreen, beaScreen.getString(R.string.accept_friend_request));
        assertTrue(AppHost.texts(beaScreen).contains(beaScreen.getString(R.string.friends_now)));
        assertFalse(AppHost.texts(beaScreen).contains(beaScreen.getString(R.string.decline)));
        // Accepting must also set the stored friend's state to 1, not only change the buttons.
        assertEquals(1, MediaHelper.friendsStore.findByRemoteId(bea.getLong("dID")).state);
        // The acceptance shows on the server side in Bea's next steps call, which must list this
        // user's id under "fik". The call is retried for up to 5000 ms because the app reports the
        // acceptance on its own schedule.
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", bea.optString("dID"), "at", bea.optString("at"))
                .toString().contains("\"fik\":[{\"did\":" + me), 5000));

        MutualFriendScreenActivity codyScreen = open(requests, 1);
        AppHost.tap(codyScreen, codyScreen.getString(R.string.decline));
        // After a decline the screen offers a new request again, and the server puts this user
        // back among Cody's suggestions (asked for with "l" set to 9).
        assertTrue(AppHost.texts(codyScreen).contains(codyScreen.getString(R.string.send_friend_request)));
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/getNewFriendSuggestions", "dID", cody.optString("dID"), "at", cody.optString("at"),
                "l", "9").toString().contains("\"did\":" + me), 5000));

        // Dan, suggested, hidden from his own screen: gone from the suggestions shown and asked for.
        FindFriendsScreenActivity find = Robolectric.buildActivity(FindFriendsScreenActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(find).contains("Dan"), 5000));
        // Clearing the queue makes nextStarted return the intent started by this tap, not one
        // started earlier.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.tap(find, "Dan");
        MutualFriendScreenActivity danScreen = AppHost.launch(AppHost.nextStarted(1000));
        AppHost.tap(danScreen, danScreen.getString(R.string.hide_from_suggestions));
        AppHost.idle(300);
        // The open list must drop Dan at once, and a new screen's loaded searchItems must not
        // bring him back.
        assertFalse(AppHost.texts(find).contains("Dan"));
        FindFriendsScreenActivity again = Robolectric.buildActivity(FindFriendsScreenActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> again.friendsView.searchItems != null, 5000));
        assertFalse(AppHost.texts(again).toString(), again.friendsView.searchItems.stream().anyMatch(u -> u.name.equals("Dan")));
    }

    /** Taps the request's card in the list, as a user opening the requester's screen. */
    private static MutualFriendScreenActivity open(FriendRequestsScreenActivity requests, int position) {
        // Clearing the queue lets nextStarted see only the screen that this click starts. The
        // holder at position must already be laid out, since findViewHolderForAdapterPosition
        // returns null for one that is not.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        ((FriendRequestAdapter.RequestViewHolder) requests.requestsList.findViewHolderForAdapterPosition(position)).infoView.performClick();
        MutualFriendScreenActivity screen = AppHost.launch(AppHost.nextStarted(1000));
        AppHost.idle(300);
        return screen;
    }
}
