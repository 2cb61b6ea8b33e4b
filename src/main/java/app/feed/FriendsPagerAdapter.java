/*
 * Pages through friends rankings by period: each page is a vertical RecyclerView with its own
 * FriendsAdapter, one page per period of the current mode (titled by day, week, month or year) or
 * a single page for modes 5 to 7. Page lists load on StepSyncHandler's executor through
 * LoadDataTask, except that the last page takes the preloaded friends list once. setMode changes
 * the period and clears the cached count, and getItemPosition makes every notifyDataSetChanged
 * rebuild all pages.
 */
package app.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drabevik.treadmill.screens.main.MainActivity;
import com.drabevik.treadmill.util.LinearLayoutManagerWithSmoothScroller;

import app.calendar.model.CalendarDate;
import app.calendar.model.ScoreItem;
import app.imaging.DividerItemDecoration;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.sync.LoadDataTask;
import app.sync.ResultCallback;
import app.sync.StepSyncHandler;
import app.util.AppUtils;

import java.util.ArrayList;

public class FriendsPagerAdapter extends PagerAdapter {
	public int mode = 2;
	public MainActivity activity;
	public final ViewPager pageContainer;
	/**
	 * -1 means recount on the next getCount; a mode outside 1 to 7 leaves it at -1.
	 */
	public int cachedCount = -1;
	/**
	 * Consumed by the next creation of the last page and then set to null, so later rebuilds of
	 * that page load through the executor.
	 */
	public ArrayList<ScoreItem> friends;

	public FriendsPagerAdapter(MainActivity activity, ViewPager dataObserver) {
		this.activity = activity;
		this.pageContainer = dataObserver;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RecyclerView)object);
	}

	@Override
	public int getCount() {
		if (this.cachedCount == -1) {
			switch (this.mode) {
				case 1:
					this.cachedCount = MediaHelper.calendarSource.getCount(1, 1);
					break;
				case 2:
					this.cachedCount = MediaHelper.calendarSource.getCount(2, 1);
					break;
				case 3:
					this.cachedCount = MediaHelper.calendarSource.getCount(3, 1);
					break;
				case 4:
					this.cachedCount = MediaHelper.calendarSource.getCount(4, 1);
					break;
				case 5:
				case 6:
				case 7:
					this.cachedCount = 1;
					break;
			}
		}
		return this.cachedCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// -2 is POSITION_NONE, so every page is destroyed and recreated on notifyDataSetChanged.
		return -2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (this.mode) {
			case 1:
				return AppUtils.formatDayLabel(this.activity, MediaHelper.calendarSource.getDate(this.mode, position, 1));
			case 2:
				return AppUtils.formatWeekLabel(this.activity, MediaHelper.calendarSource.getDate(this.mode, position, 1));
			case 3:
				return AppUtils.formatMonthLabel(this.activity, MediaHelper.calendarSource.getDate(this.mode, position, 1));
			case 4:
				return AppUtils.formatYearLabel(this.activity, MediaHelper.calendarSource.getDate(this.mode, position, 1));
			case 5:
			case 6:
			case 7:
				// Modes 5 to 7 have a single page whose title uses -1 for both ends of the range.
				return AppUtils.formatDateRange(-1, -1);
			default:
				return "";
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the RecyclerView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RecyclerView recyclerView = new RecyclerView(this.activity, null);
		recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this.activity, 1, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(AppNavigator.getInstance().imageCache.dp(1)), 0);
		// Compared with cachedCount, so getCount must have run for the current mode before pages
		// are built.
		if (position == this.cachedCount - 1 && this.friends != null) {
			// Type 1 skips the network and location checks, and a null header gives mode 2 with an
			// add-friends row.
			FriendsAdapter adapter = new FriendsAdapter(this.activity, (byte) 1, null);
			adapter.session = new CalendarDate();
			adapter.setData(this.friends, -1, (byte) 1);
			recyclerView.setAdapter(adapter);
			this.friends = null;
		} else {
			final CalendarDate date = MediaHelper.calendarSource.getDate(this.mode, position, 1);
			StepSyncHandler handler = MediaHelper.syncHandler;
			// The page has no adapter until the callback builds one from the loaded list.
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(Object data) {
					FriendsAdapter adapter = new FriendsAdapter(FriendsPagerAdapter.this.activity, (byte) 1, null);
					adapter.session = date;
					adapter.setData((ArrayList<ScoreItem>) data, -1, (byte) 1);
					recyclerView.setAdapter(adapter);
				}
			};
			int mode = this.mode;
			StepSyncHandler.Request wrapper = new StepSyncHandler.Request(callback);
			// load the list in the background and hand it to the callback
			handler.executor.submit(new LoadDataTask(handler, mode, date, wrapper));
		}
		container.addView(recyclerView);
		return recyclerView;
	}

	public void setMode(int mode) {
		this.mode = mode;
		this.cachedCount = -1;
		this.notifyDataSetChanged();
	}
}
