/*
 * Receives the server's answer to a cancel request, clears the card's busy flag at once and posts
 * the result to the view's UI thread.
 */
package app.calendar;

import app.sync.ServerSync.BooleanCallback;

public class InviteCallback implements BooleanCallback {
    public final FriendActionListener listener;

    @Override
    public void onResult(boolean success) {
        FriendView friendView = this.listener.view;
        friendView.busy = false;
        friendView.post(new InviteResultRunnable(this, success));
    }

    public InviteCallback(FriendActionListener friendActionListener) {
        this.listener = friendActionListener;
    }
}
