/*
 * Ends the fade cycle that DelayedFadeInListener starts: when the animation finishes it clears the
 * row's tailVisible flag and sets the target GONE.
 */
package app.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FadeOutListener extends AnimatorListenerAdapter {

	public final View target;
	public final ChatMessageView row;
	
	public FadeOutListener(ChatMessageView row, View target){
		super();
		this.row = row;
		this.target = target;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		row.tailVisible = false;
		target.setVisibility(View.GONE);
	}
}
