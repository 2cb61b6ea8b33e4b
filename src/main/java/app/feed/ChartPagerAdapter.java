package app.feed;

import android.view.View;
import android.view.ViewGroup;

import app.calendar.HistogramView;
import app.calendar.model.Stats;
import app.calendar.model.Tile;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.ui.pager.StepsPager;
import app.util.AppUtils;

/**
 * Pages of side-by-side histograms for two tiles. mode selects per-period pages (1 to 4) or a
 * single range page (5 to 7).
 */
public class ChartPagerAdapter extends f.z.a.a {
	public int mode;
	public int cachedCount;

	public final StepsPager pager;
	public final DisplayHelper loader;
	public final Tile first;
	public final Tile second;
	public final StepsPager.Callback callback;

	// ------------------------------------------------------------------

	public ChartPagerAdapter(final StepsPager pager, final DisplayHelper loader, final Tile first, final Tile second, final StepsPager.Callback callback) {
		this.mode = 1;
		// -100 marks the count as not yet computed.
		this.cachedCount = -100;
		this.pager = pager;
		this.loader = loader;
		this.first = first;
		this.second = second;
		this.callback = callback;

		pager.b(new f.z.a.f_2.i() {

			@Override
			public void a(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void b(final int state) {
			}

			@Override
			public void c(final int position) {
				// Work for a newly selected page is posted to run later rather than inside the
				// callback.
				pager.post(new ShareRunnable(ChartPagerAdapter.this, position));
			}
		});
	}

	// ------------------------------------------------------------------

	@Override
	public int b() {
		return this.computeCount();
	}

	public int computeCount() {
		// Once set, the count is reused. Nothing here clears it, so a change of mode needs
		// cachedCount reset to -100.
		if (this.cachedCount != -100) return this.cachedCount;

		switch (this.mode) {
		case 1:
		case 2: {
			final long start = MediaHelper.tintBitmap.toEpochDay(this.first.lastSeen);
			final long end = MediaHelper.tintBitmap.toEpochDay(this.second.lastSeen);
			// The count comes from whichever tile has the earlier epoch day. On equal days the
			// second tile is used.
			this.cachedCount = MediaHelper.tintBitmap.periodIndex(2, (start < end ? this.first : this.second).lastSeen);
			break;
		}
		case 3: {
			final long start = MediaHelper.tintBitmap.toEpochDay(this.first.lastSeen);
			final long end = MediaHelper.tintBitmap.toEpochDay(this.second.lastSeen);
			this.cachedCount = MediaHelper.tintBitmap.periodIndex(3, (start < end ? this.first : this.second).lastSeen);
			break;
		}
		case 4: {
			final long start = MediaHelper.tintBitmap.toEpochDay(this.first.lastSeen);
			final long end = MediaHelper.tintBitmap.toEpochDay(this.second.lastSeen);
			this.cachedCount = MediaHelper.tintBitmap.periodIndex(4, (start < end ? this.first : this.second).lastSeen);
			break;
		}
		case 5:
		case 6:
		case 7: {
			// Range modes always have exactly one page.
			this.cachedCount = 1;
			break;
		}
		}

		// An unknown mode leaves the sentinel in place and yields 0 pages.
		return this.cachedCount == -100 ? 0 : this.cachedCount;
	}

	public final long earlierOf(final Tile first, final Tile second) {
		final long start = MediaHelper.tintBitmap.toEpochDay(first.lastSeen);
		final long end = MediaHelper.tintBitmap.toEpochDay(second.lastSeen);
		// On equal epoch days the second tile's lastSeen is returned.
		return start < end ? first.lastSeen : second.lastSeen;
	}

	@Override
	public boolean f(final View view, final Object object) {
		return view == object;
	}

	@Override
	public Object e(final ViewGroup container, final int position) {
		final long start = MediaHelper.tintBitmap.toEpochDay(this.first.lastSeen);
		final long end = MediaHelper.tintBitmap.toEpochDay(this.second.lastSeen);
		// Both series index their pages from the earlier start day, so the same position shows the
		// same period for both.
		final long min = Math.min(start, end);

		// Stays -1 in per-period modes. Range modes derive it from the days between range start
		// and end.
		int count = -1;

		Stats day = null;
		Stats friend = null;
		switch (this.mode) {
		case 1:
		case 2:
			day = MediaHelper.tintBitmap.buildDailyStats(this.first.lastSeen, min, position);
			friend = MediaHelper.tintBitmap.buildDailyStats(this.second.lastSeen, min, position);
			break;
		case 3:
			day = MediaHelper.tintBitmap.buildWeeklyStats(this.first.lastSeen, min, position);
			friend = MediaHelper.tintBitmap.buildWeeklyStats(this.second.lastSeen, min, position);
			break;
		case 4:
			day = MediaHelper.tintBitmap.buildMonthlyStats(this.first.lastSeen, min, position);
			friend = MediaHelper.tintBitmap.buildMonthlyStats(this.second.lastSeen, min, position);
			break;
		case 5:
		case 6:
		case 7:
			final long rangeStart = MediaHelper.session.pendingTime;
			final long rangeEnd = MediaHelper.session.resumeTime;

			day = MediaHelper.tintBitmap.buildRangeStats(rangeStart, rangeEnd, this.first.lastSeen);
			friend = MediaHelper.tintBitmap.buildRangeStats(rangeStart, rangeEnd, this.second.lastSeen);
			count = AppUtils.mapDayCountToRows(AppUtils.daysBetween(rangeStart, rangeEnd));
			break;
		}

		final HistogramView chart = new HistogramView(this.pager, this.loader, this.mode, count);
		// The page position is kept as the view tag.
		chart.setTag(Integer.valueOf(position));
		chart.firstCache = null;
		chart.secondCache = null;
		chart.firstStats = day;
		chart.secondStats = friend;
		chart.firstValues = day.values;
		chart.secondValues = friend.values;
		chart.maxValue = Math.max(chart.maxOf(chart.firstValues), chart.maxOf(chart.secondValues));
		// keep the scale valid when both series are empty
		if (chart.maxValue == 0.0f) {
			chart.maxValue = 1.0f;
		}

		if (chart.chartType == 5 || chart.chartType == 6 || chart.chartType == 7) {
			// Range charts with 12 or more values use 8dp labels.
			if (chart.firstValues.length >= 12) {
				chart.textPaint.setTextSize(chart.dimens.dp(8));
			}
		}

		container.addView(chart);

		if (mode == 5 || mode == 6 || mode == 7) {
			// Range pages post position 0 every time one is created.
			pager.post(new ShareRunnable(this, 0));
		}

		return chart;
	}

	@Override
	public void a(final ViewGroup container, final int position, final Object object) {
		// The object for each page is the chart view itself, so it can be removed directly.
		container.removeView((View) object);
	}

	// pages are always rebuilt instead of being reused
	@Override
	public int c(final Object object) {
		return -2;
	}

	// ------------------------------------------------------------------

}
