/*
 * Drives the find-friends screen opened from the main menu. With nobody to suggest, the invite
 * panel shares an invite link; a name search for "co" lists Cody with an invite button, and
 * inviting marks him pending and puts a request from me on the server. The toolbar's invite item
 * then shares the link again. A text/plain send handler is registered first so the share has a
 * target, and both shares are checked by assertInviteShared.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FindFriendsTest {
    @Test
    public void searchByNameSendARequestAndShareTheInviteLink() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        // Clears earlier start requests so nextStarted returns the screen opened by the menu item.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.app_bar_find_friends));
        FindFriendsScreenActivity find = AppHost.launch(AppHost.nextStarted(1000));
        // Text can be shared on this device (a mail app, say).
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "mail.Send";
        // Registers a match for text/plain sends so sharing finds a handler.
        Shadows.shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        // Nobody to suggest yet: the invite panel shares the invite link.
        AppHost.idle(1000);
        AppHost.tap(find, "Invite friend");
        assertInviteShared(me);

        // Searching by name, then a friend request from the found card.
        AppHost.device("Bea");
        JSONObject cody = AppHost.device("Cody");
        find.friendsView.header.searchField.setText("co");
        String invite = find.getString(R.string.invite);
        // The screen's texts joined by "|" must begin with the title, the query, Cody and the
        // invite label.
        assertTrue(AppHost.waitFor(() -> String.join("|", AppHost.texts(find)).startsWith("Treadmill|co|Cody|" + invite), 5000));
        AppHost.tap(find, invite);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(find).contains(find.getString(R.string.pending)), 5000));
        // Cody's updateSteps reply carries "fr" as a JSON string whose first entry's did is me.
        assertEquals(me, new org.json.JSONArray(AppHost.call("steps/updateSteps", "dID", cody.getString("dID"), "at", cody.getString("at"))
                .getString("fr")).getJSONObject(0).getString("did"));

        // The toolbar's invite item shares the link too.
        assertTrue(find.appBar.getMenu().performIdentifierAction(R.id.app_bar_invite, 0));
        assertInviteShared(me);
    }

    /**
     * Takes the next started intent as a chooser and checks that its wrapped send text holds the
     * invite path with my remote id, followed by a newline.
     */
    private static void assertInviteShared(String me) {
        Intent chooser = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("index.php/steps/open/" + me + "\n"));
    }
}
