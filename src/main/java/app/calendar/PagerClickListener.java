/*
 * Click handler that asks the held TabBar to select tab index tabTitles.length, passing true.
 */
package app.calendar;

import android.view.View;

public class PagerClickListener implements View.OnClickListener {
    public final TabBar pager;

    public PagerClickListener(TabBar pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.selectTab(pager.tabTitles.length, true);
    }
}
