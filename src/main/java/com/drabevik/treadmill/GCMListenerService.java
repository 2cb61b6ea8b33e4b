/*
 * Supplies the push messaging base class with what it needs to show a notification for a payload:
 * title, text, picture, actions, channel and tap target. It also turns decoded data pushes into
 * local broadcasts. Payload keys steer each choice: "nm" above 0 marks a chat message, "nfr" marks
 * a friend request and "did" names the sender, who is looked up among locally loaded users by
 * remoteId. Every push uses the fixed notification id 110101, which NotificationActionService
 * cancels after handling a tapped action.
 */
package com.drabevik.treadmill;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.RemoteViews;

import com.drabevik.treadmill.screens.activities.SplashScreenActivity;

import common.ui.DeviceInfo;
import app.push.PushMessagingService;
import app.treadmill.db.DatabaseManager;
import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMListenerService extends PushMessagingService {

    /**
     * Tiles are matched by their remoteId field against did. Returns null when there is no match.
     */
    public final Tile findFriendById(long did, ArrayList<Tile> data) {
        // This is a linear scan, and the first tile with a matching remoteId wins if several share
        // it.
        for (Tile friend : data){
            if (friend.remoteId == did) return friend;
        }
        return null;
    }

    @Override
    public List<Notification.Action> getActions(JSONObject data) {
        // The returned list always has exactly three slots, in the order reply, accept, decline. A
        // slot is null when its action does not apply.
        Notification.Action replyAction = null;
        // Inline reply is offered only above SDK 23, and only for a payload with both "pm" text
        // and a "did" sender. For example, a friend request without "pm" gets no reply action.
        if (DeviceInfo.getSdkVersion() > 23){
            String message = null;
            if (data.has("pm")){
                try {
                    message = data.getString("pm");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // -1 means no sender; a missing or unreadable "did" leaves it there and no reply
            // action is built.
            long did = -1;
            if (message != null){
                if (data.has("did")){
                    try {
                        did = data.getLong("did");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (did != -1){
                    RemoteInput remoteInput = new RemoteInput.Builder("reply")
                            .setLabel(getString(R.string.reply)).build();
                    PendingIntent replyPendingIntent = null;

                    if (DeviceInfo.getSdkVersion() > 23){
                        Intent intent = new Intent(this, NotificationActionService.class);
                        intent.setAction("treadmill_reply");
                        intent.putExtra("did", did);
                        int re = 100;
                        // Request code 100 keeps the reply PendingIntent apart from the accept and
                        // decline ones, which use 0. FLAG_UPDATE_CURRENT makes a later reply
                        // notification rewrite the extras, so the stored did is the newest
                        // sender's.
                        replyPendingIntent = PendingIntent.getService(getApplicationContext(), re, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                     replyAction = new Notification.Action.Builder(
                            R.drawable.app_icon_round,
                            getString(R.string.reply), replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build();
                }
            }
        }

        int isRequest = 0;
        long did = -1;
        String avatarPath = null;
        // All three reads share one try block, so a failing key leaves the values read before it
        // in place. For example, "nfr" 1 with no "did" still marks a request, with did at -1.
        if (data.has("nfr")) {
            try {
                isRequest = data.getInt("nfr");
                did = data.getLong("did");
                avatarPath = data.getString("ap");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Notification.Action acceptFriendAction = null;
        if (isRequest == 1) {
            Intent notificationIntent = new Intent(this, NotificationActionService.class);
            notificationIntent.setAction("notification_acc_fr_request");
            notificationIntent.putExtra("did", did);
            notificationIntent.putExtra("ap", avatarPath);
            // Accept and decline both use request code 0 but carry different actions, so the
            // system keeps them as separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification.Action's constructor needs API 19, so older devices get a null accept
            // slot.
            if (DeviceInfo.getSdkVersion() >= 19) {
              acceptFriendAction = new Notification.Action(R.drawable.tick_green, getString(R.string.accept), pendingIntent);
            }
        }

        // The request fields are read again for the decline action under the same rules, without
        // the avatar path.
        isRequest = 0;
        did = -1;
        if (data.has("nfr")) {
            try {
                isRequest = data.getInt("nfr");
                did = data.getLong("did");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Notification.Action declineFriendAction = null;
        if (isRequest == 1) {
            Intent notificationIntent = new Intent(this, NotificationActionService.class);
            notificationIntent.setAction("notification_decline_fr_request");
            notificationIntent.putExtra("did", did);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (DeviceInfo.getSdkVersion() >= 19) {
                declineFriendAction = new Notification.Action(R.drawable.tick_green, getString(R.string.decline), pendingIntent);
            }
        }

        ArrayList<Notification.Action> values = new ArrayList<>();
        values.add(replyAction);
        values.add(acceptFriendAction);
        values.add(declineFriendAction);
        return values;
    }

    @Override
    public String getTitle(JSONObject data) {
        // Friend requests are titled with the requester's name from "cu"; any failure there falls
        // through silently to the sender lookup.
        try {
            if (data.has("nfr") && data.getInt("nfr") == 1){
                return data.getString("cu");
            }
        }catch (Exception e) {
        }

        long did = -1;
        try {
            did = data.getLong("did");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no "did", or no local user carrying it, the title is the app name; otherwise it is
        // the matched user's name.
        if (did == -1){
            return getString(R.string.app_name);
        }

        ArrayList<Tile> friends = AppUtils.loadUsers(this);
        Tile friend = findFriendById(did, friends);
        if (friend == null){
            return getString(R.string.app_name);
        }

        return friend.name;
    }

    @Override
    public Bitmap getBigPicture(JSONObject data) {
        try {
            // For friend requests, the avatar is fetched from the "ap" path and cut to a circle;
            // an error here is logged and falls through to the sender lookup.
            if (data.has("nfr") && data.getInt("nfr") == 1){
                String avatarPath = data.getString("ap");
                long did = data.getLong("did");
                Bitmap pic = MediaHelper.toCircle(MediaHelper.fetchBitmap(this, avatarPath));
                return pic;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long did = -1;
        try {
            did = data.getLong("did");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The default avatar stands in when there is no sender or no local match; a matched user's
        // image is circled.
        if (did == -1){
            return MediaHelper.defaultAvatar;
        }

        ArrayList<Tile> friends = AppUtils.loadUsers(this);
        Tile friend = findFriendById(did, friends);
        if (friend == null){
            return MediaHelper.defaultAvatar;
        }

        return MediaHelper.toCircle(friend.getImage());
    }

    @Override
    public int getSmallIconRes(String name) {
        int res = R.drawable.small_notification_icon;
        return res;
    }

    @Override
    public Bitmap getLargeIcon(String name) {
        return null;
    }

    @Override
    public int getChannelImportance(JSONObject jsonObject) {
        int res = NotificationManager.IMPORTANCE_DEFAULT;
        return res;
    }

    @Override
    public int getPriority() {
        return Notification.PRIORITY_DEFAULT;
    }

    @Override
    public long[] getVibrationPattern() {
        // Read as a Vibrator pattern, this waits 200 ms and then vibrates for 200 ms.
        return new long[]{200, 200};
    }

    @Override
    public String formatMessage(String key, String[] formatArgs) {
        String fnameVar = key;
        String packageName = getPackageName();
        // key is looked up as a string resource name in this package; for example, "reply"
        // resolves to R.string.reply and is formatted with formatArgs when any are given. An
        // unknown name gives identifier 0, and the app name is returned instead.
        int identifier = getResources().getIdentifier(fnameVar, "string", packageName);
        if (identifier > 0){
            if (formatArgs != null && formatArgs.length > 0){
                return getString(identifier, formatArgs);
            }
            return getString(identifier);
        }

        return getString(R.string.app_name);
    }

    @Override
    public Uri getSound(String name) {
        Uri defUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri uri = defUri;
        return uri;
    }


    @Override
    public String getBigText(JSONObject data) {
        try {
            // Friend requests show the friend_request string formatted with an empty name. Other
            // pushes show "m", or an empty string when "m" is missing.
            if (data.has("nfr") && data.getInt("nfr") == 1){
                String message = getString(R.string.friend_request, "");
                return message;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        String ap = null;
        try {
            ap = data.getString("m");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (ap == null) return "";
        return ap;
    }

    @Override
    public RemoteViews buildContentView(String title, String text) {
        return null;
    }

    @Override
    public PendingIntent getContentIntent(JSONObject data) {
        // A tap always opens the splash screen; the action tells it where to go next.
        Intent contentIntent = new Intent(this, SplashScreenActivity.class);
        if (data != null){
            try {
                // A chat opens when "nm" is above 0; otherwise the mutual screen opens with the
                // requester's fields when "nfr" is present. A missing key in either branch throws
                // JSONException, which is caught. The fallback below then sends the intent with
                // whatever action and extras were set before the failing key.
                if (data.has("nm")){
                    int nm = data.getInt("nm");
                    if (nm > 0){
                        contentIntent.setAction("com.drabevik.treadmill.launch_chat");
                        contentIntent.putExtra("did", data.getLong("did"));
                        contentIntent.putExtra("open_from_notification", true);
                        int requestCode = 0;
                        // Chat and mutual intents differ by action, so they are separate
                        // PendingIntents even with request code 0. A repeat of the same kind
                        // overwrites the earlier extras because of FLAG_UPDATE_CURRENT.
                        return PendingIntent.getActivity(this, requestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }

                if (data.has("nfr")) {
                    contentIntent.setAction("com.drabevik.treadmill.launch_mutual");
                    contentIntent.putExtra("did", data.getLong("did"));
                    contentIntent.putExtra("cu", data.getString("cu"));
                    contentIntent.putExtra("al", data.getInt("al"));
                    contentIntent.putExtra("ap", data.getString("ap"));
                    contentIntent.putExtra("nfr", true);
                    contentIntent.putExtra("pending", false);

                    int requestCode = 0;
                    return PendingIntent.getActivity(this, requestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        PendingIntent pdf = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pdf;
    }

    @Override
    public CharSequence getChannelName(JSONObject jsonObject) {
        String appName = getString(R.string.app_name);
        return appName;
    }

    @Override
    public int getNotificationId(JSONObject jsonObject) {
        // One fixed id for every push; NotificationActionService cancels 110101 once an action is
        // handled.
        int notificationId = 110101;
        return notificationId;
    }

    @Override
    public String getChannelId(JSONObject jsonObject) {
        // Because the channel id is the localized app name, a change of device language yields a
        // different channel id.
        String appName = getString(R.string.app_name);
        return appName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.getInstance().init(this);
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public int getSmallIcon(JSONObject jsonObject) {
        int res = R.drawable.small_notification_icon;
        return res;
    }

    @Override
    public void handleData(String data) {
        // Plain pushes (type 0) carry no "data" payload, and there is nothing to decode.
        if (data == null) {
            return;
        }
        // The payload is Base64 text whose decoded bytes form a JSON object. Malformed Base64
        // throws IllegalArgumentException here, outside the try block.
        byte[] decode = Base64.decode(data, Base64.DEFAULT);
        String json = new String(decode);
        try {
            JSONObject object = new JSONObject(json);
            Intent intent = null;

            boolean isMessage = false;
            if (object.has("nm")){
                int nm = object.getInt("nm");
                if (nm > 0) isMessage = true;
            }

            boolean isFriendRequest = object.has("nfr");
            boolean isFriendDeletedYou = object.has("friend_delete");
            boolean isFriendAcceptedYou = object.has("fa");
            boolean isFriendDeclinedYou = object.has("fd");
            boolean isFriendCanceledRequest = false;
            if (object.has("cpfr")){
                int cpfr = object.getInt("cpfr");
                if (cpfr == 1) isFriendCanceledRequest = true;
            }

            // Kinds are checked in a fixed order, and a payload with several markers is broadcast
            // as the first match only: message, friend request, deletion, acceptance, decline,
            // then canceled request. A payload with none of these markers, or with "cpfr" other
            // than 1, sends nothing.
            if (isMessage){
                intent = new Intent("new_chat_message");
                // A missing "pm" or "did" gives a null message or a dev_id of -1.
                intent.putExtra("message", object.has("pm")? object.getString("pm"): null);
                intent.putExtra("dev_id", object.has("did")? object.getLong("did"): -1);
            }else if (isFriendRequest){
                intent = new Intent("new_friend");

                JSONArray arr = new JSONArray();
                // The single request is wrapped in a one-element JSON array under
                // friend_requests_array.
                arr.put(object);

                intent.putExtra("friend_requests_array", arr.toString());
            }else if (isFriendDeletedYou){
                intent = new Intent("friend_deleted_you");
                intent.putExtra("dev_id", object.has("did")? object.getLong("did"): -1);
            }else if (isFriendAcceptedYou){
                intent = new Intent("friend_accepted_you");
                intent.putExtra("dev_id", object.has("did")? object.getLong("did"): -1);
                intent.putExtra("user_name", object.has("cu")? object.getString("cu"): "");
            }else if (isFriendDeclinedYou) {
                intent = new Intent("friend_declined_you");
                intent.putExtra("dev_id", object.has("did")? object.getLong("did"): -1);
                intent.putExtra("user_name", object.has("cu")? object.getString("cu"): "");
                object.has("ap");
                // Unlike the other fields, "ap" has no fallback. When it is missing, getString
                // throws, the catch below logs it and no friend_declined_you broadcast is sent.
                String ap = object.getString("ap");
                intent.putExtra("avatar_path", ap);
                sendBroadcast(intent);
                return;
            }else {
                if (!isFriendCanceledRequest) return;
                intent = new Intent("friend_canceled_request");
                intent.putExtra("dev_id", object.has("did")? object.getLong("did"): -1);
            }
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getTitleOf(String fname) {
        // This is the same resource-name lookup as formatMessage without arguments; a null or
        // unknown name gives the app name.
        if (fname != null) {
            String packageName = getPackageName();
            int identifier = getResources().getIdentifier(fname, "string", packageName);
            if (identifier > 0)
                return getString(identifier);
        }
        return getString(R.string.app_name);
    }
}
