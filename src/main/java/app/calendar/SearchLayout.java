/*
 * Builds a search screen: a search bar on top, a results grid below it, and an invite view
 * covering the grid area. search() debounces queries by reposting one ChartRefreshTask 300 ms
 * later. Scrolling to the end in search mode 2 or higher fetches more results on a new thread and
 * hands them to ChartDataCallback. The grid has two or three columns, and maxColumns holds the
 * estimated number of cells that fit on one screen.
 */
package app.calendar;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.calendar.model.UserInfo;
import app.chat.view.EndlessScrollListener;
import app.imaging.util.MediaHelper;
import app.sync.FetchSearchDataTask;
import app.sync.ServerSync;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;

public class SearchLayout extends RelativeLayout {
	public DisplayHelper res;
	public int searchMode;
	public String query;
	public SearchBarView header;
	public AutoCompleteAdapter adapter;
	public RecyclerView recyclerView;
	public FriendInviteView emptyView;
	public int maxColumns = 15;
	public boolean hasResults;
	public ArrayList<UserInfo> searchItems;
	public Runnable pendingSearch;
	public boolean searchEnabled;

	public SearchLayout(Context context, DisplayHelper rs) {
		super(context);
		res = rs;

		// Created first because the span lookup and the grid both read it.
		adapter = new AutoCompleteAdapter(context, this);

		setId(DeviceInfo.generateViewId());

		header = new SearchBarView(this);
		if (DeviceInfo.getSdkVersion() >= 21)
			header.setElevation(res.dp(3));
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		LayoutParams lp = new LayoutParams(-1, -2);
		int m = res.dp(10);
		lp.rightMargin = m;
		lp.leftMargin = m;
		lp.topMargin = m;
		header.setLayoutParams(lp);
		addView(header);

		// Two grid columns, or three when ScreenMetrics.screenSize is above 1.
		int columns = 2;
		if (ScreenMetrics.screenSize > 1)
			columns = 3;

		// Final so the span lookup can read its span count.
		final GridLayoutManager lm = new GridLayoutManager(getContext(), columns);
		lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Items that are not of view type 1 take a single span.
				if (adapter.getItemViewType(position) != 1)
					return 1;
				// Items of view type 1 fill the entire row.
				return lm.getSpanCount();
			}
		});

		recyclerView = new RecyclerView(getContext(), null);
		final EndlessScrollListener scrollListener = new EndlessScrollListener(lm) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Modes below 2 never load further pages.
				if (searchMode < 2) {
					return;
				}

				final String query = header.searchField.getText().toString().trim();
				ServerSync ss = MediaHelper.serverSync;

				// The device ids of results already in the adapter go with the query; the array
				// stays null when there are none.
				long[] pis = null;
				if (adapter.results.size() > 0) {
					pis = new long[adapter.results.size()];
					for (int i = 0; i < adapter.results.size(); i++) {
						pis[i] = adapter.results.get(i).deviceId;
					}
				}

				// The fetch runs off the UI thread, and ChartDataCallback receives its results.
				new Thread(new FetchSearchDataTask(ss, pis, query, getContext(), new ChartDataCallback(SearchLayout.this))).start();
			}

			@Override
			public void onTopChanged(boolean showHideCard) {
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		int s1 = res.dp(4);
		// The s1 spacing is also used in the height estimate below.
		recyclerView.addItemDecoration(new SpacingItemDecoration(s1), -1);

		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(lm);
		recyclerView.setPadding(res.dp(1), 0, res.dp(1), 0);
		lp = new LayoutParams(-2, -2);
		lp.addRule(BELOW, header.getId());
		lp.addRule(CENTER_HORIZONTAL);
		lp.topMargin = res.dp(1);
		recyclerView.setLayoutParams(lp);
		addView(recyclerView);

		if (ScreenMetrics.screenHeight > 0) {
			// Subtracts three spacings, two 56 dp bars and 10 dp. At density 1 on an 800 px screen
			// this gives 800 - 12 - 112 - 10 = 666, so 666 / 145 rounds to 5 rows and two columns
			// make 10.
			int contentHeight = (ScreenMetrics.screenHeight - s1 * 3 - res.dp(56) * 2 - res.dp(10));

			int rows = Math.round((float) contentHeight / res.dp(145));
			maxColumns = rows * columns;

			// A very short screen can round to zero rows, so this falls back to one more than the
			// column count.
			if (maxColumns <= 0)
				maxColumns = columns + 1;
		} else {
			maxColumns = 15;
		}

		int steps = MediaHelper.timeline.defaultInterval;
		// Added last, so it fills the area below the header and draws over the grid until
		// SearchCallback hides it.
		emptyView = new FriendInviteView(this);

		lp = new LayoutParams(-1, -1);
		lp.addRule(BELOW, header.getId());

		emptyView.setLayoutParams(lp);
		addView(emptyView);
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the header's window token, so it hides the keyboard for the window this layout is
		// shown in.
		inputManager.hideSoftInputFromWindow(header.getWindowToken(), 0);
	}

	public void search(String q, int searchMode) {
		this.searchMode = searchMode;
		query = q;
		// One task is reused and reposted, so calls less than 300 ms apart run only once; three
		// keystrokes 100 ms apart trigger a single search 300 ms after the last one.
		if (pendingSearch == null) {
			pendingSearch = new ChartRefreshTask(this);
		}
		removeCallbacks(pendingSearch);
		postDelayed(pendingSearch, 300);
	}

	public DisplayHelper getRes() {
		return res;
	}
}
