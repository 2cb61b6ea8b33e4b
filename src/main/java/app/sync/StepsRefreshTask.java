/*
 * Runs one refresh pass for a StepsManager. It appends the daily, record, week-start, weekly-best
 * and goal entries from the start time on, rebuilds the headers inline, marks the manager ready
 * and tries a sync. It then stores now as the new check time and saves the collected entries. Any
 * exception is printed and ends the pass.
 */
package app.sync;

import android.content.Context;

import app.imaging.util.MediaHelper;
import app.model.entry.Entry;
import app.util.AppUtils;

import java.util.ArrayList;

public class StepsRefreshTask implements Runnable {
    public final StepsManager manager;
    public final Context context;

    @Override
    public void run() {
        try {
            ArrayList<Entry> changedEntries = new ArrayList<>();

            long startTime = MediaHelper.session.lastEventCheckDate;
            // -1 means no check has run yet, so the pass starts at the first launch day.
            if (startTime == -1)
                startTime = AppUtils.getStartOfDayMillis(MediaHelper.session.firstLaunchDate);

            StepsManager.addDailySteps(manager, startTime, changedEntries);
            StepsManager.addHourlySteps(manager, startTime, changedEntries);
            manager.addWeekEntries(startTime, changedEntries);
            manager.addMonthlyEntries(startTime, changedEntries);
            StepsManager.addWeeklyGoals(manager, changedEntries);

            manager.dispatchUpdates(false);
            manager.ready = true;
            manager.triggerSync();

            MediaHelper.session.setLastEventCheckDate(context, System.currentTimeMillis());
            AppUtils.saveEvents(changedEntries);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StepsRefreshTask(final StepsManager manager, final Context context) {
        this.manager = manager;
        this.context = context;
    }
}
