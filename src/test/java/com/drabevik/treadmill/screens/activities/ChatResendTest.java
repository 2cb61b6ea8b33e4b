/*
 * Tests the chat screen's failed sends and pushed messages. With the network shadowed as down, a
 * sent message is kept but marked inactive; once the network is back, a click on its row resends
 * it, and the server then holds it for the friend. A message stored on the server and announced by
 * a push is fetched into the open chat without raising the friend's unread count. The friend is
 * created, befriended and pulled before the chat opens.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ChatResendTest {
    @Test
    public void aMessageSentOfflineIsResentOnTapAndPushedMessagesJoinTheOpenChat() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        String id = bea.getString("dID");
        String at = bea.getString("at");
        AppHost.befriend(bea);
        AppHost.pull(main);
        // Clears earlier start requests so nextStarted returns the chat screen opened next.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        AppNavigator.getInstance().openChat(main, bea.getLong("dID"), false);
        ChatScreenActivity chat = AppHost.launch(AppHost.nextStarted(1000));
        AppHost.idle(300);

        // Offline, the sent message stays marked as not delivered.
        ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Kept so the same network info can be restored after the offline send.
        NetworkInfo online = ((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        chat.inputField.setText("Sent offline");
        chat.findViewById(R.id.chat_send_button).performClick();
        // Index 0 is the newest message; active false marks it as not delivered.
        assertTrue(AppHost.waitFor(() -> !chat.messages.get(0).active, 5000));
        // Back online, a tap on it sends it again.
        connectivity.setActiveNetworkInfo(online);
        AppHost.idle(300);
        ((View) chat.messageList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_message).getParent()).performClick();
        assertTrue(AppHost.waitFor(() -> chat.messages.get(0).active, 5000));
        // Reads my new messages for Bea from the server to confirm the resend arrived.
        assertTrue(AppHost.call("friends/downloadNewMessages/" + me, "dID", id, "at", at).toString().contains("\"pm\":\"Sent offline\""));

        // A pushed message from this friend is fetched into the open chat, not counted as unread.
        AppHost.call("friends/pokeFriend", "dID", id, "at", at, "psid", id, "preid", me, "pm", "Got it", "psd", String.valueOf(System.currentTimeMillis()));
        // The push carries its payload as Base64 JSON under "data", naming the sender's did.
        AppHost.push("d", "1", "data", Base64.encodeToString(("{\"nm\":1,\"did\":" + id + ",\"pm\":\"Got it\"}").getBytes(), Base64.DEFAULT));
        assertTrue(AppHost.waitFor(() -> chat.messages.get(0).text.equals("Got it"), 5000));
        // Zero unread, since the chat with Bea was open when the message arrived.
        assertEquals(0, MediaHelper.friendsStore.findByRemoteId(bea.getLong("dID")).unreadMessages);
    }
}
