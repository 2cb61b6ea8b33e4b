/*
 * A long press marks the GoalCard as repeating and posts its incrementRunnable after 100 ms;
 * returning true consumes the press so no click follows.
 */
package app.calendar;

import android.view.View;

public class HostLongClickListener implements View.OnLongClickListener {
    public final GoalCard host;

    public HostLongClickListener(GoalCard goalCard) {
        this.host = goalCard;
    }

    public boolean onLongClick(View v) {
        this.host.repeating = true;
        this.host.postDelayed(this.host.incrementRunnable, 100);
        return true;
    }
}
