/*
 * Calls refreshHeader on every scroll of the list it is attached to, so the arrows and sync-time
 * subtitles follow scrolling. Scroll-state changes are ignored.
 */
package app.friends;

import androidx.recyclerview.widget.RecyclerView;

public class TabScrollListener extends RecyclerView.OnScrollListener {
    public final HistoryScreen screen;

    public TabScrollListener(HistoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        HistoryScreen.refreshHeader(screen);
    }
}
