/*
 * Scrollable panel that returns to the top each time it is shown and forwards lifecycle hooks to
 * an optional GoalCard controller. Showing scrolls to 0,0, clears the avatar scroll offset and
 * refreshes totals. Entering and exiting save the goal, hiding refreshes totals, and leaving also
 * resets the goal.
 */
package app.friends;

import androidx.core.widget.NestedScrollView;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.GoalCard;

public class ScrollPanel extends BasePanel {

    @Override
    public void showContainer(boolean revert) {
        super.showContainer(revert);
        // Raised after the container so the toolbar still sits above the panel that was just
        // brought to the front.
        activity.toolbar.bringToFront();
        container.scrollTo(0, 0);
        if (controller != null) {
            controller.avatarView.applyScrollOffset(0);
            ((GoalCard)controller).refreshTotals();
        }
    }

    @Override
    public void scrollToTop() {
        // The cast assumes the container is the NestedScrollView given to the constructor.
        // Scrolling by the negated offsets ends at 0,0.
        NestedScrollView view = (NestedScrollView) container;
        view.smoothScrollBy(0 - view.getScrollX(), 0 - view.getScrollY());
    }

    public ScrollPanel(MainActivity _activity, NestedScrollView _container) {
        super(_activity, _container);
    }

    @Override
    public void onEnter() {
        if (controller != null) {
            controller.saveGoal();
        }
    }

    @Override
    public void onHide() {
        if (controller != null) {
            ((GoalCard)controller).refreshTotals();
        }
    }

    @Override
    public void onLeave() {
        // Totals are refreshed before the goal is reset.
        onHide();
        dismiss();
    }

    @Override
    public void onExit() {
        if (controller != null) {
            controller.saveGoal();
        }
    }


    public void dismiss() {
        if (controller != null) {
            controller.resetGoal();
        }
    }

    /**
     * Stays null until it is assigned, and every hook checks it before use.
     */
    public GoalCard controller;

}
