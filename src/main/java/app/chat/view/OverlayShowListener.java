/*
 * Listener for the overlay's show animation. At the start it makes the overlay and its spinner
 * visible and sets visible, which makes LoadingOverlay.hide ignore calls. At the end it clears the
 * flag.
 */
package app.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class OverlayShowListener extends AnimatorListenerAdapter {

	public final LoadingOverlay overlay;
	
	public OverlayShowListener(LoadingOverlay overlay){
		super();
		this.overlay = overlay;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		overlay.visible = false;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		overlay.visible = true;
		overlay.setVisibility(View.VISIBLE);
		overlay.progressBar.setVisibility(View.VISIBLE);
	}
}
