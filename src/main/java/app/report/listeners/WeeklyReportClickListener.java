package app.report.listeners;

import android.view.View;

import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;
import app.util.AppUtils;

/**
 * Raises the goal by 500 per click. At 22000 or more, further raises are stopped: 21500 plus one
 * click reaches 22000 and dims "plus".
 */
public class WeeklyReportClickListener implements View.OnClickListener {
	public final WeeklyReportScreenActivity activity;

	public WeeklyReportClickListener(WeeklyReportScreenActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Raise the goal by 500; disable "plus" at the upper limit and re-enable "minus" above the lower one
		activity.goalSteps += 500;
		activity.goalValueView.setText(AppUtils.formatNumber(activity.goalSteps));
		// Both disabling and dimming to 0.75 alpha happen together, so the button looks and acts
		// off.
		if (activity.goalSteps >= 22000) {
			activity.plusButton.setEnabled(false);
			activity.plusButton.setAlpha(0.75f);
		}

		if (activity.goalSteps > 2000) {
			activity.minusButton.setEnabled(true);
			activity.minusButton.setAlpha(1.0f);
		}
	}
}
