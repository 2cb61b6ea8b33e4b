package app.report.listeners;

import android.view.View;

import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;

import app.imaging.ImageMath;
import app.navigation.AppNavigator;
import app.sync.PrefStore;
import app.calendar.model.Deadline;
import app.imaging.util.k0;

import java.util.Calendar;

/**
 * Saves a changed goal, then closes. An unchanged goal only closes the screen.
 */
public class SaveGoalClickListener
implements View.OnClickListener
{
  public final WeeklyReportScreenActivity activity;

  @Override
  public void onClick(View view) {
    if (activity.goalSteps != k0.h.defaultInterval) {
      k0.h.defaultInterval = activity.goalSteps;
      // Today's event is reused if present. A new one is added, and the change logged, only when
      // none exists.
      Deadline event = k0.h.findEventOnDay(Calendar.getInstance());

      if (event == null) {
        event = new Deadline(activity.goalSteps, System.currentTimeMillis());
        k0.h.events.add(event);
        AppNavigator.getInstance().logEventWithParam(
          "profile_goal_change", "source", "weekly_report"
        );
      } else {
        event.priority = activity.goalSteps;
        event.dueMillis = System.currentTimeMillis();
        event.completed = false;
      }
      d.f.b.d.a.i1(event);
      k0.k.setGoal(activity.goalSteps);

      PrefStore session = k0.a_4;
      WeeklyReportScreenActivity activity = this.activity;
      // Set before joining, so the stored value includes it.
      session.segments[3] = 1;
      k0.U(activity, ImageMath.joinInts(session.segments));
      k0.j_2.requestSync(activity);
    }
    // Runs on both paths, changed goal or not.
    activity.finish();
  }

  public SaveGoalClickListener(WeeklyReportScreenActivity activity) {
    this.activity = activity;
  }
}
