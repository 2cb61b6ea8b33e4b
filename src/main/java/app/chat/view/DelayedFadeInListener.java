/*
 * Shows a view and then hides it again. When the watched animation starts, it marks the row's tail
 * visible and makes the target VISIBLE. When that animation ends, it waits 1000 ms and then fades
 * the target's alpha to 0 over 100 ms. FadeOutListener then sets the target GONE and clears
 * tailVisible.
 */
package app.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class DelayedFadeInListener extends AnimatorListenerAdapter {

	public final View target;
	public final ChatMessageView row;
	
	public DelayedFadeInListener(ChatMessageView row, View target){
		super();
		this.row = row;
		this.target = target;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		
		target.postDelayed(new Runnable() {
			@Override
			public void run() {

				AnimatorSet animations = new AnimatorSet();
				// A single value makes the animator start from the target's current alpha.
				animations.playTogether(
					ObjectAnimator.ofFloat(target, "alpha", 0)
				);
				animations.setDuration(100);
				animations.setInterpolator(new DecelerateInterpolator(1.0f));
				animations.addListener(new FadeOutListener(row, target));
				animations.start();
				
			}
		}, 1000);
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		row.tailVisible = true;
		target.setVisibility(View.VISIBLE);
	}
}
