/*
 * Exercises the chat screen against 55 server-stored messages from a befriended device: the first
 * page shows the newest 50, scrolling to the oldest shown loads the rest, a sent message is
 * trimmed, shown at once and delivered, and a later message fetched by a pull lands at the top.
 * The messages list is ordered newest first, so index 0 is always the newest.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ChatTest {
    @Test
    public void chatPagesThroughStoredMessagesSendsAndMarksRead() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        String id = bea.getString("dID");
        String at = bea.getString("at");
        AppHost.befriend(bea);
        // 55 messages m0 to m54, one minute apart, starting three hours ago, so m54 is the newest.
        long start = System.currentTimeMillis() - 3 * 3600000L;
        for (int i = 0; i < 55; i++) {
            AppHost.call("friends/pokeFriend", "dID", id, "at", at, "psid", id, "preid", me, "pm", "m" + i, "psd", String.valueOf(start + i * 60000L));
        }
        AppHost.pull(main);

        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        AppNavigator.getInstance().openChat(main, bea.getLong("dID"), false);
        ChatScreenActivity chat = AppHost.launch(AppHost.nextStarted(1000));
        // The newest 50 stored messages, newest first; the chat is marked read on the server.
        assertTrue(AppHost.waitFor(() -> chat.adapter.getItemCount() == 50, 5000));
        assertEquals("m54", chat.messages.get(0).text);
        assertTrue(AppHost.texts(chat).contains("m54"));
        // My updateSteps reply carries "nm":0 once opening the chat has marked it read.
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", me, "at", MediaHelper.session.userToken, "fsd2", "[]")
                .toString().contains("\"nm\":0"), 5000));

        // Scrolling up to the oldest shown loads the older page, closed by a time header.
        chat.messageList.scrollToPosition(25);
        AppHost.idle(200);
        chat.messageList.scrollToPosition(49);
        // 56 entries are the 55 messages plus one time header; m0, the oldest, sits at 54, so the
        // header takes the last place.
        assertTrue(AppHost.waitFor(() -> chat.messages.size() == 56, 5000));
        assertEquals("m0", chat.messages.get(54).text);

        // Sending: shown at once, delivered to the friend.
        chat.inputField.setText(" See you ");
        chat.findViewById(R.id.chat_send_button).performClick();
        // The input " See you " is shown trimmed to "See you".
        assertEquals("See you", chat.messages.get(0).text);
        assertTrue(AppHost.waitFor(() -> AppHost.call("friends/downloadNewMessages/" + me, "dID", id, "at", at)
                .toString().contains("\"pm\":\"See you\""), 5000));

        // A newer message stored by a pull joins the open chat.
        AppHost.call("friends/pokeFriend", "dID", id, "at", at, "psid", id, "preid", me, "pm", "Great", "psd", String.valueOf(System.currentTimeMillis()));
        AppHost.pull(main);
        assertTrue(AppHost.waitFor(() -> chat.messages.get(0).text.equals("Great"), 5000));
        // "Great" goes above the sent message, keeping newest-first order.
        assertEquals("See you", chat.messages.get(1).text);
    }
}
