/*
 * Grows a GoalDial's knob from an animated fraction of tickRadius and recomputes its square bounds
 * around the dial centre.
 */
package app.calendar;

import android.animation.ValueAnimator;

public class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final GoalDial owner;
	
	public RadiusUpdateListener(GoalDial _owner) {
		owner = _owner;
	}
	
	@Override public void onAnimationUpdate(ValueAnimator aValueAnimator) {
		float fraction = (float)aValueAnimator.getAnimatedValue();
		// Fractions below 0.75 are ignored. For example, 0.9 with tickRadius 20 gives knobRadius
		// 18 and bounds from centerX - 18 to centerX + 18.
		if(fraction >= 3/4f) {
			owner.knobRadius = fraction * owner.tickRadius;
			owner.bounds.left = (int)(owner.centerX - owner.knobRadius);
			owner.bounds.top = (int)(owner.centerY - owner.knobRadius);
			owner.bounds.right = (int)(owner.centerX + owner.knobRadius);
			owner.bounds.bottom = (int)(owner.centerY + owner.knobRadius);
			owner.invalidate();
		}
	}
}
