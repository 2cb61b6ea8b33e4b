/*
 * Keeps no reference to the screen passed in, and its page-scrolled, scroll-state and
 * page-selected callbacks all have empty bodies.
 */
package app.friends;

import androidx.viewpager.widget.ViewPager;

public class TabPageListener implements ViewPager.OnPageChangeListener {
    public TabPageListener(HistoryScreen screen) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int state) {
    }
}
