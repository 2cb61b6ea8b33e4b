/*
 * Fills a ViewPager with HistogramView pages that compare two tiles' stats from
 * MediaHelper.calendarSource. The page count is computed once for the current mode and held in
 * cachedCount. In modes 1 to 4, pages are indexed from the earlier of the two tiles' start times.
 * Modes 5 to 7 show a single page covering the session's pending-to-resume range. Selecting a
 * page, or building a range page, posts a ShareRunnable on the pager, and getItemPosition makes
 * every page rebuild on notifyDataSetChanged.
 */
package app.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.calendar.HistogramView;
import app.calendar.model.Stats;
import app.calendar.model.Tile;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.ui.pager.StepsPager;
import app.util.AppUtils;

public class ChartPagerAdapter extends PagerAdapter {
	/**
	 * Selects the calendarSource query; modes 1 and 2 behave alike. Changing it does not reset
	 * cachedCount, so the old count stays until cachedCount is set back to -100.
	 */
	public int mode;
	/**
	 * -100 marks the count as not computed yet.
	 */
	public int cachedCount;

	public final StepsPager pager;
	public final DisplayHelper loader;
	public final Tile first;
	public final Tile second;
	public final StepsPager.Callback callback;

	// ------------------------------------------------------------------

	public ChartPagerAdapter(final StepsPager pager, final DisplayHelper loader, final Tile first, final Tile second, final StepsPager.Callback callback) {
		this.mode = 1;
		this.cachedCount = -100;
		this.pager = pager;
		this.loader = loader;
		this.first = first;
		this.second = second;
		this.callback = callback;

		// Registered once at construction; each selected position is handed to a ShareRunnable
		// posted to the pager, so it runs in a later UI-thread message rather than inside the
		// callback.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}

			@Override
			public void onPageSelected(final int position) {
				pager.post(new ShareRunnable(ChartPagerAdapter.this, position));
			}
		});
	}

	// ------------------------------------------------------------------

	@Override
	public int getCount() {
		return this.computeCount();
	}

	public int computeCount() {
		// A stored count, including a computed 0, is returned without querying again.
		if (this.cachedCount != -100) return this.cachedCount;

		switch (this.mode) {
		case 1:
		case 2: {
			final long start = MediaHelper.calendarSource.getStartMillis(this.first.localId);
			final long end = MediaHelper.calendarSource.getStartMillis(this.second.localId);
			// Counts from the tile that starts earlier; on equal start times the second tile is
			// used.
			this.cachedCount = MediaHelper.calendarSource.getCount(2, (start < end ? this.first : this.second).localId);
			break;
		}
		case 3: {
			final long start = MediaHelper.calendarSource.getStartMillis(this.first.localId);
			final long end = MediaHelper.calendarSource.getStartMillis(this.second.localId);
			this.cachedCount = MediaHelper.calendarSource.getCount(3, (start < end ? this.first : this.second).localId);
			break;
		}
		case 4: {
			final long start = MediaHelper.calendarSource.getStartMillis(this.first.localId);
			final long end = MediaHelper.calendarSource.getStartMillis(this.second.localId);
			this.cachedCount = MediaHelper.calendarSource.getCount(4, (start < end ? this.first : this.second).localId);
			break;
		}
		case 5:
		case 6:
		case 7: {
			this.cachedCount = 1;
			break;
		}
		}

		// A mode outside 1 to 7 leaves the cache at -100, so 0 is returned and the next call
		// queries again.
		return this.cachedCount == -100 ? 0 : this.cachedCount;
	}

	/**
	 * Returns the localId of the tile that starts earlier, the same choice computeCount makes
	 * inline.
	 */
	public final long earlierOf(final Tile first, final Tile second) {
		final long start = MediaHelper.calendarSource.getStartMillis(first.localId);
		final long end = MediaHelper.calendarSource.getStartMillis(second.localId);
		// On equal epoch days the second tile's localId is returned.
		return start < end ? first.localId : second.localId;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final long start = MediaHelper.calendarSource.getStartMillis(this.first.localId);
		final long end = MediaHelper.calendarSource.getStartMillis(this.second.localId);
		// Both series are read from the same earliest start, so page n covers the same period for
		// both tiles.
		final long min = Math.min(start, end);

		// Stays -1 for modes 1 to 4; only the range modes compute a row count for the chart.
		int count = -1;

		Stats day = null;
		Stats friend = null;
		switch (this.mode) {
		case 1:
		case 2:
			day = MediaHelper.calendarSource.getStats(2, this.first.localId, min, position);
			friend = MediaHelper.calendarSource.getStats(2, this.second.localId, min, position);
			break;
		case 3:
			day = MediaHelper.calendarSource.getStats(3, this.first.localId, min, position);
			friend = MediaHelper.calendarSource.getStats(3, this.second.localId, min, position);
			break;
		case 4:
			day = MediaHelper.calendarSource.getStats(4, this.first.localId, min, position);
			friend = MediaHelper.calendarSource.getStats(4, this.second.localId, min, position);
			break;
		case 5:
		case 6:
		case 7:
			final long rangeStart = MediaHelper.session.pendingTime;
			final long rangeEnd = MediaHelper.session.resumeTime;

			day = MediaHelper.calendarSource.getRangeStats(rangeStart, rangeEnd, this.first.localId);
			friend = MediaHelper.calendarSource.getRangeStats(rangeStart, rangeEnd, this.second.localId);
			// The number of days between the range ends is converted into a row count by AppUtils.
			count = AppUtils.mapDayCountToRows(AppUtils.daysBetween(rangeStart, rangeEnd));
			break;
		}

		final HistogramView chart = new HistogramView(this.pager, this.loader, this.mode, count);
		chart.setTag(Integer.valueOf(position));
		chart.barRects = null;
		chart.friendBarRects = null;
		chart.myData = day;
		chart.friendData = friend;
		// Requires a mode from 1 to 7, since any other mode leaves both Stats null.
		chart.myValues = day.values;
		chart.friendValues = friend.values;
		// Both series share one scale, taken from the larger of their maxima; for example, maxima
		// of 4200 and 6100 give 6100.
		chart.maxValue = Math.max(chart.findMax(chart.myValues), chart.findMax(chart.friendValues));
		// keep the scale valid when both series are empty
		if (chart.maxValue == 0.0f) {
			chart.maxValue = 1.0f;
		}

		// Range charts with 12 or more values shrink their label text to 8dp so it fits.
		if (chart.chartType == 5 || chart.chartType == 6 || chart.chartType == 7) {
			if (chart.myValues.length >= 12) {
				chart.textPaint.setTextSize(chart.dimens.dp(8));
			}
		}

		container.addView(chart);

		// A range mode has only one page, so the ShareRunnable for position 0 is posted here when
		// that page is built.
		if (mode == 5 || mode == 6 || mode == 7) {
			pager.post(new ShareRunnable(this, 0));
		}

		return chart;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View) object);
	}

	// pages are always rebuilt instead of being reused
	@Override
	public int getItemPosition(final Object object) {
		// -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged destroys every page and
		// instantiates it again.
		return -2;
	}

	// ------------------------------------------------------------------

}
