/*
 * Stops a GoalCard's repeating increment when a touch ends or is cancelled.
 */
package app.calendar;

import android.view.MotionEvent;
import android.view.View;

public class TouchCancelListener implements View.OnTouchListener {

    public final GoalCard	host;

    public TouchCancelListener(GoalCard _host) {
        host = _host;
    }

    @Override
    public boolean onTouch(View aView, MotionEvent aEvent) {
        final int act = aEvent.getAction();
        if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            host.removeCallbacks(host.incrementRunnable);
            host.repeating = false;
        }
        // Returns false so the event still reaches the view's other handlers.
        return false;
    }
}
