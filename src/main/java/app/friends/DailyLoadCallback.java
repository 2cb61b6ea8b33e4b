/*
 * Takes a loaded daily history list, stores it in the screen's tabPager, sets mode 1, notifies the
 * adapter and scrolls placeholderView to its last page.
 */
package app.friends;

import app.sync.ResultCallback;

import java.util.ArrayList;

public class DailyLoadCallback implements ResultCallback {
    public final HistoryScreen screen;

    public DailyLoadCallback(HistoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(Object obj) {
        this.screen.tabPager.friends = (ArrayList) obj;
        this.screen.tabPager.setMode(1);
        this.screen.tabPager.notifyDataSetChanged();
        this.screen.placeholderView.scrollToLast();
    }
}
