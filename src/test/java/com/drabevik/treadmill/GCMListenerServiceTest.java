package com.drabevik.treadmill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;
import com.drabevik.treadmill.screens.activities.MutualFriendScreenActivity;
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

import java.util.List;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class GCMListenerServiceTest {
    @Test
    public void eachPushKindBecomesItsNotification() throws Exception {
        // Launched as Android does; the splash goes once the main screen is up (a new, cleared task).
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName())).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        splash.pause().stop().destroy();
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        long me = MediaHelper.friendsStore.getSelfFriend().remoteId;
        JSONObject bea = AppHost.device("Bea");
        String beaId = bea.getString("dID");
        AppHost.call("friends/sendFriendRequests", "dID", beaId, "at", bea.getString("at"), "fr", "[{\"did\":\"" + me + "\",\"rd\":\"1\"}]");
        AppHost.pull(main.get());
        main.pause().stop();
        Shadows.shadowOf(AppHost.app()).clearBroadcastIntents();

        // A plain push: title and text are string names, the text filled from "mla".
        AppHost.push("d", "0", "t", "app_name", "m", "friend_request", "mla", "[\"Zed\"]");
        assertNotification("Treadmill", "Zed sent you a friend request", null);
        // Chat: the sender's name from the stored users, a reply action, a tap opens the chat.
        AppHost.push("d", "1", "data", data("{\"nm\":1,\"did\":" + beaId + ",\"pm\":\"Hi\",\"m\":\"Hi there\"}"));
        PendingIntent chatTap = assertNotification("Bea", "Hi there", "com.drabevik.treadmill.launch_chat", "Reply");
        // A friend request: the requester's name, accept and decline, a tap opens the mutual-friend screen.
        AppHost.push("d", "1", "data", data("{\"nfr\":1,\"did\":1234,\"cu\":\"Cody\",\"al\":2,\"ap\":\"\"}"));
        PendingIntent requestTap = assertNotification("Cody", " sent you a friend request", "com.drabevik.treadmill.launch_mutual", "Accept", "Decline");
        assertEquals("Cody", Shadows.shadowOf(requestTap).getSavedIntent().getStringExtra("cu"));
        // Accepted, declined, deleted, withdrawn: the message text under the friend's name or the app's.
        AppHost.push("d", "1", "data", data("{\"fa\":1,\"did\":" + beaId + ",\"cu\":\"Bea\",\"m\":\"Bea accepted\"}"));
        assertNotification("Bea", "Bea accepted", null);
        AppHost.push("d", "1", "data", data("{\"fd\":1,\"did\":1234,\"cu\":\"Cody\",\"ap\":\"\",\"m\":\"Cody declined\"}"));
        assertNotification("Treadmill", "Cody declined", null);

        // Each data push also goes out to the app as its broadcast.
        AppHost.push("d", "1", "data", data("{\"friend_delete\":1,\"did\":" + beaId + "}"));
        AppHost.push("d", "1", "data", data("{\"cpfr\":1,\"did\":1234}"));
        StringBuilder actions = new StringBuilder();
        for (Intent broadcast : Shadows.shadowOf(AppHost.app()).getBroadcastIntents()) {
            actions.append(broadcast.getAction()).append(' ');
        }
        assertEquals("new_chat_message new_friend friend_accepted_you friend_declined_you friend_deleted_you friend_canceled_request ",
                actions.toString());

        // Tapping the chat notification starts the app, which opens that chat.
        chatTap.send();
        splash = Robolectric.buildActivity(SplashScreenActivity.class, AppHost.nextStarted(1000)).setup();
        main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        Intent chat = AppHost.nextStarted(5000);
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea.getLong("dID"), chat.getLongExtra("did", -1));
        // Back in the background, tapping the request notification opens the requester's mutual-friend screen.
        splash.pause().stop().destroy();
        main.pause().stop();
        requestTap.send();
        AppHost.launch(AppHost.nextStarted(1000));
        AppHost.launch(AppHost.nextStarted(5000));
        Intent mutual = AppHost.nextStarted(5000);
        assertEquals(MutualFriendScreenActivity.class.getName(), mutual.getComponent().getClassName());
        assertEquals(1234, mutual.getLongExtra("did", -1));
        assertTrue(mutual.getBooleanExtra("nfr", false));
    }

    private static String data(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    /** The one shown notification (the pushes share an id): title, text, tap action and action titles. */
    private static PendingIntent assertNotification(String title, String text, String tapAction, String... actions) {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Treadmill", manager.getNotificationChannel(notification.getChannelId()).getName());
        String[] titles = new String[notification.actions == null ? 0 : notification.actions.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = notification.actions[i].title.toString();
        }
        assertArrayEquals(actions, titles);
        assertEquals(tapAction, Shadows.shadowOf(notification.contentIntent).getSavedIntent().getAction());
        manager.cancelAll();
        return notification.contentIntent;
    }
}
