/*
 * Reads the distinct achievement ids recorded for user 1 within one calendar period and index, and
 * hands them back through a handler. The constructor fixes the handler, period, index and request.
 * run takes the [start, end) bounds from MediaHelper.calendarSource, queries achievement_records,
 * stores the ids in request.value and posts that request.
 */
package app.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.treadmill.db.DatabaseManager;

public class AchievementIdsLoadTask implements Runnable {
	public final CalendarDate period;
	public final StepSyncHandler callbacks;
	public final StepSyncHandler.Request result;
	public final int index;

	@Override
	public void run(){
		final long[] timeRange;
		timeRange = MediaHelper.calendarSource.getBounds(period, index);

		final long start = timeRange[0];
		final long end = timeRange[1];
        
		final SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
		Cursor cursor = db.query(true, "achievement_records", new String[] { "achievement_id" }, "user_id = 1 AND date >= ? AND date < ?",
				new String[] { start + "", end + "" }, null, null, "achievement_id DESC", null);

		// Stays null when no row matches, so the posted request carries null rather than an empty
		// array.
		int[] ids = null;
		if(cursor.moveToFirst()){
			ids = new int[cursor.getCount()];
			int idIndex = cursor.getColumnIndex("achievement_id");
			do
                ids[cursor.getPosition()] = (cursor.getInt(idIndex));
			while(cursor.moveToNext());
		}

		cursor.close();
		DatabaseManager.getInstance().release();

		result.value = ids;
		callbacks.postRequest(result);
	}

	public AchievementIdsLoadTask(StepSyncHandler syncHandler, final CalendarDate calendarDate,
            final int index, final StepSyncHandler.Request request) {
		callbacks = syncHandler;
		this.period = calendarDate;
		this.index = index;
		this.result = request;
	}
}
