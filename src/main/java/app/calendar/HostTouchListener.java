/*
 * Ends a press-and-hold on the GoalCard when the finger lifts or the gesture is cancelled.
 */
package app.calendar;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stops the press-and-hold repeat started on the minus button by MinusLongClickListener.
 */
public class HostTouchListener implements View.OnTouchListener {
    public final GoalCard host;

    public HostTouchListener(GoalCard goalCard) {
        this.host = goalCard;
    }

    /**
     * Action 1 is ACTION_UP and 3 is ACTION_CANCEL; both drop any queued decrementRunnable and
     * clear repeating. Returning false lets the view still handle the touch, including its clicks.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 1:
            case 3:
                this.host.removeCallbacks(this.host.decrementRunnable);
                this.host.repeating = false;
                break;
        }
        return false;
    }
}
