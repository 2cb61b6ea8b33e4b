/*
 * Turns a push payload map into a posted Android notification, doing all of its work inside the
 * constructor. It reads short keys from the map, parses the optional "mla" JSON array into format
 * arguments, hands the raw "data" string to the data source, and then stops unless posting is
 * allowed and the "com.drabevik.remote_not_a" preference is 1. Type 0 builds the notification from
 * the title and message keys, and type 1 builds it from a Base64-encoded JSON object; every
 * visible piece comes from NotificationDataSource callbacks. Each branch picks a big-picture style
 * on television devices for platform 5, a bare Notification below HONEYCOMB, or a builder
 * otherwise, registers a channel on O and later, and posts the result.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import common.ui.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBuilder {

    /**
     * Callbacks that supply every text, icon, sound, intent and channel value; the methods taking
     * a JSONObject receive null on the type 0 path and the decoded payload object on the type 1
     * path, and getActions is only consulted for type 1.
     */
    public interface NotificationDataSource {
        void handleData(String data);
        List<Notification.Action> getActions(JSONObject object);
        Uri getSound(String sound);
        long[] getVibrationPattern();
        int getPriority();
        String getCategory();
        int getColor();
        int getSmallIconRes(String tag);
        int getSmallIcon(JSONObject object);
        Bitmap getLargeIcon(String tag);
        Bitmap getBigPicture(JSONObject object);
        PendingIntent getContentIntent(JSONObject object);
        String getBigText(JSONObject object);
        String getTitle(JSONObject object);
        String formatMessage(String text, String[] args);
        String getTitleOf(String tag);
        RemoteViews buildContentView(String title, String body);
        int getNotificationId(JSONObject object);
        String getChannelId(JSONObject object);
        CharSequence getChannelName(JSONObject object);
        int getChannelImportance(JSONObject object);
    }

    /**
     * Builds and posts at most one notification, so callers create an instance only for its side
     * effects. A platform value of 5 enables the television path, and isAllowed false still lets
     * handleData run but suppresses any notification.
     */
    public NotificationBuilder(Context context, Map<String, String> data,
                               NotificationDataSource dataSource, int platform,
                               boolean isAllowed) {
        // The source is held weakly and read once into ds1 below, so for the rest of the call it
        // is either null throughout or kept reachable by that local variable.
        WeakReference<NotificationDataSource> ds =
                new WeakReference<NotificationDataSource>(dataSource);

        // "d" selects the message type and "s" the sound name; "t" and "m" are used only by type
        // 0, through getTitleOf and formatMessage.
        String type = data.get("d");
        String sound = data.get("s");
        String title = data.get("t"); // title
        String body = data.get("m"); // message

        // args stays null when "mla" is missing, empty or not a JSON array; for "mla" =
        // ["Bob","3"] it becomes {"Bob","3"}, and an element whose getString throws leaves a null
        // slot, so formatMessage can receive null entries.
        String[] args = null;
        try {
            String json = data.get("mla");
            if (json != null && json.length() > 0) {
                JSONArray array = new JSONArray(json);
                args = new String[array.length()];

                for (int i = 0; i < array.length(); i++) {
                    try {
                        args[i] = array.getString(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // handleData gets the raw "data" value, possibly null, before any permission check, so it
        // runs even when nothing is posted.
        String dataStr = data.get("data");
        NotificationDataSource ds1 = ds.get();
        if (ds1 != null) {
            ds1.handleData(dataStr);
        }

        if (!isAllowed) {
            return;
        }
        int detailedType = 0;

        // A missing "d" means type 0; a non-numeric value makes parseInt throw
        // NumberFormatException, which propagates out of the constructor.
        if (type != null) {
            detailedType = Integer.parseInt(type);
        }
        SharedPreferences prefs = context
                .getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The preference defaults to 1, so notifications are on until another value is stored; a
        // data source that was already cleared also ends the call here.
        boolean should = prefs.getInt("com.drabevik.remote_not_a", 1) == 1;
        should = should && ds1 != null;
        if (!should) {
            return;
        }

        // Type 0 path; any type other than 0 or 1 reaches neither branch and posts nothing.
        if (detailedType == 0) {

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The vibration pattern is applied only by the pre-HONEYCOMB and builder fallbacks;
            // both television paths leave it unused.
            long[] vt = ds1.getVibrationPattern();
            Notification not = null;

            // The television path needs API 16 or later and platform 5; if either fails, or the UI
            // mode is not television, not stays null and the fallback below builds the
            // notification.
            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN && platform == 5) {
                UiModeManager uiModeManager = (UiModeManager) context
                        .getSystemService(Context.UI_MODE_SERVICE);
                boolean isTv = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

                if (isTv) {
                    // From LOLLIPOP up to N the style wraps a fully chained builder. Otherwise the
                    // builder is filled step by step and also gets sound and, on O and later, a channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        // Both icons come from the data source called with an empty tag, the same
                        // tag every type 0 path passes.
                        not = new Notification.BigPictureStyle(new Notification.Builder(context)
                                .setContentTitle(ds1.getTitleOf(title))
                                .setContentText(ds1.formatMessage(body, args))
                                .setPriority(ds1.getPriority())
                                .setLocalOnly(true)
                                .setOngoing(false)
                                .setAutoCancel(true)
                                .setColor(ds1.getColor())
                                .setCategory(ds1.getCategory())
                                .setLargeIcon(ds1.getLargeIcon(""))
                                .setSmallIcon(ds1.getSmallIconRes(""))
                                .setContentIntent(ds1.getContentIntent(null)))
                                .build();
                    } else {
                        // Here the title and formatted message go only into the style's big title
                        // and summary text; the builder itself gets no content title or text.
                        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                        style.setBigContentTitle(ds1.getTitleOf(title));
                        style.setSummaryText(ds1.formatMessage(body, args));
                        style.bigLargeIcon(ds1.getLargeIcon(""));
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setSmallIcon(ds1.getSmallIconRes(""));
                        builder.setSound(ds1.getSound(sound));
                        builder.setAutoCancel(true);
                        builder.setContentIntent(ds1.getContentIntent(null));
                        builder.setStyle(style);

                        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                            builder.setPriority(ds1.getPriority());
                        }
                        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setCategory(ds1.getCategory());
                        }
                        // setChannelId exists only from O; the same id is registered as a channel
                        // just before notify.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId(ds1.getChannelId(null));
                        }
                        not = builder.build();

                    }
                }
            }

            // Fallback used whenever no television notification was built.
            if (not == null) {
                // Notification.Builder does not exist before HONEYCOMB, so fields are set directly
                // and the layout comes from buildContentView with the same title and message.
                if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    not = new Notification();
                    not.sound = ds1.getSound(sound);
                    not.icon = ds1.getSmallIconRes("");
                    not.contentIntent = ds1.getContentIntent(null);
                    // OR-ing keeps any flags already present while making a tap dismiss the
                    // notification.
                    not.flags |= Notification.FLAG_AUTO_CANCEL;
                    if (vt != null) {
                        not.vibrate = vt;
                    }

                    not.contentView = ds1.buildContentView(
                            ds1.getTitleOf(title),
                            ds1.formatMessage(body, args));

                } else {
                    // build() exists from JELLY_BEAN; older builders only offer getNotification().
                    Notification.Builder builder = createNotificationBuilder(context, ds1, title, body, args, sound, vt);
                    not = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN ?
                            builder.build() : builder.getNotification();
                }
            }

            // From O a notification whose channel is not registered is not shown, so the channel
            // is created before every notify; creating an id that already exists does not add a
            // second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(ds1.getChannelId(null),
                        ds1.getChannelName(null),
                        ds1.getChannelImportance(null));
                notificationManager.createNotificationChannel(channel);
            }

            // The id from getNotificationId decides whether this replaces an earlier notification
            // with the same id or appears beside it.
            notificationManager.notify(ds1.getNotificationId(null), not);

        } else if (detailedType == 1) {

            // Type 1 path: "data" holds Base64 text of a UTF-8 JSON object; malformed Base64 makes
            // decode throw IllegalArgumentException, which propagates out of the constructor.
            byte[] data_raw = Base64.decode(dataStr, Base64.DEFAULT);
            String jsonData = null;
            try {
                // UTF-8 is a charset every Java runtime must support, so jsonData is set after
                // this step.
                jsonData = new String(data_raw, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject dataJ = null;
            if (jsonData != null) {
                try {
                    dataJ = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Text that is not a JSON object ends the call without posting, after handleData
                // has already run.
                if (dataJ == null) {
                    return;
                }

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                long[] vt = ds1.getVibrationPattern();
                Notification not = null;

                // Same television selection as type 0, but every value comes from the decoded
                // object.
                if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN && platform == 5) {
                    UiModeManager uiModeManager = (UiModeManager) context
                            .getSystemService(Context.UI_MODE_SERVICE);
                    boolean isTv = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

                    if (isTv) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            // Title, text, small icon and intent come from the payload, and the
                            // big picture bitmap is used as the large icon.
                            not = new Notification.BigPictureStyle(new Notification.Builder(context)
                                    .setContentTitle(ds1.getTitle(dataJ))
                                    .setContentText(ds1.getBigText(dataJ))
                                    .setPriority(ds1.getPriority())
                                    .setLocalOnly(true)
                                    .setOngoing(false)
                                    .setAutoCancel(true)
                                    .setColor(ds1.getColor())
                                    .setCategory(ds1.getCategory())
                                    .setLargeIcon(ds1.getBigPicture(dataJ))
                                    .setSmallIcon(ds1.getSmallIcon(dataJ))
                                    .setContentIntent(ds1.getContentIntent(dataJ)))
                                    .build();
                        } else {
                            // As for type 0, the title and text reach only the style's big title
                            // and summary; sound here is still chosen by the "s" key rather than
                            // the payload.
                            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                            style.setBigContentTitle(ds1.getTitle(dataJ));
                            style.setSummaryText(ds1.getBigText(dataJ));
                            style.bigLargeIcon(ds1.getBigPicture(dataJ));
                            Notification.Builder builder = new Notification.Builder(context);
                            builder.setSmallIcon(ds1.getSmallIcon(dataJ));
                            builder.setSound(ds1.getSound(sound));
                            builder.setAutoCancel(true);
                            builder.setContentIntent(ds1.getContentIntent(dataJ));
                            builder.setStyle(style);

                            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                                builder.setPriority(ds1.getPriority());
                            }
                            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.setCategory(ds1.getCategory());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builder.setChannelId(ds1.getChannelId(dataJ));
                            }
                            not = builder.build();

                        }
                    }
                }

                if (not == null) {
                    if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                        // This path takes its icon from getSmallIconRes with an empty tag while
                        // the intent and text still come from the decoded object.
                        not = new Notification();
                        not.sound = ds1.getSound(sound);
                        not.icon = ds1.getSmallIconRes("");
                        not.contentIntent = ds1.getContentIntent(dataJ);
                        not.flags |= Notification.FLAG_AUTO_CANCEL;
                        if (vt != null) {
                            not.vibrate = vt;
                        }

                        not.contentView = ds1.buildContentView(ds1.getTitle(dataJ), ds1.getBigText(dataJ));

                    } else {
                        // Unlike createNotificationBuilder, this builder also sets a large icon
                        // from the payload and adds the actions returned by getActions.
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setContentTitle(ds1.getTitle(dataJ));
                        builder.setContentText(ds1.getBigText(dataJ));
                        builder.setSmallIcon(ds1.getSmallIcon(dataJ));
                        builder.setSound(ds1.getSound(sound));
                        builder.setLargeIcon(ds1.getBigPicture(dataJ));
                        builder.setAutoCancel(true);
                        builder.setContentIntent(ds1.getContentIntent(dataJ));

                        if (vt != null) {
                            builder.setVibrate(vt);
                        }
                        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                            builder.setPriority(ds1.getPriority());
                        }
                        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setCategory(ds1.getCategory());
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId(ds1.getChannelId(dataJ));
                        }

                        List<Notification.Action> actions = ds1.getActions(dataJ);
                        // A null or empty action list adds nothing, and null entries inside it are
                        // skipped.
                        if (actions != null && actions.size() > 0) {
                            for (Notification.Action action : actions) {
                                if (action == null) {
                                    continue;
                                }
                                // addAction(Action) exists from API 20 (KITKAT_WATCH); older
                                // versions get the same icon, title and intent through the
                                // three-argument overload.
                                if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH) {
                                    builder.addAction(action);
                                } else {
                                    builder.addAction(
                                            action.icon,
                                            action.title,
                                            action.actionIntent);
                                }
                            }
                        }

                        not = DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN ?
                                builder.build() : builder.getNotification();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is registered with the same id the builder used,
                    // getChannelId(dataJ).
                    NotificationChannel channel = new NotificationChannel(ds1.getChannelId(dataJ),
                            ds1.getChannelName(dataJ),
                            ds1.getChannelImportance(dataJ));
                    notificationManager.createNotificationChannel(channel);
                }

                // The payload decides the notification id, so two type 1 messages with the same id
                // replace each other.
                notificationManager.notify(ds1.getNotificationId(dataJ), not);
            }
        }
    }

    /**
     * Builds the non-television type 0 notification from HONEYCOMB on, with the title through
     * getTitleOf, the text through formatMessage with the parsed args, and null passed to every
     * JSONObject callback; the caller chooses between build() and getNotification().
     */
    private Notification.Builder createNotificationBuilder(Context context,
                                                           NotificationDataSource ds,
                                                           String title,
                                                           String body,
                                                           String[] args,
                                                           String sound,
                                                           long[] vt) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(ds.getTitleOf(title));
        builder.setContentText(ds.formatMessage(body, args));
        builder.setSmallIcon(ds.getSmallIconRes(""));
        builder.setSound(ds.getSound(sound));
        builder.setAutoCancel(true);
        builder.setContentIntent(ds.getContentIntent(null));

        // A null pattern leaves the builder's vibration untouched.
        if (vt != null) {
            builder.setVibrate(vt);
        }

        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(ds.getPriority());
        }
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(ds.getCategory());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ds.getChannelId(null));
        }
        return builder;
    }

}
