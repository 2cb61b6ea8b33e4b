/*
 * When run, hides the search bar's progress bar as INVISIBLE, which keeps its space, and skips a
 * missing one.
 */
package app.calendar;

import android.view.View;

public class ProgressHider implements Runnable {

	public final SearchBarView barView;

	public ProgressHider(SearchBarView searchBar) {
		barView = searchBar;
	}

	@Override
	public void run() {
		if (barView.progressBar != null) {
			barView.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
