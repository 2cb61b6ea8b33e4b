/*
 * Carries out the three notification actions built by GCMListenerService in the background: inline
 * reply, and accepting or declining a friend request. It keeps the local database, the in-memory
 * friends list and the server in step. Each branch writes locally, posts to the server through
 * AppUtils.postRemoteRequest, and then cancels push notification 110101. The reply cancels only
 * after a successful post, and decline only when a sender id is present. The database and default
 * avatar are set up on every intent, before any branch uses them.
 */
package com.drabevik.treadmill;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.drabevik.remote.Settings;
import com.drabevik.treadmill.screens.activities.ChatScreenActivity;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;

import app.push.HttpRequest;
import app.push.TokenProvider;
import app.sync.ServerSync;
import app.treadmill.db.DatabaseManager;
import app.treadmill.db.MessageStore;
import app.calendar.model.CalendarDate;
import app.calendar.model.Tile;
import app.model.entry.AltitudeEntry;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionService extends IntentService {

    public NotificationActionService() {
        super("");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        DatabaseManager.getInstance().init(this);
        MediaHelper.setDefaultAvatar(((BitmapDrawable) this.getResources().getDrawable(R.drawable.default_avatar)).getBitmap());
        String action = intent.getAction();
        if ("treadmill_reply".equals(action)){
            // The typed text arrives through RemoteInput under the "reply" key set in
            // GCMListenerService. A null bundle or empty text skips sending, but the message is
            // still counted as read below.
            Bundle rta = RemoteInput.getResultsFromIntent(intent);
            CharSequence text = null;
            if (rta != null){
                text = rta.getCharSequence("reply");
            }

            long did = intent.getLongExtra("did", -1);
            if (did != -1){
                if (text != null && text.length() > 0){
                    URL serverUrl = null;
                    try {
                        serverUrl = new URL(ServerSync.apiUrl + "/friends/pokeFriend");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences prefs = getSharedPreferences("prefs", 0);
                    long myId = Settings.getDeviceId(prefs);
                    long time = System.currentTimeMillis();
                    // The message is stored locally before posting. Its time value is the key that
                    // later finds this row to record the server's "prid".
                    MessageStore.insertMessage(myId, did, text.toString(), time, -1L);

                    String token = Settings.getStoredToken(getSharedPreferences("prefs", 0));
                    HttpRequest request = new HttpRequest(token, myId, 1, 5, serverUrl,
                            ChatScreenActivity.buildPokeParams(text.toString(), myId, did, time, MediaHelper.getUserToken(this)));
                    String response = AppUtils.postRemoteRequest(this, request);
                    // An empty response or one of the markers "no_token", "no_internet" or
                    // "redirect" counts as failure. On failure, an error notification is shown and
                    // the push notification is left in place.
                    if (response != null && response.length() > 0 && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // A successful response without "prid" leaves the local message
                            // unchanged. Unparsable JSON is only logged, and the push notification
                            // is still cancelled.
                            if (responseJson.has("prid")) {
                                long remoteMessageId = responseJson.getLong("prid");
                                MessageStore.updateRemoteMessageId(myId, did, time, remoteMessageId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(110101);
                    } else {
                        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The error notification uses id 0, so it appears beside push notification
                        // 110101 rather than replacing it. Tapping it opens the splash screen.
                        int notificationId = 0;
                        PendingIntent contentIntent = null;
                        Intent launchIntent = new Intent(this, SplashScreenActivity.class);
                        contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setContentTitle(getString(R.string.notification_reply_error));
                        builder.setContentText(text);
                        builder.setSmallIcon(R.drawable.app_icon_round);
                        builder.setContentIntent(contentIntent);
                        notificationManager.notify(notificationId, builder.build());
                    }
                }

                // The table counter is decremented in SQL. The cached Tile in friendsStore, when
                // that store is loaded, is decremented only while above 0.
                String sql = "UPDATE users SET unread_messages = unread_messages - 1 WHERE remote_id = ? ";
                // Each acquire in this service is paired with a release once the database work is
                // done.
                DatabaseManager.getInstance().acquire().getWritableDatabase().execSQL(sql, new Object[]{did});
                DatabaseManager.getInstance().release();
                if (MediaHelper.friendsStore != null){
                    Tile findByRemoteId = MediaHelper.friendsStore.findByRemoteId(did);
                    if (findByRemoteId != null){
                        int unreadMessages = findByRemoteId.unreadMessages;
                        if (unreadMessages > 0){
                            findByRemoteId.unreadMessages = unreadMessages - 1;
                        }
                    }
                }
            }
        }else if ("notification_acc_fr_request".equals(action)){
            long did = intent.getLongExtra("did", -1);
            // An intent without a sender throws IllegalArgumentException before anything is
            // written.
            if (did == -1){
                throw new IllegalArgumentException("REMOTE ID VALUE IS INCORRECT (Accept from notification)");
            }

            Tile user = AppUtils.findUserByRemoteId(did);
            boolean exists;
            // An unknown sender becomes a new Tile with only remoteId set. Either way, state
            // becomes 1 and avatarPath comes from the "ap" extra, and the row is then updated or
            // inserted to match.
            if (user == null){
                user = new Tile();
                user.remoteId = did;
                exists = false;
            }else{
                exists = true;
            }

            user.state = 1;
            user.avatarPath = intent.getStringExtra("ap");

            if (exists){
                AppUtils.updateUser(user);
            }else{
                AppUtils.insertUser(user);
            }

            // The in-memory list is refreshed from the row just written, re-read from storage
            // rather than reusing user. The old entry is replaced, or the new one appended.
            if (MediaHelper.friendsStore != null){
                Tile stored = AppUtils.findUserByRemoteId(did);
                Tile findByRemoteId = MediaHelper.friendsStore.findByRemoteId(did);
                if (findByRemoteId == null){
                    MediaHelper.friendsStore.friends.add(stored);
                }else MediaHelper.friendsStore.replaceFriend(findByRemoteId, stored);
            }

            // Without network, the acceptance is kept only locally.
            if (TokenProvider.isNetworkAvailable(this)){
                URL serverUrl = null;
                try {
                    serverUrl = new URL(ServerSync.apiUrl + "/friends/confirmFriendRequest");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("at", MediaHelper.getUserToken(this));
                map.put("fid", String.valueOf(did));
                HttpRequest request = new HttpRequest(Settings.getStoredToken(getSharedPreferences("prefs", 0)), Settings.getDeviceId(getSharedPreferences("prefs", 0)), 1, 5, serverUrl, map);
                AppUtils.postRemoteRequest(this, request);
            }

            // With steps loaded, the event for the user's local id is replaced. Otherwise the
            // first type-3 event row for this sender is deleted directly, and a new AltitudeEntry
            // for the current date is saved.
            if (MediaHelper.steps != null){
                MediaHelper.steps.replaceEvent(user.localId);
            }else{
                Cursor query = DatabaseManager.getInstance().acquire().getWritableDatabase().query("events", new String[]{"_id"}, "type = ? AND remote_user_id = ?", new String[]{String.valueOf(3), String.valueOf(did)}, null, null, null);
                if (query.moveToFirst()) AppUtils.deleteEvent(query.getLong(0));
                query.close();
                AppUtils.saveEvent(new AltitudeEntry(new CalendarDate()));
                DatabaseManager.getInstance().release();
            }

            ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(110101);
        }else if ("notification_decline_fr_request".equals(action)){
            long did = intent.getLongExtra("did", -1L);
            // Unlike accept, a missing sender ends this branch silently.
            if (did != -1){
                Tile user;
                // The stored user is used when there is one, so the update and the event removal
                // below find it by its local id; otherwise it carries only remoteId and state.
                Tile found = AppUtils.findUserByRemoteId(did);
                Tile stored = found != null ? found : new Tile();
                stored.remoteId = did;
                // Decline writes state 2, where accept writes 1.
                stored.state = 2;
                if (found == null){
                    AppUtils.insertUser(stored);
                }else AppUtils.updateUser(stored);
                // The in-memory friends list is refreshed from storage the same way as on accept.
                if (MediaHelper.friendsStore != null){
                    user = AppUtils.findUserByRemoteId(did);
                    Tile existing = MediaHelper.friendsStore.findByRemoteId(did);
                    if (existing == null){
                        MediaHelper.friendsStore.friends.add(user);
                    }else MediaHelper.friendsStore.replaceFriend(existing, user);
                }

                // As on accept, the server is told only when the network is reported available.
                if (TokenProvider.isNetworkAvailable(this)){
                    URL serverUrl = null;
                    try {
                        serverUrl = new URL(ServerSync.apiUrl + "/friends/declineFriendRequest");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("at", MediaHelper.getUserToken(this));
                    map.put("fid", String.valueOf(did));
                    HttpRequest request = new HttpRequest(Settings.getStoredToken(getSharedPreferences("prefs", 0)), Settings.getDeviceId(getSharedPreferences("prefs", 0)), 1, 5, serverUrl, map);
                    AppUtils.postRemoteRequest(this, request);
                }

                // The event is removed through steps by local id, or else the first type-3 event
                // row for this sender is deleted. Unlike accept, nothing takes its place.
                if (MediaHelper.steps != null){
                    MediaHelper.steps.removeEvent(stored.localId);
                }else{
                    Cursor query = DatabaseManager.getInstance().acquire().getWritableDatabase().query("events", new String[]{"_id"}, "type = ? AND remote_user_id = ?", new String[]{String.valueOf(3), String.valueOf(did)}, null, null, null);
                    if (query.moveToFirst()){
                        long eventId = query.getLong(0);
                        AppUtils.deleteEvent(eventId);
                    }
                    query.close();
                    DatabaseManager.getInstance().release();
                }

                ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(110101);
            }
        }
    }
}
