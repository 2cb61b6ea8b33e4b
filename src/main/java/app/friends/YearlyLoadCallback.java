/*
 * Takes a loaded yearly history list, stores it in the screen's tabPager, sets mode 4, then
 * scrolls placeholderView to its last page.
 */
package app.friends;

import app.sync.ResultCallback;

import java.util.ArrayList;

public class YearlyLoadCallback implements ResultCallback {
    public final HistoryScreen screen;

    public YearlyLoadCallback(HistoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(Object obj) {
        this.screen.tabPager.friends = (ArrayList) obj;
        this.screen.tabPager.setMode(4);
        this.screen.placeholderView.scrollToLast();
    }
}
