/*
 * Refreshes the profile header's totals from one chart page. It finds the HistogramView tagged
 * with the page position, sums its my and friend stats, and passes both sums, both stats, a period
 * label, the period's time bounds and the mode to the adapter's callback cast to
 * ProfileHeaderView. The period is chosen by the adapter's mode, using the earlier of its first
 * and second times as reference. Nothing happens if no view carries the tag.
 */
package app.feed;

import app.calendar.HistogramView;
import app.calendar.ProfileHeaderView;
import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.imaging.util.MediaHelper;
import app.ui.pager.StepsPager;
import app.util.AppUtils;

public class ShareRunnable implements Runnable {
	public final ChartPagerAdapter controller;
	/**
	 * The page position: used as the view tag and as the page index passed to getDate.
	 */
	public final int tag;

	public ShareRunnable(ChartPagerAdapter controller, int tag) {
		this.controller = controller;
		this.tag = tag;
	}

	@Override
	public void run() {
		ChartPagerAdapter pagerAdapter = this.controller;
		int pos = this.tag;

		// findViewWithTag compares tags with equals, so the boxed position matches a page tagged
		// with the same Integer.
		HistogramView view = (HistogramView)
				pagerAdapter.pager.findViewWithTag(pos);

		if(view == null)
			return;

		// The earlier of the two times is the reference from which page dates are counted.
		long time = pagerAdapter.earlierOf(pagerAdapter.first, pagerAdapter.second);
		Stats stats;
		StepsPager.Callback callback;
		CalendarDate calendarDate;
		int mode;

		switch (pagerAdapter.mode) {
			case 1:
			case 2: {
				// Mode 1 is handled like mode 2: date, bounds and label are those of a week.
				stats = view.getMyData();
				int sum_my = stats.sumValues();
				Stats stats2 = view.getFriendData();
				int sum_friend = stats2.sumValues();
				if (pagerAdapter.callback != null) {
					calendarDate = MediaHelper.calendarSource.getDate(2, pos, time);
					long range[] = MediaHelper.calendarSource.getBounds(calendarDate, 2);
					String weekLabel = AppUtils.formatWeekLabel(pagerAdapter.pager.getContext(), calendarDate);
					callback = pagerAdapter.callback;
					mode = pagerAdapter.mode;
					((ProfileHeaderView) callback).updateStats(sum_my, sum_friend, weekLabel, stats, stats2, range, mode);
					break;
				}
				break;
			}

			// Month period: date, bounds and label come from period 3.
			case 3: {
				stats = view.getMyData();
				int sum_my = stats.sumValues();
				Stats stats2 = view.getFriendData();
				int sum_friend = stats2.sumValues();
				if (pagerAdapter.callback != null) {
					calendarDate = MediaHelper.calendarSource.getDate(
							3, pos, time);
					long range[] = MediaHelper.calendarSource.getBounds(calendarDate, 3);
					String monthLabel = AppUtils.formatMonthLabel(
							pagerAdapter.pager.getContext(), calendarDate);
					callback = pagerAdapter.callback;
					mode = pagerAdapter.mode;
					((ProfileHeaderView) callback).updateStats(sum_my, sum_friend, monthLabel, stats, stats2, range, mode);
					break;
				}
				break;
			}

			// Year period: date, bounds and label come from period 4.
			case 4: {
				stats = view.getMyData();
				int sum_my = stats.sumValues();
				Stats stats2 = view.getFriendData();
				int sum_friend = stats2.sumValues();
				if (pagerAdapter.callback != null) {
					calendarDate = MediaHelper.calendarSource.getDate(
							4, pos, time);
					long range[] = MediaHelper.calendarSource.getBounds(calendarDate, 4);
					String yearLabel = AppUtils.formatYearLabel(
							pagerAdapter.pager.getContext(), calendarDate);
					callback = pagerAdapter.callback;
					mode = pagerAdapter.mode;
					((ProfileHeaderView) callback).updateStats(sum_my, sum_friend, yearLabel, stats, stats2, range, mode);
					break;
				}
				break;
			}

			case 5:
			case 6:
			case 7: {
				stats = view.getMyData();
				int sum_my = stats.sumValues();
				Stats stats2 = view.getFriendData();
				int sum_friend = stats2.sumValues();
				if (pagerAdapter.callback != null) {
					// Modes 5 to 7 ignore the page position: label and bounds both come from the
					// session's pendingTime and resumeTime.
					String dateRange = AppUtils.formatDateRange(
							MediaHelper.session.pendingTime, MediaHelper.session.resumeTime);
					callback = pagerAdapter.callback;
					long range[] = new long[2];
					range[0] = MediaHelper.session.pendingTime;
					range[1] = MediaHelper.session.resumeTime;
					mode = pagerAdapter.mode;
					((ProfileHeaderView) callback).updateStats(sum_my, sum_friend, dateRange, stats, stats2, range, mode);
					break;
				}
				break;
			}

			// Any other mode leaves the header unchanged.
			default:
				break;
		}
	}
}
