/*
 * Each tap adds one step to the GoalCard's goal through GoalCard.incrementGoal.
 */
package app.calendar;

import android.view.View;

public class HostClickListener implements View.OnClickListener {
    public final GoalCard host;

    public HostClickListener(GoalCard goalCard) {
        this.host = goalCard;
    }

    public void onClick(View v) {
        GoalCard.incrementGoal(this.host);
    }
}
