/*
 * Each page's view is its own key, so isViewFromObject compares identity. All three grids share
 * cellSize and spanCount: each tab's recycler view updates spanCount in onMeasure, and each span
 * lookup reads it to size full-width rows. Pages are built lazily in instantiateItem and only
 * detached in destroyItem, so their views and adapters stay cached for as long as this pager
 * adapter lives.
 */
package app.report.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.feed.AchievementAdapter;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.imaging.util.MediaHelper;

/**
 * Pager over three achievement grids: earned distance, earned step and special tiles. Each grid
 * is built on first use and reused after destroyItem.
 */
public class TabPagerAdapter
extends PagerAdapter
{
	/**
	 * Null until page 0 is first instantiated; tab one's span lookup and recycler view read
	 * tabOneAdapter through this object.
	 */
	public RecyclerView tabOneView;
	public AchievementAdapter tabOneAdapter;

	public RecyclerView tabTwoView;
	public AchievementAdapter tabTwoAdapter;

	public RecyclerView tabThreeView;
	public AchievementAdapter tabThreeAdapter;

	/**
	 * Width of one grid cell in pixels, set once in the constructor.
	 */
	public int cellSize;
	/**
	 * Column count shared by all three tabs. It starts at 3 and is overwritten by whichever tab
	 * measures last.
	 */
	public int spanCount;

	public TabPagerAdapter(DisplayHelper config) {
		int width = ScreenMetrics.screenWidth;
		int height = ScreenMetrics.screenHeight;

		// The shorter side keeps the cell size the same in both orientations; for example, 1080 by
		// 1920 gives 1080 * 0.303 = 327 pixels.
		float smaller = width > height? height : width;
		cellSize = (int) (smaller * 0.303f);
		spanCount = 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position == 0) {
			if (tabOneView == null) {
				Context context = container.getContext();
				tabOneAdapter = new AchievementAdapter(context, (byte) 0);
				tabOneAdapter.setTiles(MediaHelper.achievements.getUnlockedRankingAchievements());

				// The arguments are spanCount columns, orientation 1 (vertical) and no reversed
				// layout; setSpanCount repeats the same value.
				GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, 1, false);
				layoutManager.setSpanCount(spanCount);
                // The lookup reads tabOneAdapter, so the adapter must be assigned above before any
                // layout pass runs.
                layoutManager.setSpanSizeLookup(new TabOneSpanLookup(this));
				tabOneView = new TabOneRecyclerView(this, context, layoutManager);
				tabOneView.setLayoutManager(layoutManager);
				tabOneView.setAdapter(tabOneAdapter);

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				);
				tabOneView.setLayoutParams(layoutParams);
			}
			// A cached view is added again here because destroyItem only detached it.
			container.addView(tabOneView);
			return tabOneView;
		} else if (position == 1) {
			if (tabTwoView == null) {
				Context context = container.getContext();
				tabTwoAdapter = new AchievementAdapter(context, (byte) 1);
				tabTwoAdapter.setTiles(MediaHelper.achievements.getUnlockedDailyAchievements());

				GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, 1, false);
				layoutManager.setSpanCount(spanCount);
                // Tab two follows the same order: the adapter is set before the lookup that reads
                // it.
                layoutManager.setSpanSizeLookup(new TabTwoSpanLookup(this));
				tabTwoView = new TabTwoRecyclerView(this, context, layoutManager);
				tabTwoView.setLayoutManager(layoutManager);
				tabTwoView.setAdapter(tabTwoAdapter);

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				);
				tabTwoView.setLayoutParams(layoutParams);
			}
			container.addView(tabTwoView);
			return tabTwoView;
		} else if (position == 2) {
			if (tabThreeView == null) {
				Context context = container.getContext();
				tabThreeAdapter = new AchievementAdapter(context, (byte) 2);
				tabThreeAdapter.setTiles(MediaHelper.achievements.periodicAchievements);

				GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, 1, false);
				layoutManager.setSpanCount(spanCount);
                // Tab three's lookup reads tabThreeAdapter, which is assigned just above.
                layoutManager.setSpanSizeLookup(new TabThreeSpanLookup(this));
				tabThreeView = new TabThreeRecyclerView(this, context, layoutManager);
				tabThreeView.setLayoutManager(layoutManager);
				tabThreeView.setAdapter(tabThreeAdapter);

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				);
				tabThreeView.setLayoutParams(layoutParams);
			}
			container.addView(tabThreeView);
			return tabThreeView;
		}

		// Only positions 0 to 2 are valid, matching the 3 returned by getCount.
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached; its field keeps it for reuse on the next instantiateItem.
		container.removeView((RecyclerView)object);
	}

	@Override
	public int getCount() {
		// Fixed at three pages: distance, steps and special tiles.
		return 3;
	}
}
