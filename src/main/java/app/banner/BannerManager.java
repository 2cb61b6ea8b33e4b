/*
 * Shows one banner card at a time in a container. showCard replaces any current card, drops the
 * new one in from above and schedules hideTask. hideCurrentCard slides the card back out, and
 * HideAnimationListener removes it. BannerCard's touch handler also reads and changes the public
 * card, message, handler, task and flag fields.
 */
package app.banner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import app.navigation.AppNavigator;
import app.display.DisplayHelper;

public class BannerManager {
    public final ViewGroup container;
    public final Context context;
    public BannerCard currentCard;
    public BannerMessage currentMessage;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the constructor must
     * run on a thread that has one.
     */
    public Handler handler;
    public Runnable hideTask;
    /**
     * True while a hide animation runs; hide and swipe animations are skipped while it is set.
     */
    public boolean animating;
    public final DisplayHelper dimens;

    public BannerManager(ViewGroup container) {
        this.context = container.getContext();
        this.dimens = AppNavigator.getInstance().imageCache;
        this.container = container;
        this.handler = new Handler();
        this.hideTask = new Runnable() {
            @Override
            public void run() {
                hideCurrentCard();
            }
        };
    }

    /**
     * Drops the card at once without animation; it does nothing when no card is shown.
     */
    public void removeCard() {
        if (currentCard == null) {
            return;
        }
        container.removeView(currentCard);
        currentCard = null;
    }

    public void hideCurrentCard() {
        // Ignored while another hide runs, so repeated taps or a timer firing mid-swipe start at
        // most one hide.
        if (currentCard != null && !animating && handler != null) {
            handler.removeCallbacks(hideTask);
            AnimatorSet visibilityAnime = new AnimatorSet();
            visibilityAnime.setDuration(300);
            visibilityAnime.setInterpolator(new OvershootInterpolator(1));
            visibilityAnime.playTogether(
                    ObjectAnimator.ofFloat(currentCard, "translationY", 0, -dimens.dpToPx(115)),
                    ObjectAnimator.ofFloat(currentCard, "scaleX", 1f, .5f),
                    ObjectAnimator.ofFloat(currentCard, "scaleY", 1f, .5f));
            visibilityAnime.addListener(new HideAnimationListener(this));
            visibilityAnime.start();
        }
    }

    public BannerCard showCard(BannerMessage message, final DismissListener listener) {
        // Any previous card is removed without an exit animation, and its timer is cancelled.
        removeCard();
        if (handler != null) {
            handler.removeCallbacks(hideTask);
        }
        currentMessage = message;
        currentCard = new DefaultBannerCard(this, message, listener);
        container.addView(currentCard);
        AnimatorSet visibilityAnime = new AnimatorSet();
        visibilityAnime.setDuration(300);
        visibilityAnime.setInterpolator(new OvershootInterpolator(1));
        visibilityAnime.playTogether(
                ObjectAnimator.ofFloat(currentCard, "translationY", -dimens.dpToPx(115), 0),
                ObjectAnimator.ofFloat(currentCard, "scaleX", .5f, 1f),
                ObjectAnimator.ofFloat(currentCard, "scaleY", .5f, 1f),
                ObjectAnimator.ofFloat(currentCard, "alpha", .5f, 1f));
        visibilityAnime.start();
        // The default 10000 posts a hide after ten seconds; 1000 or less leaves the card until it
        // is dismissed.
        if (message.duration > 1000 && handler != null) {
            handler.postDelayed(hideTask, message.duration);
        }
        return currentCard;
    }

    public interface DismissListener {
        public void onDismissed(int id);
    }
}
