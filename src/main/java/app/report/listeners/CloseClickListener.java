package app.report.listeners;

import android.view.View;

import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;

import app.imaging.util.k0;

/**
 * Clears the weekly report setting, then finishes the screen.
 */
public class CloseClickListener
implements View.OnClickListener
{
	public final WeeklyReportScreenActivity activity;

	@Override
	public void onClick(View view) {
		k0.a_4.setShowWeeklyReport(activity, false);
		activity.finish();
	}

	public CloseClickListener(WeeklyReportScreenActivity activity) {
		this.activity = activity;
	}
}
