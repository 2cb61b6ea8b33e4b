/*
 * Runs the find-friends list against the server with three extra devices: one sends this device a
 * friend request, one becomes a friend, and one stays a stranger. After a pull, the test searches
 * for all three and checks each card's button label as a request is confirmed, an invite fails
 * offline and then succeeds, and the invite is withdrawn. Other devices' server replies confirm
 * that each change arrived. buttons reads labels only from the recycler's attached children, so it
 * sees just the cards that are laid out.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.FindFriendsScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FriendCardViewTest {
    @Test
    public void cardsConfirmARequestAndWithdrawASentOne() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        // This device's remote id, which the other devices put in their request payloads and which
        // their server replies are searched for.
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea Test");
        JSONObject cody = AppHost.device("Cody Test");
        JSONObject dan = AppHost.device("Dan Test");
        // Bea asks this device to be friends, so her card should offer Confirm; Cody stays a
        // stranger with Invite, and Dan becomes a friend below.
        AppHost.call("friends/sendFriendRequests", "dID", bea.getString("dID"), "at", bea.getString("at"), "fr", "[{\"did\":\"" + me + "\",\"rd\":\"1\"}]");
        AppHost.befriend(dan);
        // The pull comes before the search screen opens, so the stored friends already hold Bea's
        // request and Dan.
        AppHost.pull(main);
        FindFriendsScreenActivity find = Robolectric.buildActivity(FindFriendsScreenActivity.class).setup().get();
        // "test" is part of all three names, so each extra device gets one card.
        find.friendsView.header.searchField.setText("test");
        String confirm = find.getString(R.string.confirm);
        String invite = find.getString(R.string.invite);
        String friends = find.getString(R.string.friends);
        String pending = find.getString(R.string.pending);
        // One who asked me, a stranger, a friend.
        assertTrue(AppHost.waitFor(() -> buttons(find).equals(Arrays.asList(confirm, invite, friends)), 5000));

        AppHost.tap(find, confirm);
        assertEquals(Arrays.asList(friends, invite, friends), buttons(find));
        // Bea's own step update must list this device's id under "fik", which shows the
        // confirmation reached the server and not only the card.
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", bea.optString("dID"), "at", bea.optString("at"))
                .toString().contains("\"fik\":[{\"did\":" + me), 5000));

        // Offline the invite fails, and the button takes a second tap once back online.
        ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager) find.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be put back after the offline tap.
        NetworkInfo online = ((ConnectivityManager) find.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the app sees no connection when the invite is sent.
        connectivity.setActiveNetworkInfo(null);
        AppHost.tap(find, invite);
        // Cody's card is second in the list, matching the confirm, invite, friends order checked
        // above.
        FriendCardView stranger = (FriendCardView) find.friendsView.recyclerView.getChildAt(1);
        assertTrue(AppHost.waitFor(() -> stranger.actionButton.isEnabled(), 5000));
        connectivity.setActiveNetworkInfo(online);
        AppHost.tap(find, invite);
        assertTrue(AppHost.waitFor(() -> buttons(find).get(1).equals(pending), 5000));
        // Tapping the Pending label withdraws the invite just sent.
        AppHost.tap(find, pending);
        assertTrue(AppHost.waitFor(() -> buttons(find).get(1).equals(invite), 5000));
        // Cody's step update then carries an empty "fr", so no request from this device is left
        // waiting for him.
        assertEquals("", AppHost.call("steps/updateSteps", "dID", cody.getString("dID"), "at", cody.getString("at")).optString("fr"));
    }

    /** The cards' button labels, in list order. */
    private static java.util.List<String> buttons(FindFriendsScreenActivity find) {
        java.util.List<String> labels = new java.util.ArrayList<>();
        // Every child must be a FriendCardView, or the cast throws.
        for (int i = 0; i < find.friendsView.recyclerView.getChildCount(); i++) {
            labels.add(((FriendCardView) find.friendsView.recyclerView.getChildAt(i)).actionButton.getText().toString());
        }
        return labels;
    }
}
