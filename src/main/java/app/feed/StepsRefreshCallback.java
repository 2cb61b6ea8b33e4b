/*
 * Last step of the daily chart load: it draws hourly steps only if the track now has data, and
 * requests nothing further.
 */
package app.feed;

import app.sync.ResultCallback;

public class StepsRefreshCallback implements ResultCallback {
    public final StepsLoadCallback owner;

    public StepsRefreshCallback(StepsLoadCallback loadCallback) {
        this.owner = loadCallback;
    }

    @Override
    public void onResult(Object result) {
        if (owner.track.hasData())
            owner.chartHolder.chart.setData(owner.track.hourlySteps);
    }
}
