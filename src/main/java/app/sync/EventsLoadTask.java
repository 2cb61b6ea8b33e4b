/*
 * Loads every stored event row, in _id order, into the shared step event list as typed Entry
 * objects. run marks readyState.stateF as 1 and maps each row's type code to an Entry subclass.
 * For each row it copies seen, id and that type's value column, collects the batch locally and
 * adds it under steps.lock. It then sets stateF to 2, flushes, triggers a step sync and releases
 * the database, whether or not any rows were found.
 */
package app.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.model.entry.AltitudeEntry;
import app.model.entry.CadenceEntry;
import app.model.entry.CalorieEntry;
import app.model.entry.DistanceEntry;
import app.model.entry.Entry;
import app.model.entry.HeaderEntry;
import app.model.entry.HeartRateEntry;
import app.model.entry.IncomeEntry;
import app.model.entry.LabelEntry;
import app.model.entry.PaceEntry;
import app.model.entry.SegmentEntry;
import app.model.entry.SpeedEntry;
import app.model.entry.StepEntry;
import app.model.entry.SummaryEntry;
import app.model.entry.TimeEntry;
import app.treadmill.db.DatabaseManager;

import java.util.ArrayList;

public class EventsLoadTask implements Runnable {

	@Override
	public void run() {
		// stateF goes to 1 before any database work and to 2 only after the events are in place,
		// so the ready state shows loading in between.
		MediaHelper.readyState.stateF = 1;

		CalendarDate calendarDate;
		// The acquire here is paired with the release at the end of run.
		SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
		Cursor cursor = db.query("events", null, null, null, null, null, "_id ASC");

		// Column indexes are looked up once; a column missing from the table gives -1 here.
		int idIndex = cursor.getColumnIndex("_id");
		int typeIndex = cursor.getColumnIndex("type");
		int dateIndex = cursor.getColumnIndex("date");
		int seenIndex = cursor.getColumnIndex("seen");
		int dayIdIndex = cursor.getColumnIndex("day_id");
		int refDateIndex = cursor.getColumnIndex("ref_date");
		int remoteUserIdIndex = cursor.getColumnIndex("remote_user_id");
		int achievementIdIndex = cursor.getColumnIndex("achievement_id");
		int valueIndex = cursor.getColumnIndex("value");
		int textIndex = cursor.getColumnIndex("text");

		if (cursor.moveToFirst()) {
			Entry entry;
			int entryType;
			// Entries are gathered in a local list first, so the shared list is touched once,
			// under its lock, instead of once per row.
			ArrayList<Entry> eventList = new ArrayList<Entry>();
			do {
				entryType = cursor.getInt(typeIndex);
				// Column feeding value per type: 3, 10 and 17 use remote_user_id; 1 and 11 use
				// day_id; 4, 7, 12 and 13 use value; 8 uses achievement_id; 15 uses ref_date and
				// also puts day_id into dayId. Types 0, 2 and 14 set no value.
				switch (entryType) {
					case 0:
						// The date column is read as a string and parsed by CalendarDate; each
						// case repeats this for its own entry.
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						entry = new HeaderEntry(calendarDate);
						// In every case seen is true only when "seen" equals 1 exactly.
						entry.seen = cursor.getInt(seenIndex) == 1;
						entry.id = cursor.getLong(idIndex);
						break;
					case 3:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						StepEntry stepEntry = new StepEntry(calendarDate);
						stepEntry.seen = cursor.getInt(seenIndex) == 1;
						stepEntry.id = cursor.getLong(idIndex);
						// Types 3, 10, 17 and 1 read their value with getLong; the other valued
						// types (11, 15, 4, 8, 7, 12 and 13) read it with getInt.
						stepEntry.value = cursor.getLong(remoteUserIdIndex);
						entry = stepEntry;
						break;
					case 17:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						LabelEntry notificationEntry = new LabelEntry(calendarDate);
						notificationEntry.seen = cursor.getInt(seenIndex) == 1;
						notificationEntry.value = cursor.getLong(remoteUserIdIndex);
						// Only type 17 also takes a label, from the text column.
						notificationEntry.label = cursor.getString(textIndex);
						notificationEntry.id = cursor.getLong(idIndex);
						entry = notificationEntry;
						break;
					case 2:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						entry = new SegmentEntry(calendarDate);
						entry.seen = cursor.getInt(seenIndex) == 1;
						entry.id = cursor.getLong(idIndex);
						break;
					case 14:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						entry = new SummaryEntry(calendarDate);
						entry.seen = cursor.getInt(seenIndex) == 1;
						entry.id = cursor.getLong(idIndex);
						break;
					case 1:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						TimeEntry timeEntry = new TimeEntry(calendarDate);
						timeEntry.seen = cursor.getInt(seenIndex) == 1;
						timeEntry.id = cursor.getLong(idIndex);
						timeEntry.value = cursor.getLong(dayIdIndex);
						entry = timeEntry;
						break;
					case 11:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						DistanceEntry miles = new DistanceEntry(calendarDate);
						miles.seen = cursor.getInt(seenIndex) == 1;
						miles.id = cursor.getLong(idIndex);
						miles.value = cursor.getInt(dayIdIndex);
						entry = miles;
						break;
					case 15:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						CalorieEntry calorieEntry = new CalorieEntry(calendarDate);
						calorieEntry.seen = cursor.getInt(seenIndex) == 1;
						calorieEntry.id = cursor.getLong(idIndex);
						calorieEntry.value = cursor.getInt(refDateIndex);
						calorieEntry.dayId = cursor.getInt(dayIdIndex);
						entry = calorieEntry;
						break;
					case 4:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						PaceEntry paceEntry = new PaceEntry(calendarDate);
						paceEntry.seen = cursor.getInt(seenIndex) == 1;
						paceEntry.id = cursor.getLong(idIndex);
						paceEntry.value = cursor.getInt(valueIndex);
						entry = paceEntry;
						break;
					case 8:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						SpeedEntry speedEntry = new SpeedEntry(calendarDate);
						speedEntry.seen = cursor.getInt(seenIndex) == 1;
						speedEntry.id = cursor.getLong(idIndex);
						speedEntry.value = cursor.getInt(achievementIdIndex);
						entry = speedEntry;
						break;
					case 10:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						AltitudeEntry altitudeEntry = new AltitudeEntry(calendarDate);
						altitudeEntry.seen = cursor.getInt(seenIndex) == 1;
						altitudeEntry.value = cursor.getLong(remoteUserIdIndex);
						altitudeEntry.id = cursor.getLong(idIndex);
						entry = altitudeEntry;
						break;
					case 7:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						HeartRateEntry heartRateEntry = new HeartRateEntry(calendarDate);
						heartRateEntry.seen = cursor.getInt(seenIndex) == 1;
						heartRateEntry.id = cursor.getLong(idIndex);
						heartRateEntry.value = cursor.getInt(valueIndex);
						entry = heartRateEntry;
						break;
					case 12:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						CadenceEntry cadenceEntry = new CadenceEntry(calendarDate);
						cadenceEntry.seen = cursor.getInt(seenIndex) == 1;
						cadenceEntry.id = cursor.getLong(idIndex);
						cadenceEntry.value = cursor.getInt(valueIndex);
						entry = cadenceEntry;
						break;
					case 13:
						calendarDate = new CalendarDate(cursor.getString(dateIndex));
						IncomeEntry incomeEntry = new IncomeEntry(calendarDate);
						incomeEntry.seen = cursor.getInt(seenIndex) == 1;
						incomeEntry.id = cursor.getLong(idIndex);
						incomeEntry.value = cursor.getInt(valueIndex);
						entry = incomeEntry;
						break;
					// In a do-while, continue jumps to the loop test, so moveToNext still runs; a
					// row of type 5, for instance, is skipped without adding anything.
					default:
						continue;
				}
				// entry is assigned in each non-default case, so whatever reaches here is the
				// entry built for this row.
				eventList.add(entry);
			} while (cursor.moveToNext());

			// Holding steps.lock makes the whole batch appear at once to code that reads under the
			// same lock; with no rows this block is never reached.
			synchronized(MediaHelper.steps.lock){
				MediaHelper.steps.steps.addAll(eventList);
			}
		}
		cursor.close();

		MediaHelper.readyState.stateF = 2;
		MediaHelper.readyState.flush();
		// triggerSync runs after the ready state is flushed, even when the table was empty.
		MediaHelper.steps.triggerSync();
		DatabaseManager.getInstance().release();
	}

	/**
	 * The handler argument is not kept; run needs no constructor state.
	 */
	public EventsLoadTask(StepSyncHandler syncHandler) {
        
	}
}
