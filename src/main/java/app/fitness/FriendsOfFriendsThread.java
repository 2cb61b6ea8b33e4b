/*
 * Fetches the friends-of-friends profiles for a given profile from the server and hands them to a
 * BadgesListener. A successful list is stored in CallbackRegistry.listeners, keyed by profile id.
 * Failures become short error codes; these mark the listener's owning FriendsPanel as expanded
 * and, when the panel is pinned, post an ErrorRunnable to it. The two static helpers answer
 * membership questions from MediaHelper.friendsStore and from a tile list.
 */
package app.fitness;

import android.content.Context;

import app.calendar.BadgesListener;
import app.calendar.ErrorRunnable;
import app.calendar.FriendsPanel;
import app.calendar.model.Tile;
import app.calendar.model.UserProfile;
import app.push.HttpRequest;
import app.purchase.CallbackRegistry;
import app.sync.ServerSync;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the friends-of-friends list for the given profile. A list already in CallbackRegistry.listeners
 * is used instead of calling the server.
 */
public class FriendsOfFriendsThread extends Thread {
    public final Context context;
    /**
     * Declared as an empty interface but cast to BadgesListener wherever it is used, so any
     * non-null listener must be a BadgesListener.
     */
    public final FriendsListener listener;
    public final long profileId;

    public interface FriendsListener {
    }

    /**
     * True only when friendsStore has a tile for this remote id and that tile's state is 1.
     */
    public static boolean isCached(long profileId) {
        Tile twItem = MediaHelper.friendsStore.findByRemoteId(profileId);
        return twItem != null && twItem.state == 1;
    }

    /**
     * Linear scan comparing remoteId; an empty list returns false without iterating.
     */
    public static boolean containsFriend(long profileId, ArrayList<Tile> items) {
        if (items.size() > 0) {
            for (Tile item : items) {
                if (profileId == item.remoteId) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public FriendsOfFriendsThread(Context context, long profileId, FriendsListener listener) {
        this.context = context;
        this.listener = listener;
        this.profileId = profileId;
    }

    @Override
    public void run() {
        CallbackRegistry registry = CallbackRegistry.getInstance();
        ArrayList<UserProfile> result = registry.listeners.get(this.profileId);
        if (result == null) {
            String error = null;
            try {
                URL url = new URL(ServerSync.apiUrl + "/friends/getFriendOfFriends");
                HashMap<String, String> values = new HashMap<>();
                values.put("at", MediaHelper.session.userToken);
                values.put("fid", "" + this.profileId);
                // The request carries the user token as "at" and the profile id as "fid", along
                // with the device id string and number.
                String resp = AppUtils.postRemoteRequest(this.context, new HttpRequest(MediaHelper.serverSync.getDeviceIdString(this.context), MediaHelper.serverSync.getDeviceIdNumber(this.context), 1, 5, url, values));
                // A null or empty reply becomes "no_response". The sentinel replies no_token,
                // no_internet and redirect are kept as the error code itself.
                if (resp == null || resp.length() <= 0 || "no_token".equals(resp) || "no_internet".equals(resp) || "redirect".equals(resp)) {
                    error = (resp == null || resp.length() <= 0) ? "no_response" : resp;
                } else {
                    result = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(resp);
                    // An ec of 0 means the profiles are in the "r" array. Any other ec yields
                    // "error_on_server", and nothing is stored or delivered.
                    if (jsonObject.getInt("ec") == 0) {
                        JSONArray array = jsonObject.getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            result.add(new UserProfile(this.context, array.getJSONObject(i)));
                        }
                        // The listener gets the list before it is stored in the registry; later
                        // threads for the same id then skip the network.
                        if (this.listener != null) {
                            ((BadgesListener) this.listener).setEntries(result);
                        }
                        CallbackRegistry registry2 = CallbackRegistry.getInstance();
                        registry2.listeners.put(this.profileId, result);
                    } else {
                        error = "error_on_server";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a JSON parsing failure, becomes "unknown". Profiles
                // parsed before the failure are neither delivered nor stored.
                error = "unknown";
            }
            if (error != null && this.listener != null) {
                FriendsPanel panel = ((BadgesListener) this.listener).owner;
                panel.expanded = true;
                // The ErrorRunnable is posted only to a pinned panel; an unpinned one is just
                // marked expanded.
                if (panel.pinned) {
                    panel.post(new ErrorRunnable(panel));
                }
            }
        } else if (this.listener != null) {
            ((BadgesListener) this.listener).setEntries(result);
        }
    }
}
