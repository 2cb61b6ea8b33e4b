/*
 * A translucent overlay with a centred 30dp spinner, created hidden. OverlayShowListener drives
 * showing it. hide fades it out over 300 ms while sliding it up 56dp, then hides the overlay and
 * spinner and drops any message label. The visible field is true only while a show or hide
 * animation is running.
 */
package app.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class LoadingOverlay extends RelativeLayout {

	public TextView messageView;
	public ProgressBar progressBar;
	
	public final DisplayHelper dimens;
	public boolean visible;
	
	public LoadingOverlay(Context context, DisplayHelper dimens) {
		super(context);
		this.dimens = dimens;
		
		setBackgroundColor(0x88222222);
		setVisibility(GONE);
		// setElevation exists only from API 21, so older devices get no elevation.
		if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP){
			setElevation(this.dimens.dpToPx(1));
		}
		
		progressBar = new ProgressBar(getContext());
		progressBar.setVisibility(GONE);
		
		LayoutParams lp = new LayoutParams(this.dimens.dpToPx(30), this.dimens.dpToPx(30));
		lp.addRule(CENTER_IN_PARENT);
		
		progressBar.setLayoutParams(lp);
		addView(progressBar);
	}
	
	/**
	 * Returns at once while an animation is in flight. A hide requested during the show animation,
	 * or a second hide, is ignored rather than queued.
	 */
	public void hide() {
		if(visible)
			return;
		
		AnimatorSet animations = new AnimatorSet();
		animations.setDuration(300);
		animations.setInterpolator(new DecelerateInterpolator(1.0f));
		
		animations.playTogether(
			ObjectAnimator.ofFloat(this, "alpha", 1, 0),
			ObjectAnimator.ofFloat(this, "translationY", 0, -dimens.dpToPx(56))
		);
		animations.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
				if(messageView != null){
					messageView.setVisibility(GONE);
					removeView(messageView);
					messageView = null;
				}
				// Clearing the flag here lets the next show or hide run.
				visible = false;
			}
			
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				visible = true;
			}
		});
		animations.start();
	}
}
