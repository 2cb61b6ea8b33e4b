/*
 * Result callback that marks the shared LoadFlag as loaded and, if the track has data, shows its
 * hourly steps in the chart.
 */
package app.feed;

import app.calendar.model.Track;
import app.calendar.BarChartView;
import app.sync.ResultCallback;

/**
 * Data loaded listener.
 */
public final class DataLoadedListener implements ResultCallback {
    public final LoadFlag flag;
    public final Track track;
    public final BarChartView view;

    public DataLoadedListener(LoadFlag loadFlag, Track value, BarChartView barChartView) {
        this.flag = loadFlag;
        this.track = value;
        this.view = barChartView;
    }

    @Override
    public void onResult(Object obj) {
        // The flag is set before the data check, so a paired DataLoadedFilter that runs afterwards
        // does nothing even when this track had no data.
        this.flag.loaded = true;
        if (this.track.hasData()) {
            this.view.setDataSet(this.track.hourlySteps);
        }
    }
}
