package app.feed;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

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

public class ModePagerAdapter extends f.z.a.a {
    public MainActivity activity;
    public int count;
    public ArrayList<Stats> items;
    /**
     * Mode 1 is the day view, read from tintBitmap. Modes 2 to 7 read from items.
     */
    public int mode;

    public void setData(int mode, ArrayList<Stats> items) {
        this.mode = mode;
        this.items = items;
        // -1 means no fixed count; b() then works the count out from mode on every call.
        this.count = -1;
        g();
    }


    public ModePagerAdapter(MainActivity activity) {
        this.count = -1;
        this.mode = 1;
        this.activity = activity;
    }

    @Override
    public int b() {
        if (this.count != -1) {
            return this.count;
        }
        if (this.mode == 1) {
            return MediaHelper.tintBitmap.getPeriodCount(1, 1L);
        }
        // Modes other than 1 require items to have been given through setData.
        return this.items.size();
    }

    @Override
    public boolean f(View view, Object object) {
        return view == object;
    }



    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((BarChartView) object);
    }

    @Override
    public Object e(ViewGroup container, int position) {
        BarChartView barChartView = new BarChartView(this.activity, this.mode, 1);
        barChartView.setTag(Integer.valueOf(position));
        container.addView(barChartView);
        switch (this.mode) {
            case 1:
                CalendarDate date = MediaHelper.tintBitmap.getPeriod(1, position, 1L);
                Track track = MediaHelper.tintBitmap.getTrack(date);
                // When the date has no track, the chart stays empty and nothing is fetched.
                if (track == null) {
                    break;
                }
                // Values already on hand are shown at once, before any fetch finishes.
                if (track.hasPrimaryValues()) {
                    barChartView.setDataSet(track.primaryValues);
                }
                LoadFlag loaded = new LoadFlag();
                // A track without data gets a save-day task. Its result goes through
                // DataLoadedFilter and is dropped if DataLoadedListener has already run.
                if (!track.hasData()) {
                    StepSyncHandler handler = MediaHelper.blurBitmap;
                    StepSyncHandler.Request request = new StepSyncHandler.Request(new DataLoadedFilter(track, loaded, barChartView));
                    handler.executor.submit(new SaveDayTask(handler, track, request));
                }
                // This request is always sent, and its reply sets the shared flag.
                MediaHelper.blurBitmap.sendRequest(new DataLoadedListener(loaded, track, barChartView), track);
                // already fetched data of a past day needs no refresh
                if (track.remoteData != null && !track.date.isSameDate(MediaHelper.tintBitmap.currentDay.date)) {
                    break;
                }
                // Today, or a day with no remote data yet, also gets a sync message whose reply is
                // ignored.
                StepSyncHandler.Request request = new StepSyncHandler.Request(new EmptyLoadListener(this));
                request.value = track;
                request.extra = track;
                GoogleFitManager manager = (GoogleFitManager) MediaHelper.analyticsManager;
                Message message = Message.obtain();
                message.obj = request;
                manager.syncThread.handler.sendMessage(message);
                break;
            case 2:
                // Modes 2 to 7 all chart the values of the item at this position.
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
    public CharSequence d(int position) {
        switch (this.mode) {
            case 1:
                return AppUtils.formatDayLabel(this.activity, MediaHelper.tintBitmap.getPeriod(1, position, 1L));
            case 2:
                return AppUtils.formatWeekLabel(this.activity, MediaHelper.tintBitmap.getPeriod(2, position, 1L));
            case 3:
                return AppUtils.formatMonthLabel(this.activity, MediaHelper.tintBitmap.getPeriod(3, position, 1L));
            case 4:
                return AppUtils.formatYearLabel(this.activity, MediaHelper.tintBitmap.getPeriod(4, position, 1L));
            case 5:
            case 6:
            case 7:
                // Modes 5 to 7 all get the label formatDateRange(-1, -1) instead of one derived
                // from the period.
                return AppUtils.formatDateRange(-1L, -1L);
            default:
                return "";
        }
    }


    @Override
    public int c(Object object) {
        return -2;
    }
}
