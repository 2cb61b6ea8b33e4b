/*
 * Follows a chat send-button animation: rotationLocked is true from start until end, and the end
 * sets the button's final alpha.
 */
package app.report.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

public class FadeAnimatorListener
extends AnimatorListenerAdapter
{
	public final int targetMode;
	public final ChatScreenActivity activity;

	@Override
	public void onAnimationEnd(Animator animator) {
		super.onAnimationEnd(animator);
		activity.rotationLocked = false;
		// targetMode 0 leaves the button dimmed at 0.5; any other value restores full opacity.
		activity.sendButton.setAlpha(targetMode == 0? 0.5f : 1.0f);
	}

	@Override
	public void onAnimationStart(Animator animator) {
		super.onAnimationStart(animator);
		activity.rotationLocked = true;
	}

	public FadeAnimatorListener(ChatScreenActivity activity, int targetMode) {
		this.activity = activity;
		this.targetMode = targetMode;
	}
}
