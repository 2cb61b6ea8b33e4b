/*
 * Clears the profile header avatar view's gradientsApplied and animating flags and invalidates it,
 * so it redraws from that reset state. It does nothing when the header or the view is null.
 */
package app.report.listeners;

import com.drabevik.treadmill.screens.activities.ViewProfileScreenActivity;

import app.calendar.AvatarProgressView;

public class RefreshChartRunnable
implements Runnable
{
	public final ViewProfileScreenActivity activity;

	public RefreshChartRunnable(ViewProfileScreenActivity viewProfileScreenActivity) {
		activity = viewProfileScreenActivity;
	}

	@Override
	public void run() {
		if (activity.header != null) {
			AvatarProgressView progressView = activity.header.avatarView;
			if (progressView != null) {
				// Both flags are cleared before invalidate, so the next draw sees the reset state.
				progressView.gradientsApplied = false;
				progressView.animating = false;
				progressView.invalidate();
			}
		}
	}
}
