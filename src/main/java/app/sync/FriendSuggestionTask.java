/*
 * Fetches up to count friend suggestions from the server, leaving out the user IDs stored in the
 * "hidden_users" preference set, and hands the parsed UserInfo list to the ResultListener. run
 * builds the request from the session token and the owner's device ID provider, posts it through
 * AppUtils.postRemoteRequest, and reads the JSON reply only when its "ec" code is 0.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import app.calendar.model.UserInfo;
import app.imaging.util.MediaHelper;
import app.push.HttpRequest;
import app.push.TokenProvider;
import app.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSuggestionTask implements Runnable {
    public final int count;
    public final Context context;
    public final ServerSync.ResultListener callback;
    public final ServerSync owner;

    public FriendSuggestionTask(ServerSync owner, Context context, int count, ServerSync.ResultListener callback) {
        this.owner = owner;
        this.context = context;
        this.count = count;
        this.callback = callback;
    }

    public void run() {
        try {
            URL url = null;
            try {
                url = new URL(ServerSync.apiUrl + "/steps/getNewFriendSuggestions");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("at", MediaHelper.session.userToken);
            params.put("l", String.valueOf(count));

            SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
            Set<String> hiddenUsers = prefs.getStringSet("hidden_users", null);

            // "rsids" is sent only when at least one ID is hidden; a missing or empty set leaves
            // the key out instead of sending an empty array.
            if (hiddenUsers != null && !hiddenUsers.isEmpty()) {
                JSONArray array = new JSONArray();
                for (String id : hiddenUsers) {
                    array.put(id);
                }
                params.put("rsids", array.toString());
            }

            TokenProvider tokenProvider = MediaHelper.serverSync.deviceIdProvider;
            HttpRequest request = new HttpRequest(
                    tokenProvider != null ? tokenProvider.getToken(context) : null,
                    MediaHelper.serverSync.deviceIdProvider.getInterval(context),
                    1, 5, url, params
            );

            String response = AppUtils.postRemoteRequest(context, request);
            ArrayList<UserInfo> suggestions = new ArrayList<>();

            // A null or empty reply, or any of these three sentinel strings, skips parsing, so the
            // listener still gets an empty list rather than null.
            if (response != null && response.length() > 0 && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("ec");

                if (code == 0 && json.has("fs")) {
                    JSONArray friends = json.getJSONArray("fs");

                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject friendJson = friends.getJSONObject(i);
                        UserInfo userInfo = null;

                        // A malformed entry is dropped on its own: for a reply with entries a and
                        // b where building b throws JSONException, the listener gets a one-element
                        // list.
                        try {
                            userInfo = new UserInfo(friendJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (userInfo != null) {
                            suggestions.add(userInfo);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onResult(suggestions);
            }
        } catch (Exception e) {
            // Any other failure, such as an unparseable reply or a missing "ec" key, ends up here
            // and reports null, which lets a listener tell a failure from a successful empty
            // result.
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }
}
