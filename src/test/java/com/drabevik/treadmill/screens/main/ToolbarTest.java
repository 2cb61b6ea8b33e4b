/*
 * Starts the main screen, waits for a session, and has a second device send the user a friend
 * request before pulling data from the server. It then checks the toolbar items of the
 * leaderboards, activity and profile tabs. The two friend items start their screens, share starts
 * a send chooser, and edit name opens the name dialog.
 */
package com.drabevik.treadmill.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.FindFriendsScreenActivity;
import com.drabevik.treadmill.screens.activities.FriendRequestsScreenActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.calendar.EditUserNameDialog;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ToolbarTest {
    @Test
    public void toolbarActionsOpenTheirScreens() throws Exception {
        long now = System.currentTimeMillis();
        FitnessStore.addSteps(now - 1000, now, 4321);
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        // A friend request waiting: the leaderboards' toolbar offers the requests screen.
        JSONObject other = AppHost.call("device/registerDevice");
        AppHost.call("friends/sendFriendRequests", "dID", other.getString("dID"), "at", other.getString("at"),
                "fr", "[{\"did\":\"" + MediaHelper.friendsStore.getSelfFriend().remoteId + "\",\"rd\":\"" + now + "\"}]");
        // A one-element array lets the callback lambda set the flag.
        boolean[] pulled = new boolean[1];
        MediaHelper.serverSync.pullData(main, done -> pulled[0] = done);
        // Passes only once the pull reports done as true; a false result keeps the wait going
        // until the 10-second limit fails it.
        assertTrue(AppHost.waitFor(() -> pulled[0], 10000));
        main.findViewById(R.id.action_leaderboards).performClick();
        AppHost.idle(500);
        // Clears activities started so far, so nextStarted returns only what the menu clicks
        // start.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        assertTrue(main.appBar.friendRequestsItem.isVisible() && main.appBar.findFriendsItem.isVisible());
        // clickMenuItem returns true when the activity handled the item.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.app_bar_friend_requests));
        assertEquals(FriendRequestsScreenActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.app_bar_find_friends));
        assertEquals(FindFriendsScreenActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());

        // Sharing the week's activity as an image.
        main.findViewById(R.id.action_activity).performClick();
        AppHost.idle(500);
        assertTrue(main.appBar.shareItem.isVisible());
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.app_bar_share));
        // Allows up to 3 s for the share intent to be started.
        Intent share = AppHost.nextStarted(3000);
        // The send intent is wrapped in a chooser under EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The profile's name editor.
        main.findViewById(R.id.action_profile).performClick();
        AppHost.idle(500);
        assertTrue(main.appBar.editNameItem.isVisible());
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.app_bar_edit_name));
        // The dialog opened must be the app's name editor.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EditUserNameDialog);
    }
}
