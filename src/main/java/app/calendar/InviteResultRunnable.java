/*
 * Runs on the UI thread after a cancel request and, only when it succeeded, returns the card's
 * button to its invite look and behavior.
 */
package app.calendar;

import app.calendar.model.UserProfile;
import app.display.DisplayHelper;
import app.util.AppUtils;
import com.drabevik.treadmill.R;

public class InviteResultRunnable implements Runnable {
    public final InviteCallback callback;
    public final boolean success;

    @Override
    public void run() {
        if (this.success) {
            this.callback.listener.view.button.setEnabled(true);
            this.callback.listener.view.button.setAlpha(1.0f);
            this.callback.listener.view.button.setText(this.callback.listener.view.getContext().getString(R.string.invite));
            this.callback.listener.view.button.setTextColor(AppUtils.createColorStateList(-13456132, -1));
            FriendView friendView = this.callback.listener.view;
            // The background is a pressed-state drawable built from the normal and pressed invite
            // images.
            DisplayHelper.setBackgroundDrawable(friendView.button, AppUtils.createPressedStateDrawable(friendView.helper.drawable(R.drawable.button_profile_invite_normal), this.callback.listener.view.helper.drawable(R.drawable.button_profile_invite_pressed)));
            FriendActionListener friendActionListener = this.callback.listener;
            // Rebinding with action 1 makes the next tap send a new request instead of cancelling
            // again.
            friendActionListener.view.bind(friendActionListener.userId, 1, friendActionListener.friends, friendActionListener.index);
            friendView.button.setPadding(0, friendView.helper.dp(2), 0, friendView.helper.dp(2));
            ((UserProfile) friendActionListener.friends.get(friendActionListener.index)).requestSent = false;
            friendActionListener.view.adapter.notifyItemChanged(friendActionListener.index);
        }
    }

    public InviteResultRunnable(InviteCallback inviteCallback, boolean success) {
        this.callback = inviteCallback;
        this.success = success;
    }
}
