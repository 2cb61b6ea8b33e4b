/*
 * Applies the outcome of a friend request on the UI thread. A success gives the button its pending
 * label, colors and background and records the request in the shared list, while a failure only
 * undoes the dimming.
 */
package app.calendar;

import app.calendar.model.UserProfile;
import app.purchase.CallbackRegistry;
import app.display.DisplayHelper;
import app.util.AppUtils;
import com.drabevik.treadmill.R;

public class PendingResultRunnable implements Runnable {
    public final PendingCallback callback;
    public final boolean success;

    @Override
    public void run() {
        // A successful send shows the pending style. Either way the button is enabled again.
        if (this.success) {
            this.callback.listener.view.button.setText(this.callback.listener.view.getContext().getString(R.string.pending));
            this.callback.listener.view.button.setEnabled(true);
            this.callback.listener.view.button.setAlpha(1.0f);
            this.callback.listener.view.button.setTextColor(AppUtils.createColorStateList(-31744, -1));
            FriendView friendView = this.callback.listener.view;
            DisplayHelper.setBackgroundDrawable(friendView.button, AppUtils.createPressedStateDrawable(friendView.helper.drawable(R.drawable.button_profile_pending_normal), this.callback.listener.view.helper.drawable(R.drawable.button_profile_pending_pressed)));
            friendView.button.setPadding(0, friendView.helper.dp(2), 0, friendView.helper.dp(2));
            FriendActionListener friendActionListener = this.callback.listener;
            ((UserProfile) friendActionListener.friends.get(friendActionListener.index)).requestSent = true;
            friendActionListener.view.adapter.notifyItemChanged(friendActionListener.index);
            // Clears every listener held by the CallbackRegistry singleton; this happens only
            // after a successful send.
            CallbackRegistry.getInstance().listeners.clear();
        } else {
            // On failure the text and style stay as they were; only the enabled state and full
            // opacity come back.
            this.callback.listener.view.button.setEnabled(true);
            this.callback.listener.view.button.setAlpha(1.0f);
        }
    }

    public PendingResultRunnable(PendingCallback pendingCallback, boolean success) {
        this.callback = pendingCallback;
        this.success = success;
    }
}
