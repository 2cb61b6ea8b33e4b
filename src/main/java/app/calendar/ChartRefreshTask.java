/*
 * Syncs the search list with the host's searchMode. A mode above 0 filters the current query
 * through the adapter. Below 2 the list is hidden and the empty view shown, and from 2 up the
 * reverse. The empty view changes only when host.hasResults is false. At mode 0 or below the
 * adapter is refilled from host.searchItems.
 */
package app.calendar;

import android.view.View;

public class ChartRefreshTask implements Runnable {
    public final SearchLayout host;
    public ChartRefreshTask(SearchLayout host) {
        this.host = host;
    }

    @Override
    public void run() {
        AutoCompleteAdapter adapter = host.adapter;
        if (adapter != null && host.searchMode > 0) {
            new AutoCompleteFilter(adapter).filter(host.query);
        }

        if (host.searchMode < 2) {
            host.recyclerView.setVisibility(View.INVISIBLE);
            if (!host.hasResults) {
                host.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            host.recyclerView.setVisibility(View.VISIBLE);
            if (!host.hasResults) {
                host.emptyView.setVisibility(View.GONE);
            }
        }

        // This runs after the visibility step above and overrides it: any stored items make the
        // list visible again.
        if (host.searchMode <= 0) {
            if (!host.searchItems.isEmpty()) {
                host.recyclerView.setVisibility(View.VISIBLE);
                host.emptyView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                // Old filtered rows are cleared and notified before updateResults adds
                // searchItems, so the two sets never mix.
                adapter.results.clear();
                adapter.notifyDataSetChanged();

                adapter.updateResults(host.searchItems);
            }
        }
    }
}
