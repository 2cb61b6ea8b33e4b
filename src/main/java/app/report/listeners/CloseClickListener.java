/*
 * Close button of the weekly report screen: clears the session's tracking-requested flag, then
 * finishes the activity without touching the goal.
 */
package app.report.listeners;

import android.view.View;

import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;

import app.imaging.util.MediaHelper;

public class CloseClickListener
implements View.OnClickListener
{
	public final WeeklyReportScreenActivity activity;

	@Override
	public void onClick(View view) {
		MediaHelper.session.setTrackingWasRequested(activity, false);
		activity.finish();
	}

	public CloseClickListener(WeeklyReportScreenActivity activity) {
		this.activity = activity;
	}
}
