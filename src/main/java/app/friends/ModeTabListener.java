/*
 * Maps tab bar selections to StatsPanel modes: tabs 0 to 3 open day, week, month and year views,
 * with -1 meaning the last page for day and month; tab 4 asks the activity to show the tab bar,
 * and other indices do nothing.
 */
package app.friends;

import app.calendar.TabBar;

public class ModeTabListener implements TabBar.OnTabSelectedListener {

    public final StatsPanel owner;

    public ModeTabListener(StatsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(int index) {
        switch (index) {
            case 0:
                owner.showDayMode(-1);
                break;
            case 1:
                owner.showWeekMode();
                break;
            case 2:
                owner.showMonthMode(-1);
                break;
            case 3:
                owner.showYearMode();
                break;
            case 4:
                owner.activity.showTabBar(owner.tabs);
                break;
        }
    }
}
