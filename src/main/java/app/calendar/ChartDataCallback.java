/*
 * Receives a list of users and appends it to the host's autocomplete adapter. The work is posted
 * to the host view so that the adapter change runs on the UI thread. After that it schedules a
 * ProgressHider on the search header 300 ms later.
 */
package app.calendar;

import java.util.ArrayList;

import app.calendar.model.UserInfo;
import app.sync.ServerSync.ResultListener;

public class ChartDataCallback implements ResultListener {
    public final SearchLayout host;
    public ChartDataCallback(SearchLayout host) {
        this.host = host;
    }

    @Override
    public void onResult(final ArrayList<UserInfo> users) {
        host.post(new Runnable() {
            @Override
            public void run() {
                AutoCompleteAdapter adapter = host.adapter;
                if (users != null) {
                    adapter.results.addAll(users);
                    int size = adapter.results.size();
                    int count = users.size();
                    // The new rows sit at the end. For example, 5 old rows plus 3 new gives size
                    // 8, so 3 rows are inserted at position 5.
                    adapter.notifyItemRangeInserted(size - count, count);
                }
                SearchBarView searchLayoutHeader = host.header;
                // This runs even when users is null, so the progress indicator is hidden whatever
                // the result.
                if (searchLayoutHeader != null) {
                    searchLayoutHeader.postDelayed(new ProgressHider(searchLayoutHeader), 300L);
                }
            }
        });
    }
}
