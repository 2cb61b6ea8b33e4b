/*
 * Copies each animated float from a ValueAnimator into the view's myProgress field, then
 * invalidates the view so it redraws with that value.
 */
package app.calendar;

import android.animation.ValueAnimator;

public class InvalidatingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AvatarProgressView view;

    public InvalidatingUpdateListener(AvatarProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.myProgress = ((Float) animation.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
