/*
 * Hides a toolbar screen's progress bar. It touches a view, so it must run on the UI thread, and
 * it does nothing while the bar is still null.
 */
package app.report.listeners;

import android.view.View;
import android.widget.ProgressBar;

public class HideProgressRunnable
implements Runnable
{
	public final BaseToolbarActivity friendsScreenActivity;

	public HideProgressRunnable(BaseToolbarActivity baseToolbarActivity){
		friendsScreenActivity = baseToolbarActivity;
	}

	@Override
	public void run() {
		ProgressBar progressBar = friendsScreenActivity.progressBar;
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
