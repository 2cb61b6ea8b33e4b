/*
 * Loads stored daily step rows into calendarSource and marks readyState step A done. It then
 * queues a fetch whose callback merges the fetched tracks into memory and the database and marks
 * step B done. Which rows are read depends on a check: with the session flag on and the stored
 * timezone matching, all rows are read, otherwise rows for user_id 1 are left out. The same check
 * decides whether the callback rewrites unix dates through the handler. Together with
 * lastSyncDate, it also picks the start time of the fetch.
 */
package app.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.sync.StepSyncHandler.Request;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

import java.util.ArrayList;

public class LoadStepsTask implements Runnable {
   public final StepSyncHandler handler;

   public LoadStepsTask(StepSyncHandler handler) {
      this.handler = handler;
   }

   @Override
   public void run() {
      boolean wasUnixDated = false;
      float storedTimezone = MediaHelper.session.debugTime;
      // wasUnixDated is true only when the stored session value is not 1337.0f and exactly equals
      // the current timezone offset in hours.
      if ((storedTimezone != 1337.0f) && (storedTimezone == AppUtils.getTimezoneOffsetHours())) {
         wasUnixDated = true;
      }

      if (MediaHelper.session.flagEnabled && wasUnixDated) {
         SQLiteDatabase database = DatabaseManager.getInstance().acquire().getWritableDatabase();
         // Rows are sorted by unix_date, so tracks reach loadTracks oldest first. With no rows,
         // loadTracks is not called, but step A is still marked done.
         Cursor cursor = database.query("daily_steps", null, null, null, null, null, "unix_date");
         if (cursor.moveToFirst()) {
            ArrayList<Track> tracks = new ArrayList<>();
            int dayIdIdx = cursor.getColumnIndex("day_id");
            int userIdIdx = cursor.getColumnIndex("user_id");
            int unixDateIdx = cursor.getColumnIndex("unix_date");
            cursor.getColumnIndex("date");
            int stepsIdx = cursor.getColumnIndex("steps");
            int distanceIdx = cursor.getColumnIndex("distance");
            int syncedIdx = cursor.getColumnIndex("synced");

            int dayId;
            int userId;
            long unixDate;
            int steps;
            float distance;
            boolean synced;
            do {
               dayId = cursor.getInt(dayIdIdx);
               userId = cursor.getInt(userIdIdx);
               unixDate = cursor.getLong(unixDateIdx);
               steps = cursor.getInt(stepsIdx);
               distance = cursor.getFloat(distanceIdx);
               // synced is stored as an integer, and only 1 counts as true.
               synced = cursor.getInt(syncedIdx) == 1;
               Track entry = new Track(userId, unixDate, steps, distance);
               entry.dayId = dayId;
               entry.synced = synced;
               tracks.add(entry);
            } while (cursor.moveToNext());
            MediaHelper.calendarSource.loadTracks(tracks);
         }

         cursor.close();
         MediaHelper.readyState.setStateA((byte)2);
         DatabaseManager.getInstance().release();
      } else {
         SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
         // This path leaves out user 1's rows. The callback below also deletes user 1's daily rows
         // from the database when the session flag is off.
         Cursor cursor = db.query("daily_steps", null, "user_id != 1", null, null, null, "unix_date");
         if (cursor.moveToFirst()) {
            ArrayList<Track> tracks = new ArrayList<>();
            int dayIdIdx = cursor.getColumnIndex("day_id");
            int userIdIdx = cursor.getColumnIndex("user_id");
            int unixDateIdx = cursor.getColumnIndex("unix_date");
            int dateIdx = cursor.getColumnIndex("date");
            int stepsIdx = cursor.getColumnIndex("steps");
            int distanceIdx = cursor.getColumnIndex("distance");
            int syncedIdx = cursor.getColumnIndex("synced");

            do {
               int dayId = cursor.getInt(dayIdIdx);
               int userId = cursor.getInt(userIdIdx);
               long unixDate = cursor.getLong(unixDateIdx);
               int steps = cursor.getInt(stepsIdx);
               float distance = cursor.getFloat(distanceIdx);
               boolean synced = cursor.getInt(syncedIdx) == 1;
               cursor.getString(dateIdx);
               Track entry = new Track(userId, unixDate, steps, distance);
               entry.dayId = dayId;
               entry.synced = synced;
               tracks.add(entry);
            } while (cursor.moveToNext());
            MediaHelper.calendarSource.loadTracks(tracks);
         }

         cursor.close();
         DatabaseManager.getInstance().release();
         MediaHelper.readyState.setStateA((byte)2);
      }

      // Example: with the flag on, the check passed and lastSyncDate 5000, the fetch starts at
      // 5000. If lastSyncDate is -1 or either condition fails, it starts at the app start time.
      long pendingTime = MediaHelper.session.flagEnabled && wasUnixDated && MediaHelper.session.lastSyncDate != -1L ? MediaHelper.session.lastSyncDate : AppUtils.getAppStartTime();
      // request with callback
      final boolean debugMode = wasUnixDated;
      Request request = new Request(new ResultCallback() {
         @Override
         public void onResult(Object result) {
            ArrayList<Track> fetchedTracks = (ArrayList)result;
            if (!debugMode) {
               // When the timezone check failed, stored dates are recomputed and written back
               // before the merge. That step also deletes user 1's daily steps and all hourly
               // steps.
               handler.updateUnixDates();
            }

            if (!MediaHelper.session.flagEnabled) {
               AppUtils.deleteDailySteps(1L);
               AppUtils.deleteAllHourlySteps();
            }

            // Under trackLock, each fetched track either updates the steps and distance of the
            // track with the same date or is queued in pendingTracks. Other fields of a matched
            // track are kept.
            synchronized (MediaHelper.calendarSource.trackLock) {
               for (Track entry : fetchedTracks) {
                  Track existing = MediaHelper.calendarSource.findTrack(entry.date);
                  if (existing == null) {
                     MediaHelper.calendarSource.pendingTracks.add(entry);
                  } else {
                     existing.steps = entry.steps;
                     existing.distance = entry.distance;
                  }
               }
            }

            // Every fetched track, matched or new, is upserted to the database after the in-memory
            // merge.
            AppUtils.upsertDailySteps(fetchedTracks);
            MediaHelper.readyState.setStateB((byte)2);
         }
      });

      request.timestamp = pendingTime;
      MediaHelper.listenerHolder.queueFetch(request);
   }
}
