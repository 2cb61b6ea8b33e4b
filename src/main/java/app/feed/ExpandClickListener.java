/*
 * Click handler for a chat message. For an active record, it fades the body in when the message
 * view's tail is not showing. For an inactive record, it starts PokeFriendRunnable on a new thread
 * with the host adapter's activity.
 */
package app.feed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.calendar.model.Record;
import app.chat.view.ChatMessageView;
import app.chat.view.DelayedFadeInListener;
import app.report.listeners.PokeFriendRunnable;

public class ExpandClickListener implements View.OnClickListener {
    public final TextView body;
    public final TextView label;
    public final Record message;
    public final ChatAdapter host;

    public ExpandClickListener(ChatAdapter chatAdapter, Record value, TextView labelView, TextView bodyView) {
        host = chatAdapter;
        message = value;
        label = labelView;
        body = bodyView;
    }

    @Override
    public void onClick(View view) {
        if (message.active) {
            // label must be a direct child of a ChatMessageView, or this cast throws.
            ChatMessageView parent = (ChatMessageView) label.getParent();
            if (!parent.tailVisible) {
                AnimatorSet fadeIn = new AnimatorSet();
                fadeIn.setDuration(150);
                fadeIn.setInterpolator(new DecelerateInterpolator(1.0f));
                // Animates the body's alpha to 1 over 150 ms. DelayedFadeInListener receives the
                // animation's events with the parent and the body.
                fadeIn.playTogether(ObjectAnimator.ofFloat(body, "alpha", new float[]{1.0f}));
                fadeIn.addListener(new DelayedFadeInListener(parent, body));
                fadeIn.start();
            }
        } else {
            ChatScreenActivity activity = host.activity;
            // Starts a new thread on every tap on an inactive message, so the work runs off the
            // main thread.
            new Thread(new PokeFriendRunnable(activity, message)).start();
        }
    }
}
