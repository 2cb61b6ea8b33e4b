/*
 * Sets canConfirm on a GoalDial once an animation ends, so confirming is allowed only after it
 * finishes.
 */
package app.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {
	
	public final GoalDial owner;
	
	public AnimationEndListener(GoalDial _owner) {
		owner = _owner;
	}
	

	@Override public void onAnimationEnd(Animator aAnimator) {
		super.onAnimationEnd(aAnimator);
		owner.canConfirm = true;
	}
}
