/*
 * Loads the friends shared with userId and delivers them, together with the server's "as" value as
 * a timestamp, on the UI thread of the activity held by the callback. run posts the request, turns
 * each entry of the "r" array into a UserProfile, and hands the list and timestamp to a
 * MutualFriendsUpdateRunnable.
 */
package app.sync;

import android.content.Context;

import app.calendar.model.UserProfile;
import app.imaging.util.MediaHelper;
import app.push.HttpRequest;
import app.report.listeners.MutualFriendsCallback;
import app.report.listeners.MutualFriendsUpdateRunnable;
import app.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MutualFriendsTask implements Runnable {
    public final long userId;
    public final Context context;
    public final ServerSync.Marker callback;

    public MutualFriendsTask(long userId, Context context, ServerSync.Marker callback) {
        this.userId = userId;
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        try {
            URL url = null;
            try {
                url = new URL(ServerSync.apiUrl + "/friends/mutualFriends/" + userId);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("at", MediaHelper.session.userToken);

            HttpRequest request = new HttpRequest(
                    MediaHelper.serverSync.getDeviceIdString(context),
                    MediaHelper.serverSync.getDeviceIdNumber(context),
                    1, 5, url, params
            );

            String response = AppUtils.postRemoteRequest(context, request);
            // -1 stays as the timestamp when the reply is unusable, "ec" is non-zero or "as" is
            // absent, so receivers get an empty list with -1 in those cases.
            long timestamp = -1L;
            ArrayList<UserProfile> mutualFriends = new ArrayList<>();

            if (response != null && response.length() > 0 && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("ec");

                if (code == 0) {
                    if (json.has("r")) {
                        JSONArray array = json.getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // A failure on any one entry ends the whole run in the outer catch, so
                            // a partial list is never delivered.
                            UserProfile profile = new UserProfile(context, obj);
                            mutualFriends.add(profile);
                        }
                    }

                    if (json.has("as")) {
                        timestamp = json.getLong("as");
                    }
                }
            }

            if (callback != null) {
                // The Marker passed in must be a MutualFriendsCallback; its activity is used to
                // move onto the UI thread before the list is applied.
                MutualFriendsCallback callbackListener = (MutualFriendsCallback) callback;
                MutualFriendsUpdateRunnable updateRunnable = new MutualFriendsUpdateRunnable(callbackListener, mutualFriends, timestamp);
                callbackListener.activity.runOnUiThread(updateRunnable);
            }
        } catch (Exception e) {
            // On an exception nothing is posted, so the callback is not told that the load failed.
            e.printStackTrace();
        }
    }
}
