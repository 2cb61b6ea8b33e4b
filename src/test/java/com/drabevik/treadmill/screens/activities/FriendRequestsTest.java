/*
 * Checks the friend-request flow: two devices send requests to me, a pull brings them in, and the
 * main toolbar shows a requests item with count 2. The requests screen lists both; one is accepted
 * and one declined, and the server shows both results. Main is built through a controller so it
 * can be paused while the requests screen is in front and resumed after, when the item must be
 * hidden.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.feed.FriendRequestAdapter;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FriendRequestsTest {
    @Test
    public void requestsAreListedConfirmedAndDeclined() throws Exception {
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        // Main is built from the intent the launcher start requested, keeping pause and resume in
        // the test's hands.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        MainActivity main = controller.get();
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        JSONObject cody = AppHost.device("Cody");
        for (JSONObject user : new JSONObject[]{bea, cody}) {
            // Each request is sent as the other device, naming me as did.
            AppHost.call("friends/sendFriendRequests", "dID", user.getString("dID"), "at", user.getString("at"), "fr", "[{\"did\":\"" + me + "\",\"rd\":\"1\"}]");
        }
        AppHost.pull(main);
        // Switches to the leaderboards tab and waits before reading the toolbar's requests item
        // and badge count.
        main.findViewById(R.id.action_leaderboards).performClick();
        AppHost.idle(500);
        assertTrue(main.appBar.friendRequestsItem.isVisible());
        assertEquals(2, main.appBar.requestsBadge.count);

        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.app_bar_friend_requests));
        // Pauses main while the requests screen is in front, so the resume at the end can be
        // checked.
        controller.pause();
        FriendRequestsScreenActivity requests = AppHost.launch(AppHost.nextStarted(1000));
        AppHost.idle(500);
        // The friend_request string formatted with an empty argument, matched as a whole screen
        // text.
        String request = requests.getString(R.string.friend_request, "");
        assertTrue(AppHost.texts(requests).containsAll(Arrays.asList("Bea", request, "Cody")));
        row(requests, "Bea").acceptButton.performClick();
        AppHost.idle(300);
        row(requests, "Cody").declineButton.performClick();
        AppHost.idle(300);
        // Both answers remove their rows: the list ends empty and the request label is gone.
        assertEquals(0, requests.requestsAdapter.getItemCount());
        assertFalse(AppHost.texts(requests).contains(request));

        // The server has Bea as a friend and Cody's request gone (so Cody is suggested me again).
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", bea.optString("dID"), "at", bea.optString("at"))
                .toString().contains("\"fik\":[{\"did\":" + me), 5000));
        // Cody's suggestions, asked for with "l" 9, must list me again once his request is
        // declined.
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/getNewFriendSuggestions", "dID", cody.optString("dID"), "at", cody.optString("at"),
                "l", "9").toString().contains("\"did\":" + me), 5000));

        // Back on the main screen the toolbar no longer offers requests.
        requests.onBackPressed();
        // Resuming main after the requests screen closes; the toolbar is read after idling.
        controller.resume();
        AppHost.idle(300);
        assertFalse(main.appBar.friendRequestsItem.isVisible());
    }

    /**
     * Returns the view holder of the row whose request has the given name, looked up by adapter
     * position; throws AssertionError when no request has that name.
     */
    private static FriendRequestAdapter.RequestViewHolder row(FriendRequestsScreenActivity screen, String name) {
        for (int i = 0; i < screen.requestsAdapter.getItemCount(); i++) {
            if (screen.requestsAdapter.requests.get(i).name.equals(name)) {
                return (FriendRequestAdapter.RequestViewHolder) screen.requestsList.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
