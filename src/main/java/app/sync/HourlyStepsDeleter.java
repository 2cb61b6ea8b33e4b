/*
 * Handles a result holding a list of day tracks. It upserts their daily step totals, deletes the
 * hourly_steps rows whose unix_date matches any of the tracks, and then asks the StepSyncHandler
 * to send one request per track. An empty list does nothing.
 */
package app.sync;

import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Track;
import app.imaging.ImageMath;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

import java.util.ArrayList;

public class HourlyStepsDeleter implements ResultCallback {
    public final StepSyncHandler callback;

    @Override
    public void onResult(Object resultObject) {
        ArrayList<Track> tracks = (ArrayList<Track>)resultObject;

        if(tracks.size() > 0) {
            AppUtils.upsertDailySteps(tracks);

            ArrayList<Long> timestamps = new ArrayList<>();
            for (final Track track : tracks)
                timestamps.add(track.unixDate);

            SQLiteDatabase database = DatabaseManager.getInstance().acquire().getWritableDatabase();

            // Each clause is appended after IN, so one delete runs per clause while the shared
            // database is held between acquire and release.
            String[] clauses = ImageMath.buildIdClauses(timestamps);
            for (int i = 0; i < clauses.length; i++)
                database.delete("hourly_steps", "unix_date IN " + clauses[i], null);

            DatabaseManager.getInstance().release();

            for (final Track track: tracks)
                callback.sendRequest(null, track);
        }
    }

    public HourlyStepsDeleter(final StepSyncHandler callback) {
        this.callback = callback;
    }
}
