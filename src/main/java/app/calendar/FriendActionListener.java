/*
 * Handles a tap on a friend card's action button, based on the action code it was built with. Send
 * and cancel disable and dim the button, mark the card busy and start a server request; the
 * request's callback restores the button later. Accept updates the stored friend record, confirms
 * with the server and at once switches the button to a disabled friends label.
 */
package app.calendar;

import android.view.View;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.display.DisplayHelper;
import app.util.AppUtils;
import com.drabevik.treadmill.R;

import java.util.List;

public class FriendActionListener implements View.OnClickListener {
    public final int action;
    public final List friends;
    /**
     * Position of this friend in friends; the result runnables update that element and refresh the
     * adapter at the same position.
     */
    public final int index;
    public final long userId;
    public final FriendView view;

    @Override
    public void onClick(View v) {
        // 1: send a request, 2: cancel a pending request, 4: accept an incoming request
        if (this.action != 1) {
            if (this.action == 2) {
                FriendView friendView = this.view;
                // The busy flag blocks a second cancel while one is in flight; InviteCallback
                // clears it when the server answers.
                if (!friendView.busy) {
                    friendView.busy = true;
                    friendView.button.setEnabled(false);
                    this.view.button.setAlpha(0.5f);
                    MediaHelper.serverSync.cancelFriendRequest(this.view.getContext(), this.userId, new InviteCallback(this));
                }
            } else if (this.action == 4) {
                // Accept neither checks nor sets busy; repeat taps are stopped only by disabling
                // the button below.
                Tile tile = MediaHelper.friendsStore.findByRemoteId(this.userId);
                // The tile is given state 1 and saved before the server is told, and its local id
                // is then passed to steps.replaceEvent.
                tile.state = 1;
                AppUtils.updateUser(tile);
                MediaHelper.serverSync.confirmFriendRequest(this.view.getContext(), tile);
                MediaHelper.steps.replaceEvent(tile.localId);
                this.view.button.setText(this.view.getContext().getString(R.string.friends));
                this.view.button.setEnabled(false);
                this.view.button.setTextColor(AppUtils.createColorStateList(-10571008, -1));
                DisplayHelper.setBackgroundDrawable(this.view.button, this.view.helper.drawable(R.drawable.button_profile_inactive));
                this.view.button.setPadding(0, this.view.helper.dp(2), 0, this.view.helper.dp(2));
            }
        } else if (!this.view.busy) {
            AppNavigator.getInstance().logEventWithParam("friends_invite_sent", "source", "friend_friends");
            this.view.button.setEnabled(false);
            this.view.button.setAlpha(0.5f);
            this.view.busy = true;
            MediaHelper.serverSync.sendFriendRequest(this.view.getContext(), this.userId, new PendingCallback(this));
        }
    }

    public FriendActionListener(FriendView friendView, int action, long userId, List friends, int index) {
        this.view = friendView;
        this.action = action;
        this.userId = userId;
        this.friends = friends;
        this.index = index;
    }
}
