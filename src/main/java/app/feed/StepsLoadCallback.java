/*
 * Second step of loading a daily chart: when the day-save request reports back, it draws the
 * track's hourly steps if primary values exist; otherwise it sends the track to the sync handler
 * with a StepsRefreshCallback.
 */
package app.feed;

import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.sync.ResultCallback;

// Shows the day's chart once its values are available, otherwise requests them again.
public class StepsLoadCallback implements ResultCallback {
    public final Track track;
    public final FeedAdapter.ChartHolder chartHolder;

    public StepsLoadCallback(FeedAdapter feedAdapter, Track track, FeedAdapter.ChartHolder holder) {
        this.track = track;
        this.chartHolder = holder;
    }

    @Override
    public void onResult(Object result) {
        if (track.hasPrimaryValues()) {
            chartHolder.chart.setData(track.hourlySteps);
        } else {
            StepsRefreshCallback inner = new StepsRefreshCallback(this);
            MediaHelper.syncHandler.sendRequest(inner, track);
        }
    }
}
