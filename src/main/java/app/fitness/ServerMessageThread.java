/*
 * Downloads messages newer than a given message id for a user, saves them through
 * MediaHelper.serverSync and reports to an optional listener. Transport sentinels and parse
 * failures become numeric error types passed to onError. Every error path returns early when no
 * listener is set.
 */
package app.fitness;

import android.content.Context;

import app.push.HttpRequest;
import app.sync.ServerSync;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class ServerMessageThread extends Thread {
    public final Context context;
    public ServerMessageListener listener;
    public final long lastMessageId;
    public final String token;
    public final long userId;

    public interface ServerMessageListener {
        void onError(int errorType);

        void onMessages(boolean hasNew, JSONObject response);
    }

    public ServerMessageThread(Context context, long userId, long messageId, String token, ServerMessageListener listener) {
        this.context = context;
        this.userId = userId;
        this.lastMessageId = messageId;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        int errorType;
        HashMap<String, String> map = new HashMap<>();
        map.put("at", this.token);
        URL url = null;
        try {
            url = new URL(ServerSync.apiUrl + "/friends/downloadNewMessages/" + this.lastMessageId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String response = AppUtils.postRemoteRequest(this.context, new HttpRequest(MediaHelper.serverSync.getDeviceIdString(this.context), this.userId, 1, 5, url, map));
        // Error types: 1 for no reply, "no_token" or an unparsable body; 2 for "no_internet"; 3
        // for "redirect".
        if (response == null || "no_token".equals(response)) {
            errorType = 1;
            if (this.listener == null) {
                return;
            }
        } else if ("no_internet".equals(response)) {
            if (this.listener == null) {
                return;
            } else {
                errorType = 2;
            }
        } else if ("redirect".equals(response)) {
            if (this.listener == null) {
                return;
            } else {
                errorType = 3;
            }
        } else {
            try {
                JSONObject object = new JSONObject(response);
                // hasNew is true whenever the reply has an "npm" key, whatever its value.
                boolean hasNew = object.has("npm");
                // Messages are saved before the listener is told, and are saved even when there is
                // no listener.
                MediaHelper.serverSync.saveMessages(object, hasNew, -1L);
                if (this.listener != null) {
                    this.listener.onMessages(hasNew, object);
                    return;
                }
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                errorType = 1;
                if (this.listener == null) {
                    return;
                }
            }
        }
        // Reached only from an error branch with a non-null listener; the success path returns
        // earlier.
        this.listener.onError(errorType);
    }
}
