/*
 * Receives user search results from ServerSync and applies them to a SearchLayout. The results are
 * always stored but are shown only in search mode 0.
 */
package app.calendar;

import android.view.View;

import java.util.ArrayList;

import app.calendar.model.UserInfo;
import app.sync.ServerSync;

public class SearchCallback implements ServerSync.ResultListener {
	public final SearchLayout searchLayout;

	public SearchCallback(SearchLayout layout) {
		searchLayout = layout;
	}

	@Override
	public void onResult(final ArrayList<UserInfo> items) {
		// Posting runs the view changes on the layout's UI thread.
		searchLayout.post(new Runnable() {
			@Override
			public void run() {

				searchLayout.searchItems = items;
				if (searchLayout.searchMode == 0) {

					if (searchLayout.searchItems.size() > 0) {
						searchLayout.emptyView.setVisibility(View.GONE);
						searchLayout.adapter.updateResults(items);
						searchLayout.hasResults = true;
					} else {
						searchLayout.hasResults = false;
					}
				}
			}
		});
	};
}
