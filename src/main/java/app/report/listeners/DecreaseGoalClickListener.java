/*
 * Lowers the weekly report goal by 500 steps on each tap, shows the new value and updates the plus
 * and minus buttons.
 */
package app.report.listeners;

import android.view.View;

import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;
import app.util.AppUtils;

public class DecreaseGoalClickListener
implements View.OnClickListener
{
	public final WeeklyReportScreenActivity activity;

	@Override
	public void onClick(View view) {
		activity.goalSteps -= 500;
		activity.goalValueView.setText(AppUtils.formatNumber(activity.goalSteps));

		// Any goal below 22000 makes plus usable again.
		if (activity.goalSteps < 22000.0f) {
			activity.plusButton.setEnabled(true);
			activity.plusButton.setAlpha(1.0f);
		}

		// At 2000 or below, minus is disabled and dimmed; for example, 2500 minus 500 gives 2000,
		// which locks the button.
		if (activity.goalSteps <= 2000.0f) {
			activity.minusButton.setEnabled(false);
			activity.minusButton.setAlpha(0.75f);
		}
	}

	public DecreaseGoalClickListener(WeeklyReportScreenActivity activity) {
		this.activity = activity;
	}
}
