/*
 * Supplies the pages of a chart pager in MainActivity, each page a BarChartView built for the
 * current mode. Mode 1 pages are days taken from MediaHelper.calendarSource. Their steps are shown
 * at once when present and are otherwise loaded in the background through StepSyncHandler and the
 * fit manager's worker thread. Every other mode shows the values of the Stats list passed to
 * setData. Because getItemPosition returns POSITION_NONE, each setData call rebuilds all pages.
 */
package app.feed;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.BarChartView;
import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.calendar.model.Track;
import app.core.GoogleFitManager;
import app.imaging.util.MediaHelper;
import app.sync.SaveDayTask;
import app.sync.StepSyncHandler;
import app.util.AppUtils;

import java.util.ArrayList;

public class ModePagerAdapter extends PagerAdapter {
    public MainActivity activity;
    /**
     * -1 means no fixed count. Nothing in this class sets any other value.
     */
    public int count;
    public ArrayList<Stats> items;
    public int mode;

    /**
     * For any mode other than 1, items must not be null, because getCount and instantiateItem
     * index into it.
     */
    public void setData(int mode, ArrayList<Stats> items) {
        this.mode = mode;
        this.items = items;
        // -1 means no fixed count; getCount() then works the count out from mode on every call.
        this.count = -1;
        notifyDataSetChanged();
    }


    public ModePagerAdapter(MainActivity activity) {
        this.count = -1;
        // Starting in mode 1 lets the adapter work before setData is called, since mode 1 never
        // reads items.
        this.mode = 1;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (this.count != -1) {
            return this.count;
        }
        if (this.mode == 1) {
            // In mode 1 the day pages come from calendarSource, not from items.
            return MediaHelper.calendarSource.getCount(1, 1L);
        }
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((BarChartView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BarChartView barChartView = new BarChartView(this.activity, this.mode, 1);
        barChartView.setTag(Integer.valueOf(position));
        container.addView(barChartView);
        switch (this.mode) {
            case 1:
                // Maps the page index to a calendar date and then to that day's track.
                CalendarDate date = MediaHelper.calendarSource.getDate(1, position, 1L);
                Track track = MediaHelper.calendarSource.findTrack(date);
                // With no track for the date, the page stays an empty chart and no load is
                // started.
                if (track == null) {
                    break;
                }
                // Values already held by the track are shown straight away, before any loading.
                if (track.hasPrimaryValues()) {
                    barChartView.setDataSet(track.hourlySteps);
                }
                // One flag per page ties its two callbacks together: DataLoadedListener sets it,
                // and DataLoadedFilter applies data only while it is still unset.
                LoadFlag loaded = new LoadFlag();
                if (!track.hasData()) {
                    StepSyncHandler handler = MediaHelper.syncHandler;
                    // Without data, a SaveDayTask for this track runs on the sync handler's
                    // executor. DataLoadedFilter is its result callback.
                    StepSyncHandler.Request request = new StepSyncHandler.Request(new DataLoadedFilter(track, loaded, barChartView));
                    handler.executor.submit(new SaveDayTask(handler, track, request));
                }
                // This request is sent for every track found, whether or not it already had data.
                MediaHelper.syncHandler.sendRequest(new DataLoadedListener(loaded, track, barChartView), track);
                // already fetched data of a past day needs no refresh
                if (track.activityTime != null && !track.date.isSameDate(MediaHelper.calendarSource.current.date)) {
                    break;
                }
                // Today, or a day with no activity segments yet, also gets a segments read whose
                // reply is ignored (the walking and running times land on the track).
                StepSyncHandler.Request request = new StepSyncHandler.Request(new EmptyLoadListener(this));
                request.value = track;
                request.extra = track;
                // MediaHelper.contextBase must be a GoogleFitManager, or this cast throws. The
                // request reaches the worker thread's handler as message.obj.
                GoogleFitManager manager = (GoogleFitManager) MediaHelper.contextBase;
                Message message = Message.obtain();
                message.obj = request;
                manager.getWorkerThread().handler.sendMessage(message);
                break;
            case 2:
                // Modes 2 to 7 all show the values of the Stats at the same index in items.
                barChartView.setDataSet(this.items.get(position).values);
                break;
            case 3:
                barChartView.setDataSet(this.items.get(position).values);
                break;
            case 4:
                barChartView.setDataSet(this.items.get(position).values);
                break;
            case 5:
            case 6:
            case 7:
                barChartView.setDataSet(this.items.get(position).values);
                break;
        }
        return barChartView;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        switch (this.mode) {
            case 1:
                // Each of modes 1 to 4 asks calendarSource for the date of this position in its
                // own mode and formats it with its own label helper.
                return AppUtils.formatDayLabel(this.activity, MediaHelper.calendarSource.getDate(1, position, 1L));
            case 2:
                return AppUtils.formatWeekLabel(this.activity, MediaHelper.calendarSource.getDate(2, position, 1L));
            case 3:
                return AppUtils.formatMonthLabel(this.activity, MediaHelper.calendarSource.getDate(3, position, 1L));
            case 4:
                return AppUtils.formatYearLabel(this.activity, MediaHelper.calendarSource.getDate(4, position, 1L));
            case 5:
            case 6:
            case 7:
                // Modes 5 to 7 pass -1 for both ends of the range. Unknown modes get an empty
                // title.
                return AppUtils.formatDateRange(-1L, -1L);
            default:
                return "";
        }
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE, so notifyDataSetChanged in setData replaces every chart with one built
        // for the new mode.
        return -2;
    }
}
