/*
 * Takes a loaded monthly history list, stores it in the screen's tabPager, sets mode 3, then
 * scrolls placeholderView to its last page.
 */
package app.friends;

import app.sync.ResultCallback;

import java.util.ArrayList;

public class MonthlyLoadCallback implements ResultCallback {
    public final HistoryScreen screen;

    public MonthlyLoadCallback(HistoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(Object obj) {
        this.screen.tabPager.friends = (ArrayList) obj;
        this.screen.tabPager.setMode(3);
        this.screen.placeholderView.scrollToLast();
    }
}
