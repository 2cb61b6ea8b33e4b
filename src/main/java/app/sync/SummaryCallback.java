/*
 * Copies a Stats result into the target's current track, setting its steps from sumValues and its
 * distance from sumWeights.
 */
package app.sync;

import app.calendar.model.Stats;

public class SummaryCallback implements ResultCallback {
    public final CalendarSource target;

    public SummaryCallback(CalendarSource target) {
        this.target = target;
    }

    public void onResult(Object result) {
        Stats stats = (Stats) result;
        this.target.current.steps = stats.sumValues();
        this.target.current.distance = stats.sumWeights();
    }
}
