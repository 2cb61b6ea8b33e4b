/*
 * Click listener bound to one tab index: each click calls selectTab with that index and true.
 */
package app.calendar;

import android.view.View;

public class TabClickListener implements View.OnClickListener {

    public final TabBar tabBar; public final int tabIndex;
    public TabClickListener(TabBar tabBar, int index) { this.tabBar = tabBar; this.tabIndex = index; }
    @Override
    public void onClick(View v) { tabBar.selectTab(tabIndex, true); }
}
