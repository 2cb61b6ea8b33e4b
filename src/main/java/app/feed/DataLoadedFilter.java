/*
 * Result callback that shows a track's hourly steps in a chart only while the shared LoadFlag is
 * still unset, so it never replaces data that DataLoadedListener has already applied.
 */
package app.feed;

import app.calendar.model.Track;
import app.calendar.BarChartView;
import app.sync.ResultCallback;

public final class DataLoadedFilter implements ResultCallback {
    public final Track track;
    public final LoadFlag flag;
    public final BarChartView view;

    public DataLoadedFilter(Track value, LoadFlag loadFlag, BarChartView barChartView) {
        track = value;
        flag = loadFlag;
        view = barChartView;
    }

    @Override
    public void onResult(Object obj) {
        if (track.hasData() && !this.flag.loaded) {
            this.view.setDataSet(track.hourlySteps);
        }
    }
}
