package app.report.listeners;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.push.HttpRequest;
import app.sync.ServerSync;
import app.treadmill.db.MessageStore;
import app.calendar.model.Record;
import app.imaging.util.k0;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a poke for one record. On a reply carrying prid, it stores that id and marks the record
 * active on the UI thread.
 */
public class PokeFriendRunnable implements Runnable {
    public final ChatScreenActivity activity;
    public final Record friendEntry;

    @Override
    public void run() {
        URL url = null;
        try {
            url = new URL(ServerSync.apiUrl + "/friends/pokeFriend");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        long userId = k0.j_2.getUserId(activity);
        String response = d.f.b.d.a.j1(activity,
                new HttpRequest(k0.j_2.getAuthToken(activity),
                        userId, 1, 5, url,
                        ChatScreenActivity.buildMessageParams(
                                friendEntry.label, friendEntry.startMillis, friendEntry.endMillis,
                                friendEntry.createdMillis, k0.a_4.clientInfo
                        ))

        );

        // Empty responses and the marker strings no_token, no_internet and redirect are not JSON,
        // so they are skipped.
        if (response != null && response.length() > 0
                && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
            try {
                JSONObject json = new JSONObject(response);
                // Without prid nothing is stored and the record's active flag stays unchanged.
                if (json.has("prid")) {
                    long prid = json.getLong("prid");
                    MessageStore.updateRemoteMessageId(
                            friendEntry.startMillis, friendEntry.endMillis,
                            friendEntry.createdMillis, prid
                    );
                    // Posted to rootLayout so the list and adapter are only touched on the UI
                    // thread.
                    activity.rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // indexOf returns -1 when the record is not in messages. Then c_3.b()
                            // runs instead of e.
                            int index = activity.messages.indexOf(friendEntry);
                            friendEntry.active = true;
                            if (index != -1) {
                                activity.messagesAdapter.e(index);
                            } else {
                                activity.messagesAdapter.c_3.b();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public PokeFriendRunnable(ChatScreenActivity chatScreenActivity, Record chatFriend) {
        activity = chatScreenActivity;
        friendEntry = chatFriend;
    }
}
