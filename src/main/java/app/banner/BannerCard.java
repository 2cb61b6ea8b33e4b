/*
 * Builds a white rounded banner card holding a round icon, a title and body text, and an optional
 * right-side view that subclasses supply through createExtraView. The touch handler turns a
 * horizontal drag into a swipe. A release 50dp or more from the start flings the card sideways,
 * and HideAnimationListener then removes it; a shorter release snaps it back and restarts the
 * manager's auto-hide timer. A plain tap hides the card through BannerManager and then reports the
 * card id to the DismissListener. The card reads and changes the manager's handler, hideTask,
 * currentCard and animating fields directly.
 */
package app.banner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.calendar.RoundImageView;
import app.util.AppUtils;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public abstract class BannerCard extends RelativeLayout {

    public final DisplayHelper dimens;
    public final BannerManager.DismissListener listener;
    public final BannerManager manager;
    public RoundImageView icon;
    /**
     * Horizontal distance of the latest drag in raw screen pixels; the release handler reads it to
     * choose between fling and snap-back.
     */
    public float dragOffsetX;
    /**
     * Raw screen coordinates of the last press, used as the origin for measuring drag distance.
     */
    public float touchStartY;
    public float touchStartX;
    /**
     * Set once movement passes the touch slop; it makes the release consume the event so no click
     * fires.
     */
    public boolean dragging;

    public BannerCard(final BannerManager manager, BannerMessage message, final BannerManager.DismissListener listener) {
        super(manager.context);
        dimens = manager.dimens;
        this.listener = listener;
        this.manager = manager;
        // The id set here is what the click handler passes to the DismissListener.
        setId(0);
        // The card is 100dp tall with a 15dp top margin, so BannerManager's 115dp slide equals its
        // height plus that margin.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dimens.dpToPx(100));
        params.addRule(CENTER_HORIZONTAL);
        int cardMargin = dimens.dpToPx(15);
        params.topMargin = params.rightMargin = params.leftMargin = cardMargin;
        setLayoutParams(params);
        float corners = dimens.dpToPx(5);
        // Every corner gets a 5dp radius; RoundRectShape reads the outer radii as x/y pairs, one
        // pair per corner.
        float[] radiuses = new float[]{ corners, corners, corners, corners, corners, corners, corners, corners, corners };
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(radiuses, null, null));
        sd.getPaint().setColor(0xFFFFFFFF);
        DisplayHelper.setBackgroundCompat(this, sd);
        // Elevation exists only from API 21, so older devices show a flat card.
        if (DeviceInfo.getSdkVersion() >= 21) {
            setElevation(dimens.dpToPx(5));
        }
        setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press cancels any pending auto-hide, so the card stays while it is
                        // being touched.
                        if (manager.handler != null && manager.hideTask != null) {
                            manager.handler.removeCallbacks(manager.hideTask);
                        }
                        // Raw screen coordinates stay stable while setX moves the view;
                        // view-relative coordinates would shift with it.
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float offsetX = Math.abs(event.getRawX() - touchStartX);
                        float offsetY = Math.abs(event.getRawY() - touchStartY);
                        ViewConfiguration vc = ViewConfiguration.get(getContext());
                        // The straight-line distance is compared with the system touch slop; for
                        // example, a 6px by 8px move is 10px and counts as a drag only if the slop
                        // is under 10px.
                        if (Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2)) > vc.getScaledTouchSlop()) {
                            dragging = true;
                            dragOffsetX = event.getRawX() - touchStartX;
                            // Only X follows the finger; vertical movement counts toward the slop
                            // but never moves the card. Returning true consumes the move.
                            setX(dragOffsetX);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // For example, where 50dp is 100px, releasing 120px to the left flings the
                        // card out and 80px snaps it back.
                        if (Math.abs(dragOffsetX) >= dimens.dpToPx(50)) {
                            // swiped far enough: fling the card out to the side
                            float currentOffset = dragOffsetX;
                            // Skipped when no card is shown or a hide animation is already
                            // running, so two animations never drive the card at once.
                            if (manager.currentCard != null && !manager.animating && manager.handler != null) {
                                manager.handler.removeCallbacks(manager.hideTask);
                                // Moves to the card's full width on the side of the drag while
                                // fading to 30% alpha over 100ms.
                                AnimatorSet visibilityAnime = new AnimatorSet();
                                visibilityAnime.setDuration(100);
                                visibilityAnime.setInterpolator(new DecelerateInterpolator());
                                visibilityAnime.playTogether(
                                        ObjectAnimator.ofFloat(manager.currentCard,
                                                "translationX", currentOffset, manager.currentCard.getWidth() * (currentOffset > 0 ? 1 : -1)),
                                        ObjectAnimator.ofFloat(manager.currentCard, "alpha", 1f, .3f));
                                visibilityAnime.addListener(new HideAnimationListener(manager));
                                visibilityAnime.start();
                            }
                        } else {
                            // not far enough: snap back and restart the hide timer
                            if (manager.currentCard != null && !manager.animating && manager.handler != null) {
                                // Returns translationX to zero and alpha to full in 50ms; the
                                // overshoot adds a small bounce past the rest position.
                                AnimatorSet visibilityAnime = new AnimatorSet();
                                visibilityAnime.setDuration(50);
                                visibilityAnime.setInterpolator(new OvershootInterpolator(1));
                                visibilityAnime.playTogether(
                                        ObjectAnimator.ofFloat(manager.currentCard, "translationX", 0f),
                                        ObjectAnimator.ofFloat(manager.currentCard, "alpha", manager.currentCard.getAlpha(), 1f));
                                visibilityAnime.addListener(new RestoreAnimationListener(manager));
                                visibilityAnime.start();
                                // Same rule as showCard: the timer restarts with the full
                                // duration, and 1000ms or less never auto-hides.
                                if (manager.currentMessage.duration > 1000 && manager.handler != null) {
                                    manager.handler.postDelayed(manager.hideTask, manager.currentMessage.duration);
                                }
                            }
                        }
                        // Consuming the release after a drag stops the view's click handling; a
                        // tap returns false, so onClick still runs.
                        if (dragging) {
                            dragging = false;
                            return true;
                        }
                        break;
                }
                // Returning false on a press lets the view's own touch handling track it, so taps
                // reach onClick.
                return false;
            }
        });

        setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (dragging) {
                    return;
                }
                if (manager != null) {
                    // The hide starts first, and then the listener acts; a listener may remove the
                    // card before the animation ends.
                    manager.hideCurrentCard();
                }
                if (listener != null) {
                    listener.onDismissed(getId());
                }
            }
        });

        icon = new RoundImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A generated id lets the text box be placed RIGHT_OF the icon.
        icon.setId(DeviceInfo.generateViewId());
        // Without an image, the icon stays empty until a bitmap listener sets it.
        if (message.image != null) {
            icon.setRoundImage(message.image);
        }
        int iconSize = dimens.dpToPx(50);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.leftMargin = dimens.dpToPx(15);
        icon.setLayoutParams(iconParams);
        addView(icon);

        // Subclass hook; the default returns null, so the text box is bounded only by the icon.
        View accessory = createExtraView(message);

        if (accessory != null) {
            // Same 50dp square as the icon, pinned to the right edge with a 10dp margin.
            RelativeLayout.LayoutParams params3 = new LayoutParams(iconSize, iconSize);
            params3.addRule(CENTER_VERTICAL);
            params3.addRule(ALIGN_PARENT_RIGHT);
            params3.rightMargin = dimens.dpToPx(10);
            accessory.setLayoutParams(params3);
            addView(accessory);
        }

        LinearLayout textBox = new LinearLayout(getContext());
        textBox.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_VERTICAL);
        // The text sits to the right of the icon, and also left of any accessory, with 10dp gaps
        // on each side.
        params2.addRule(RIGHT_OF, icon.getId());
        if (accessory != null) {
            params2.addRule(LEFT_OF, accessory.getId());
        }
        int margins = dimens.dpToPx(10);
        params2.leftMargin = params2.rightMargin = margins;
        textBox.setLayoutParams(params2);
        addView(textBox);

        TextView title = new TextView(getContext());
        title.setTypeface(AppUtils.getRegularTypeface(getContext()));
        title.setTextColor(0xff448aff);
        // The title is cut with an ellipsis after two lines and the body after three.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(message.title);
        dimens.setTextSize(title, 16);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params3);
        textBox.addView(title);

        TextView info = new TextView(getContext());
        info.setTypeface(AppUtils.getRegularTypeface(getContext()));
        info.setTextColor(0xff000000);
        info.setMaxLines(3);
        info.setEllipsize(TextUtils.TruncateAt.END);
        info.setText(message.body);
        dimens.setTextSize(info, 14);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        info.setLayoutParams(params4);
        textBox.addView(info);
    }

    /**
     * Override to add a view at the right edge; return null for none.
     */
    public View createExtraView(BannerMessage message) {
        return null;
    }
}
