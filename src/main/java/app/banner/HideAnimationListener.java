/*
 * Sets the manager's animating flag for the length of a hide animation, then removes the card.
 */
package app.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class HideAnimationListener extends AnimatorListenerAdapter {

    public final BannerManager manager;

    public HideAnimationListener(BannerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAnimationStart(Animator a) {
        super.onAnimationStart(a);
        manager.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator a) {
        super.onAnimationEnd(a);
        // The card is removed before the flag clears, so the guards find no card to animate.
        manager.removeCard();
        manager.animating = false;
    }
}
