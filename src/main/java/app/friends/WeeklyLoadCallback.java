/*
 * Takes a loaded weekly history list, stores it in the screen's tabPager, sets mode 2, then
 * scrolls placeholderView to its last page.
 */
package app.friends;

import app.sync.ResultCallback;

import java.util.ArrayList;

public class WeeklyLoadCallback implements ResultCallback {
    public final HistoryScreen screen;

    public WeeklyLoadCallback(HistoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(Object obj) {
        this.screen.tabPager.friends = (ArrayList) obj;
        this.screen.tabPager.setMode(2);
        this.screen.placeholderView.scrollToLast();
    }
}
