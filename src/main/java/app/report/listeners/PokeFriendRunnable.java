/*
 * Sends a poke for one chat record to the server and reads the reply within run. On a reply
 * carrying prid, it stores that id for the record and marks the record active in the chat list.
 * The list update is posted to the root layout, so the adapter calls happen on the UI thread.
 */
package app.report.listeners;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.push.HttpRequest;
import app.sync.ServerSync;
import app.treadmill.db.MessageStore;
import app.calendar.model.Record;
import app.imaging.util.MediaHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.AppUtils;

public class PokeFriendRunnable implements Runnable {
    public final ChatScreenActivity activity;
    public final Record friendEntry;

    @Override
    public void run() {
        // A malformed URL is only logged; url stays null and is passed to the request as it is.
        URL url = null;
        try {
            url = new URL(ServerSync.apiUrl + "/friends/pokeFriend");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The numeric device id goes into the request as the user id; the 1 and 5 that follow are
        // passed through unchanged.
        long userId = MediaHelper.serverSync.getDeviceIdNumber(activity);
        String response = AppUtils.postRemoteRequest(activity,
                new HttpRequest(MediaHelper.serverSync.getDeviceIdString(activity),
                        userId, 1, 5, url,
                        ChatScreenActivity.buildPokeParams(
                                friendEntry.text, friendEntry.senderId, friendEntry.receiverId,
                                friendEntry.createdMillis, MediaHelper.session.userToken
                        ))

        );

        // A null or empty reply, and the marker replies no_token, no_internet and redirect, all
        // skip every update and leave the record as it was.
        if (response != null && response.length() > 0
                && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
            try {
                JSONObject json = new JSONObject(response);
                // Only a reply with prid updates the store, which matches the message by sender,
                // receiver and creation time; other JSON is ignored.
                if (json.has("prid")) {
                    long prid = json.getLong("prid");
                    MessageStore.updateRemoteMessageId(
                            friendEntry.senderId, friendEntry.receiverId,
                            friendEntry.createdMillis, prid
                    );
                    activity.rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // indexOf returns -1 when the record is not in messages. Then the whole
                            // list is refreshed instead of the one item.
                            int index = activity.messages.indexOf(friendEntry);
                            // The flag is set before the notify call, so the rebound row reads the
                            // new value.
                            friendEntry.active = true;
                            if (index != -1) {
                                activity.adapter.notifyItemChanged(index);
                            } else {
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // Unparsable JSON is only logged; the store and the list stay unchanged.
                e.printStackTrace();
            }
        }
    }

    public PokeFriendRunnable(ChatScreenActivity chatScreenActivity, Record chatFriend) {
        activity = chatScreenActivity;
        friendEntry = chatFriend;
    }
}
