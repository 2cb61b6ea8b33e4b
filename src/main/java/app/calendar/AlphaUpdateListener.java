/*
 * Fades a GoalDial's highlight and bitmap paints in step with a running animation and redraws the
 * dial on each frame.
 */
package app.calendar;

import android.animation.ValueAnimator;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final GoalDial owner;
	
	public AlphaUpdateListener(GoalDial _owner) {
		owner = _owner;
	}
	
	@Override public void onAnimationUpdate(ValueAnimator aValueAnimator) {
		
		float fraction = (float)aValueAnimator.getAnimatedValue();
		// Expects animated values from 0 to 1, scaled to paint alpha; 0.5 gives 127 after
		// truncation.
		int alpha = (int)(fraction * 255);
		owner.highlightPaint.setAlpha(alpha);
		owner.bitmapPaint.setAlpha(alpha);
		owner.invalidate();
	}
	
}
