/*
 * Saves the goal chosen on the weekly report screen, then closes the screen. A changed goal is
 * written to today's goal event, or to a new event if today has none. It is then passed to the
 * goal store, the step target and the session segments, followed by a device update. An unchanged
 * goal just finishes the screen.
 */
package app.report.listeners;

import android.view.View;

import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;

import app.imaging.ImageMath;
import app.navigation.AppNavigator;
import app.sync.PrefStore;
import app.calendar.model.Deadline;
import app.imaging.util.MediaHelper;

import java.util.Calendar;
import app.util.AppUtils;

public class SaveGoalClickListener
implements View.OnClickListener
{
  public final WeeklyReportScreenActivity activity;

  @Override
  public void onClick(View view) {
    // Comparing against the current default skips every write when the goal was not changed.
    if (activity.goalSteps != MediaHelper.timeline.defaultInterval) {
      MediaHelper.timeline.defaultInterval = activity.goalSteps;
      Deadline event = MediaHelper.timeline.findEventOnDay(Calendar.getInstance());

      // Only creating a new event logs the analytics event; editing today's existing event does
      // not.
      if (event == null) {
        event = new Deadline(activity.goalSteps, System.currentTimeMillis());
        MediaHelper.timeline.events.add(event);
        AppNavigator.getInstance().logEventWithParam(
          "profile_goal_change", "source", "weekly_report"
        );
      } else {
        event.steps = activity.goalSteps;
        event.date = System.currentTimeMillis();
        // The edited event is flagged as not synced after its steps and date change.
        event.synced = false;
      }
      AppUtils.upsertGoal(event);
      MediaHelper.steps.saveTarget(activity.goalSteps);

      PrefStore session = MediaHelper.session;
      WeeklyReportScreenActivity activity = this.activity;
      // Segment 3 is set to 1, and the joined segment string is saved before the device update.
      session.segments[3] = 1;
      MediaHelper.saveSegmentString(activity, ImageMath.joinInts(session.segments));
      MediaHelper.serverSync.updateDevice(activity);
    }
    // Reached in both cases, so the screen always closes on save.
    activity.finish();
  }

  public SaveGoalClickListener(WeeklyReportScreenActivity activity) {
    this.activity = activity;
  }
}
