/*
 * Loads step goals from the goals table into MediaHelper.timeline.events as Deadline objects,
 * between setting readyState.stateD to 1 and to 2. When the list is still empty, it adds and
 * stores a default goal. It then sorts the events by Deadline's own ordering and takes the
 * interval in effect now as defaultInterval.
 */
package app.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Deadline;
import app.imaging.util.MediaHelper;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

import java.util.Collections;

public class GoalsLoadTask implements Runnable {

	@Override
	public void run() {
		MediaHelper.readyState.stateD = 1;

		SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
		Cursor cursor = db.query("goals", null, null, null, null, null, "goal_id ASC");

		int idIndex = cursor.getColumnIndex("goal_id");
		int stepsIndex = cursor.getColumnIndex("steps");
		int dateIndex = cursor.getColumnIndex("date");
		int syncedIndex = cursor.getColumnIndex("synced");
		if (cursor.moveToFirst()) {
			do {
				cursor.getInt(idIndex);
				int steps = cursor.getInt(stepsIndex);
				long timestamp = cursor.getLong(dateIndex);
				// Any "synced" value of 1 or more marks the goal synced.
				boolean synced = cursor.getInt(syncedIndex) >= 1;

				Deadline goal = new Deadline(steps, timestamp);
				goal.id = cursor.getLong(idIndex);
				goal.synced = synced;
				MediaHelper.timeline.events.add(goal);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// The check is on the shared list, so goals already in it count as well.
		if (MediaHelper.timeline.events.size() == 0) {
			// nothing stored yet: start with a goal of 10000 steps
			Deadline goal = new Deadline(10000, System.currentTimeMillis());
			MediaHelper.timeline.events.add(goal);
			AppUtils.upsertGoal(goal);
		}

        Collections.sort(MediaHelper.timeline.events);
		// Computed after the sort and after the default goal is added, so the list holds at least
		// one goal here.
		MediaHelper.timeline.defaultInterval = MediaHelper.timeline.getIntervalAt(System.currentTimeMillis());

		MediaHelper.readyState.stateD = 2;
		MediaHelper.readyState.flush();
		DatabaseManager.getInstance().release();
	}

	public GoalsLoadTask(StepSyncHandler syncHandler) {
        
	}
}
