package app.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Marks the manager busy while a card snaps back after a short drag, and frees it when the card
 * is in place again. The card stays shown.
 */
public class RestoreAnimationListener extends AnimatorListenerAdapter {

    public final BannerManager manager;

    public RestoreAnimationListener(BannerManager manager) {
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
        manager.animating = false;
    }
}
