// Stand-in for com.facebook.GraphRequest (Facebook SDK; Facebook login is a sign-in service: not
// rebuilt). The Graph API can't be reached: the local user's "me" is just its id, and it has no
// Facebook friends. Answers come on the main thread, as the SDK's do.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Graph requests locally, unlike the real SDK, which calls the Graph API: parameters are
 * ignored, "me/friends" gives an empty data array, other paths give only the token's user id, and
 * a null token gives a null object.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject() == null ? null
                        : response.getJSONObject().optJSONArray("data"), response);
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null) {
            return null;
        }
        try {
            if ("me/friends".equals(graphPath)) {
                return new JSONObject().put("data", new JSONArray());
            }
            return new JSONObject().put("id", accessToken.getUserId());
        } catch (JSONException e) {
            return null;
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
