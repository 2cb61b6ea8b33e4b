/*
 * Handles friend and chat broadcasts by action name and turns each into work through the shared
 * MediaHelper objects. Most friend actions call serverSync.pullData and then
 * dispatcher.notifyEvent with the sender's dev_id and the action name. A decline shows a banner on
 * the current BaseToolbarActivity right away. An acceptance shows one only after the pull calls
 * back through FriendAcceptCallback, which posts FriendConfirmTask to that activity's root view.
 * Both chat actions become a single dispatcher message, sent only when file listeners are
 * registered, and unknown actions are ignored.
 */
package app.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabevik.treadmill.R;

import app.banner.BannerCard;
import app.banner.BannerManager;
import app.banner.BannerMessage;
import app.banner.CardImageListener;
import app.banner.CardImageTarget;
import app.banner.ItemRemoveListener;
import app.banner.NoOpDismissListener;
import app.calendar.model.Tile;
import app.imaging.ImageMath;
import app.listeners.FileSavedListener;
import app.listeners.ListenerDispatcher;
import app.listeners.ToggleListener;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.sync.ServerSync;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FriendEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent's action picks the branch. Each case block declares its own devId, which
        // reads -1 when the dev_id extra is absent.
        switch (action) {
            case "new_friend": {
                if (MediaHelper.dispatcher != null) {
                    // When the receiver context is not a BaseToolbarActivity, AppNavigator's
                    // current activity stands in if one exists. The third argument then reports
                    // whether the context finally used is a toolbar activity, so it is false when
                    // neither was one.
                    if (!(context instanceof BaseToolbarActivity) && AppNavigator.getInstance().currentActivity != null) {
                        context = AppNavigator.getInstance().currentActivity;
                    }

                    MediaHelper.dispatcher.notifySettingChanged(context, intent.getStringExtra("friend_requests_array"),
                            context instanceof BaseToolbarActivity);
                }
                break;
            }
            case "friend_accepted_you": {
                final long devId = intent.getLongExtra("dev_id", -1);
                if (context != null) {
                    // The callback keeps this intent so the later banner can read user_name.
                    // notifyEvent below runs even when context is null and the pull is skipped.
                    MediaHelper.serverSync.pullData(context, new FriendAcceptCallback(this, devId, intent));
                }

                MediaHelper.dispatcher.notifyEvent(devId, "friend_accepted_you");
                break;
            }
            case "friend_declined_you": {
                long devId = intent.getLongExtra("dev_id", -1);
                Activity a = AppNavigator.getInstance().currentActivity;
                // The banner needs a BaseToolbarActivity's rootLayout. With any other activity, or
                // none, only the pull and the notification below run.
                if (a != null && a instanceof BaseToolbarActivity) {
                    BaseToolbarActivity b = (BaseToolbarActivity) a;
                    String userName = intent.getStringExtra("user_name");
                    String avatarPath = intent.getStringExtra("avatar_path");

                    BannerMessage message = new BannerMessage();
                    message.duration = 3000;
                    message.title = userName;
                    // The format argument is filled with an empty string, so the user's name
                    // appears only as the title.
                    message.body = b.getString(R.string.friend_decline, "");
                    BannerCard cardView = new BannerManager(b.rootLayout)
                            .showCard(message, new NoOpDismissListener());

                    // The image listener for devId is registered before the fetch starts, so the
                    // card is already waiting when the avatar bitmap for that id arrives.
                    MediaHelper.dispatcher.addBitmapRequest(devId, new CardImageListener(cardView));

                    // The avatar URL joins the server uploads base with the path built from the
                    // avatar_path extra.
                    String url = ServerSync.uploadsUrl + ImageMath.buildImagePath(avatarPath);
                    MediaHelper.startBitmapFetch(url, devId);
                }

                if (context != null) {
                    MediaHelper.serverSync.pullData(context, null);
                }

                MediaHelper.dispatcher.notifyEvent(devId, "friend_declined_you");
                break;
            }
            case "friend_canceled_request": {
                long devId = intent.getLongExtra("dev_id", -1);
                // A missing dev_id (-1) skips the whole case: no local removal, no pull and no
                // notification.
                if (devId != -1) {
                    Tile t = MediaHelper.friendsStore.findByRemoteId(devId);
                    if (t != null) {
                        // The matching tile leaves the in-memory friends list, and the user stored
                        // under its local id is deleted, before the server pull runs.
                        MediaHelper.friendsStore.friends.remove(t);
                        AppUtils.deleteUser(t.localId);
                    }

                    if (context != null) {
                        MediaHelper.serverSync.pullData(context, null);
                    }

                    MediaHelper.dispatcher.notifyEvent(devId, "friend_canceled_request");
                }
                break;
            }
            case "friend_deleted_you": {
                final long devId = intent.getLongExtra("dev_id", -1);
                if (context != null) {
                    MediaHelper.serverSync.pullData(context, null);
                }

                MediaHelper.dispatcher.notifyEvent(devId, "friend_deleted_you");
                break;
            }
            case "new_chat_message":
            case "new_chat_messages_saved": {
                ListenerDispatcher dispatcher = MediaHelper.dispatcher;
                long devId = intent.getLongExtra("dev_id", -1);
                String message = intent.getStringExtra("message");
                ArrayList<WeakReference<FileSavedListener>> listeners = dispatcher.fileListeners;
                // Both chat actions share this path. The event carries the context, devId, message
                // text and the action string, so listeners can tell the two actions apart.
                if (listeners != null && listeners.size() > 0) {
                    // MessageData is an inner class, so it must be created through the dispatcher
                    // instance.
                    ListenerDispatcher.MessageData event = dispatcher.new MessageData();
                    event.payload = context;
                    event.longArg = devId;
                    event.stringArg = message;
                    event.stringArg2 = action;
                    dispatcher.sendMessage(9, event);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * As a static nested class it holds no reference to the receiver, only devId and the original
     * intent needed for the acceptance banner.
     */
    private static class FriendAcceptCallback implements ToggleListener {
        final long devId;
        final Intent intent;

        FriendAcceptCallback(FriendEventReceiver receiver, long devId, Intent intent) {
            this.devId = devId;
            this.intent = intent;
        }

        @Override
        public void onToggle(boolean show) {
            // Only a true result leads to a banner, and only when the current activity is a
            // BaseToolbarActivity. Posting to its rootLayout runs the card creation from that
            // view's message queue, after onToggle returns.
            if (show) {
                Activity a = AppNavigator.getInstance().currentActivity;
                if (a != null && a instanceof BaseToolbarActivity) {
                    BaseToolbarActivity b = (BaseToolbarActivity) a;
                    b.rootLayout.post(new FriendConfirmTask(this, b));
                }
            }
        }

        private static class FriendConfirmTask implements Runnable {
            final FriendAcceptCallback owner;
            final BaseToolbarActivity activity;

            FriendConfirmTask(FriendAcceptCallback owner, BaseToolbarActivity activity) {
                this.owner = owner;
                this.activity = activity;
            }

            @Override
            public void run() {
                long devId = owner.devId;
                String userName = owner.intent.getStringExtra("user_name");

                BannerMessage message = new BannerMessage();
                message.duration = 3000;
                message.title = userName;
                message.body = activity.getString(R.string.friend_confirm, "");
                // The default avatar is set as the card image first. The CardImageTarget
                // registered below ties the card to the bitmap request for devId.
                message.image = MediaHelper.defaultAvatar;
                BannerCard cardView = new BannerManager(activity.rootLayout)
                        .showCard(message, new ItemRemoveListener(activity, devId));

                MediaHelper.dispatcher.addBitmapRequest(devId, new CardImageTarget(cardView));
            }
        }
    }
}
