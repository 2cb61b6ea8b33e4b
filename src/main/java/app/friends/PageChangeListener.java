/*
 * Reacts to pager page changes according to the session's rankingMode: mode 1 turns the page
 * position into a calendar date and shows that day, while modes 2 to 4 show the stats entry at
 * that position and start loading its chart. Other modes, and the scroll callbacks, are ignored.
 */
package app.friends;

import app.imaging.util.MediaHelper;
import app.calendar.model.CalendarDate;
import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final StatsPanel owner;

    public PageChangeListener(StatsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        switch (MediaHelper.session.rankingMode) {
            case 1: {
                CalendarDate date = MediaHelper.calendarSource.getDate(
                        1, position, 1L);
                owner.showDate(date);
                break;
            }
            case 2:
            case 3:
            case 4: {
                owner.showEntry(position);
                owner.loadChart(position);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
