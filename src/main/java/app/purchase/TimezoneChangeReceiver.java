/*
 * Rebuilds step data after a timezone change by queueing a step fetch with the listener holder,
 * with the app start time as the request timestamp. A toast first tells the user a resync is under
 * way. The fetched list then replaces the calendar source's tracks and is written as daily steps.
 * Finally, the session's debug time is set to the current offset in hours.
 */
package app.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.sync.CalendarSource;
import app.sync.ResultCallback;
import app.sync.StepSyncHandler;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * On a timezone change, resyncs step data only once MediaHelper.readyState is all ready. Otherwise it does nothing.
 */
public class TimezoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (MediaHelper.readyState.allStatesReady()) {
            Toast.makeText(context, "Timezone changed. Resyncing steps data...", Toast.LENGTH_SHORT).show();
            StepSyncHandler.Request request = new StepSyncHandler.Request(new ResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object object) {
                    // A raw cast with no element check. Collections.sort below relies on the
                    // elements being mutually comparable.
                    ArrayList tiles = (ArrayList) object;

                    // Unix dates are refreshed before the tracks are replaced and the daily steps
                    // are written.
                    MediaHelper.syncHandler.updateUnixDates();

                    CalendarSource source = MediaHelper.calendarSource;
                    // Clearing, refilling and sorting all happen under the list's lock, so code
                    // synchronizing on tracks never sees it empty or unsorted.
                    synchronized (source.tracks) {
                        source.tracks.clear();
                        source.tracks.addAll(tiles);
                        Collections.sort(source.tracks);
                    }

                    AppUtils.upsertDailySteps(tiles);

                    float tzHours = AppUtils.getTimezoneOffsetHours();
                    MediaHelper.session.setDebugTime(context, tzHours);
                }
            });
            request.timestamp = AppUtils.getAppStartTime();
            MediaHelper.listenerHolder.queueFetch(request);
        }
    }

}
