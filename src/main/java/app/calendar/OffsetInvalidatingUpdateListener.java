/*
 * Writes each animated float from a ValueAnimator into the view's friendProgress field, then
 * invalidates the view so it redraws with that value.
 */
package app.calendar;

import android.animation.ValueAnimator;

public class OffsetInvalidatingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AvatarProgressView view;

    public OffsetInvalidatingUpdateListener(AvatarProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.friendProgress = ((Float) animation.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
