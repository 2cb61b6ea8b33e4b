/*
 * Fires the actions of pushed notifications the way the system delivers them. Two devices send
 * friend requests, and after a pull with the main screen stopped, request notifications are raised
 * through AppHost.push. Accept must make Bea a friend locally and on the server. Decline must
 * store Dan as declined, drop his request entry and put this device in his suggestions. Replies on
 * a chat notification must reach Bea as plain text and clear the notification; when offline, they
 * must raise a reply-error notification instead. Helpers encode push data, read the notification
 * with id 110101, fire an action's intent and read a friend's state.
 */
package com.drabevik.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;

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
import app.model.entry.Entry;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class NotificationActionServiceTest {
    @Test
    public void notificationActionsAcceptDeclineAndReply() throws Exception {
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        // The launch intent started by the launcher activity is used to build the main screen, as
        // when the app starts from its icon.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        JSONObject dan = AppHost.device("Dan");
        for (JSONObject user : new JSONObject[]{bea, dan}) {
            AppHost.call("friends/sendFriendRequests", "dID", user.getString("dID"), "at", user.getString("at"), "fr", "[{\"did\":\"" + me + "\",\"rd\":\"1\"}]");
        }
        // The pull stores both requesters before any push, so Dan's tile exists for the lookup
        // below.
        AppHost.pull(main.get());
        // Stopped so the pushes arrive while the main screen is not in the foreground.
        main.pause().stop();

        // Accept on Bea's request notification: a friend here and on the server.
        tapAction(request(bea, "Bea"), 0, null);
        // State 1 here marks Bea as a friend. The server side is then checked by polling Bea's
        // step call until its reply holds "fik".
        assertTrue(AppHost.waitFor(() -> state(bea) == 1, 5000));
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", bea.optString("dID"), "at", bea.optString("at"))
                .has("fik"), 5000));

        // Decline on Dan's: stored as declined, the request leaves the feed and the server.
        Tile danTile = MediaHelper.friendsStore.findByRemoteId(dan.getLong("dID"));
        // Exactly one type-3 entry points at Dan before the decline, so the zero afterwards shows
        // that the entry was removed, not that it was never there.
        assertEquals(1, requestEvents(danTile.localId));
        tapAction(request(dan, "Dan"), 1, null);
        assertTrue(AppHost.waitFor(() -> state(dan) == 2, 5000));
        // The declined state 2 is checked through AppUtils' user lookup as well as through the
        // friends store.
        assertEquals(2, AppUtils.findUserByRemoteId(dan.getLong("dID")).state);
        assertEquals(0, requestEvents(danTile.localId));
        // "l" is passed as "9"; the reply text is searched for this device's id in "did".
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/getNewFriendSuggestions", "dID", dan.optString("dID"), "at", dan.optString("at"),
                "l", "9").toString().contains("\"did\":" + me), 5000));

        // Reply on Bea's message: it reaches her and the notification goes.
        AppHost.push("d", "1", "data", data("{\"nm\":1,\"did\":" + bea.getString("dID") + ",\"pm\":\"Hi\",\"m\":\"Hi\"}"));
        // Action 0 of a chat notification takes the typed reply, which goes in as RemoteInput
        // results.
        tapAction(shown(), 0, "On my way");
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of zero shows the chat notification was removed once the reply was handled.
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(manager).size() == 0, 5000));
        assertEquals("On my way", AppHost.call("friends/downloadNewMessages/" + me, "dID", bea.getString("dID"), "at", bea.getString("at"))
                .getJSONArray("npm").getJSONObject(0).getString("pm"));

        // A reply that comes back styled (a keyboard's spans on it) is sent as its text.
        AppHost.push("d", "1", "data", data("{\"nm\":1,\"did\":" + bea.getString("dID") + ",\"pm\":\"Hi\",\"m\":\"Hi\"}"));
        SpannableString styled = new SpannableString("See you");
        // Bold covers the first three characters, "See", and the server must still receive the
        // plain "See you".
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        tapAction(shown(), 0, styled);
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(manager).size() == 0, 5000));
        assertEquals("See you", AppHost.call("friends/downloadNewMessages/" + me, "dID", bea.getString("dID"), "at", bea.getString("at"))
                .getJSONArray("npm").getJSONObject(0).getString("pm"));

        // A reply that can't be sent (offline) is reported in a notification of its own.
        AppHost.push("d", "1", "data", data("{\"nm\":1,\"did\":" + bea.getString("dID") + ",\"pm\":\"Hi\",\"m\":\"Hi\"}"));
        // From here on there is no active network, so the reply can't reach the server.
        Shadows.shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapAction(shown(), 0, "Later");
        // The error notification is looked up under id 0, while the chat notification under 110101
        // must still be showing.
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(manager).getNotification(0) != null, 5000));
        Notification error = Shadows.shadowOf(manager).getNotification(0);
        assertEquals(AppHost.app().getString(R.string.notification_reply_error), error.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Later", error.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(Shadows.shadowOf(manager).getNotification(110101) != null);
    }

    /**
     * Sends a friend-request data push naming the user, with "al" set to 1, and returns the
     * notification then shown under id 110101.
     */
    private static Notification request(JSONObject user, String name) throws Exception {
        AppHost.push("d", "1", "data", data("{\"nfr\":1,\"did\":" + user.getString("dID") + ",\"cu\":\"" + name + "\",\"al\":1,\"ap\":\"\"}"));
        return shown();
    }

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification gives null when no notification with that id is showing, which the
        // callers' waits and checks depend on.
        return Shadows.shadowOf(manager).getNotification(110101);
    }

    /** Taps the notification's action as the system does (a typed reply goes in as RemoteInput results). */
    private static void tapAction(Notification notification, int index, CharSequence reply) throws Exception {
        Notification.Action action = notification.actions[index];
        // The intent inside the action's PendingIntent is taken out, so reply input can be added
        // to it before the test starts it itself.
        Intent intent = Shadows.shadowOf(action.actionIntent).getSavedIntent();
        if (reply != null) {
            Bundle results = new Bundle();
            // The text goes under the result key of the action's first RemoteInput, the key set on
            // that input.
            results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), reply);
            RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, results);
        }
        // The intent is started as a service, and AppHost.runServices follows before the caller
        // checks any result.
        AppHost.app().startService(intent);
        AppHost.runServices();
    }

    private static int state(JSONObject user) {
        Tile tile = MediaHelper.friendsStore.findByRemoteId(user.optLong("dID"));
        // -1 when the store has no tile for that remote id, so a wait for state 1 or 2 keeps
        // polling.
        return tile == null ? -1 : tile.state;
    }

    private static int requestEvents(long localId) {
        int count = 0;
        // The shared steps list is iterated while holding its lock. Entries of type 3 are cast to
        // StepEntry and counted when their value equals the given local id.
        synchronized (MediaHelper.steps.lock) {
            for (Entry entry : MediaHelper.steps.steps) {
                if (entry.type == 3 && ((app.model.entry.StepEntry) entry).value == localId) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String data(String json) {
        // Push payloads go in as Base64 of the JSON bytes, which are taken in the platform default
        // charset.
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }
}
