/*
 * Keeps an in-memory list of dated event entries, guarded by lock, and derives new entries from
 * daily step tracks: per-day entries, new overall and per-weekday daily records, new weekly-sum
 * records, one entry per week start, and weekly goal results. Those derive methods only append to
 * the list and to the caller's changed list, and the caller saves them. Other methods change
 * single entries and write them to the events table through AppUtils or DatabaseManager directly.
 * dispatchUpdates regroups the sorted list so each date group keeps one header unless it has
 * nothing else. triggerSync fires only once a refresh has set ready and a trigger has set
 * syncRequested.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.listeners.ContextListener;
import app.listeners.ListenerDispatcher;
import app.listeners.SignalListener;
import app.model.entry.AltitudeEntry;
import app.model.entry.CadenceEntry;
import app.model.entry.CalorieEntry;
import app.model.entry.DistanceEntry;
import app.model.entry.Entry;
import app.model.entry.HeaderEntry;
import app.model.entry.HeartRateEntry;
import app.model.entry.IncomeEntry;
import app.model.entry.SegmentEntry;
import app.model.entry.SpeedEntry;
import app.model.entry.StepEntry;
import app.model.entry.SummaryEntry;
import app.model.entry.TimeEntry;
import app.model.workout.Sample;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class StepsManager implements ContextListener {
    /**
     * Guards steps; the methods here read and change the list inside synchronized blocks on this
     * object.
     */
    public final Object lock = new Object();
    /**
     * Entries of every kind, told apart by their type field: type 0 is treated as a header, 1 as
     * TimeEntry, 3 as StepEntry, 4 as CadenceEntry, 13 as IncomeEntry and 14 as SummaryEntry.
     */
    public final List<Entry> steps;
    /**
     * Set by StepsRefreshTask after a refresh pass; it is one of the conditions triggerSync needs.
     */
    public boolean ready = false;
    /**
     * Set by addSamples when isTrigger is passed and not cleared in this class, so once both flags
     * are set every later triggerSync call can fire again.
     */
    public boolean syncRequested = false;

    /**
     * Walks each day from startTime's day through today, because the end bound is the start of
     * tomorrow. For every day whose track has steps, it adds a type 1 TimeEntry carrying the
     * track's dayId. Example: a startTime of Monday 00:00 with today being Wednesday visits
     * Monday, Tuesday and Wednesday.
     */
    public static void addDailySteps(final StepsManager manager, final long startTime, ArrayList<Entry> changedEntries) {
        ArrayList<Entry> entriesToInsert = new ArrayList<>();
        Entry itemExists;
        TimeEntry latestEvent;

        Calendar traversalDate = Calendar.getInstance();
        traversalDate.setTimeInMillis(startTime);
        Calendar todayDate = AppUtils.getStartOfToday();
        todayDate.add(Calendar.DAY_OF_YEAR, 1);

        while(traversalDate.before(todayDate)) {
            Track track = MediaHelper.calendarSource.findTrack(traversalDate);

            if(track != null && track.steps > 0) {
                // Only the first pass can equal startTime, since later passes are whole days past
                // it. So only that day is checked for an existing entry with the same dayId, and
                // later days are added unchecked.
                if (traversalDate.getTimeInMillis() == startTime) {
                    itemExists = null;

                    synchronized (manager.lock) {
                        for (final Entry event : manager.steps)
                            if ((event.type == 1) && ((TimeEntry) event).value == track.dayId) {
                                itemExists = (TimeEntry) event;
                                break;
                            }
                    }

                    if (itemExists == null) {
                        latestEvent = new TimeEntry(track.date);
                        latestEvent.value = track.dayId;

                        changedEntries.add(latestEvent);
                        entriesToInsert.add(latestEvent);
                    }
                } else {
                    latestEvent = new TimeEntry(track.date);
                    latestEvent.value = track.dayId;

                    changedEntries.add(latestEvent);
                    entriesToInsert.add(latestEvent);
                }
            }

            traversalDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Appended in one locked addAll; saving is left to whoever holds changedEntries.
        if(entriesToInsert.size() > 0) {
            synchronized (manager.lock) {
                manager.steps.addAll(entriesToInsert);
            }
        }
    }

    /**
     * Adds record entries while walking the same days. A DistanceEntry is added when a day beats
     * the highest daily count so far, and a CalorieEntry when a day beats the highest count so far
     * for its weekday. Starting maxima come from tracks between the first launch day and
     * startTime. Example: a history best of 8000 followed by days of 7000, 9000 and 8500 gives one
     * DistanceEntry, for the 9000 day.
     */
    public static void addHourlySteps(final StepsManager manager, final long startTime, ArrayList<Entry> changedEntries) {
        long startTimeHourly = AppUtils.getStartOfDayMillis(MediaHelper.session.firstLaunchDate);
        boolean skipCheck = startTimeHourly == AppUtils.getStartOfToday().getTimeInMillis();
        if(skipCheck)
            return;

        ArrayList<Entry> entriesToInsert = new ArrayList<>();
        CalendarSource source = MediaHelper.calendarSource;
        int rollingMaximumValue = -1;

        // highest daily count recorded before the start time
        if(startTime > startTimeHourly) {
            synchronized (source.lock) {
                // Once a history range exists the baseline starts at 0 instead of -1, so with no
                // earlier tracks the first day with steps already counts as a record.
                rollingMaximumValue = 0;
                for (final Track dayTrack : source.tracks) {
                    long timestamp = dayTrack.unixDate;
                    if (timestamp >= startTimeHourly && timestamp < startTime && dayTrack.steps > rollingMaximumValue)
                        rollingMaximumValue = dayTrack.steps;
                }
            }
        }

        // highest daily count per weekday recorded before the start time
        int[] maxStepCounts = new int[]{-1, -1, -1, -1, -1, -1, -1};
        // Weekdays with no track in the range keep -1, so their first day in the walk only seeds
        // the maximum without adding an entry.
        if(startTime > startTimeHourly) {
            synchronized (source.lock) {
                for (final Track dayTrack : source.tracks) {
                    if (dayTrack.isInRange(startTimeHourly, startTime - 1)) {
                        int weekday = AppUtils.getWeekdayOffset(dayTrack.date);
                        if (dayTrack.steps > maxStepCounts[weekday])
                            maxStepCounts[weekday] = dayTrack.steps;
                    }
                }
            }
        }

        Calendar traversalDate = Calendar.getInstance();
        traversalDate.setTimeInMillis(startTime);
        Calendar todayDate = AppUtils.getStartOfToday();
        todayDate.add(Calendar.DAY_OF_YEAR, 1);

        while(traversalDate.before(todayDate)) {
            Track track = source.findTrack(traversalDate);

            if(track != null && track.steps > 0) {
                // Strictly greater, so a day that only ties the best adds nothing.
                if(track.steps > rollingMaximumValue) {
                    if(rollingMaximumValue != -1) {
                        DistanceEntry item = new DistanceEntry(track.date);
                        item.value = track.dayId;

                        changedEntries.add(item);
                        entriesToInsert.add(item);
                    }

                    rollingMaximumValue = track.steps;
                }

                if(track.steps > maxStepCounts[AppUtils.getWeekdayOffset(track.date)]) {
                    if(maxStepCounts[AppUtils.getWeekdayOffset(track.date)] != -1) {
                        CalorieEntry event = new CalorieEntry(track.date);
                        // value holds the Calendar weekday constant, 1 for Sunday through 7 for
                        // Saturday.
                        event.value = traversalDate.get(Calendar.DAY_OF_WEEK);
                        event.dayId = track.dayId;

                        changedEntries.add(event);
                        entriesToInsert.add(event);
                    }

                    maxStepCounts[AppUtils.getWeekdayOffset(track.date)] = track.steps;
                }
            }

            traversalDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        if(entriesToInsert.size() > 0) {
            synchronized (manager.lock) {
                manager.steps.addAll(entriesToInsert);
            }
        }
    }

    /**
     * Compares this week's stats sum with last week's, using weeks that begin on the session's
     * start day. If this week is ahead, it adds one SummaryEntry for the week. If this week is
     * behind by less than 10% of last week, it adds an IncomeEntry whose value is the shortfall
     * plus one. Example: last week 10000 and this week 9500 give a difference of 500 and a ratio
     * of 0.05, so the value is 501.
     */
    public static void addWeeklyGoals(final StepsManager manager, ArrayList<Entry> changedEntries) {
        ArrayList<Entry> entriesToInsert = new ArrayList<>();
        Entry itemExists;

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        int weekYear = AppUtils.getWeekYear(calendar);
        // Adding -1 week also rolls across a year boundary, so last week's number and week year
        // stay correct in early January.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        int lastWeekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        int lastYear = AppUtils.getWeekYear(calendar);

        Stats stats = MediaHelper.calendarSource.getStats(2, 1L, weekYear, 0, weekNumber);
        Stats previousStats = MediaHelper.calendarSource.getStats(2, 1L, lastYear, 0, lastWeekNumber);

        // Equal sums give 0, which takes the second branch with value 1 when last week is above
        // zero. Two zero weeks give 0/0, which is NaN, fails the test and adds nothing.
        float difference = previousStats.sumValues() - stats.sumValues();
        if(difference < 0) {
            itemExists = null;

            synchronized (manager.lock) {
                for(final Entry event : manager.steps)
                    if(event.type == 14 && event.date.refreshWeekOfYear() == weekNumber && event.date.year == year) {
                        itemExists = (SummaryEntry) event;
                        break;
                    }
            }

            if(itemExists == null) {
                SummaryEntry item = new SummaryEntry(new CalendarDate());
                entriesToInsert.add(item);
                changedEntries.add(item);
            }
        } else if(difference / previousStats.sumValues() < 0.1f) {
            itemExists = null;

            synchronized (manager.lock) {
                for(final Entry event : manager.steps)
                    if(event.type == 13 && event.date.refreshWeekOfYear() == weekNumber && event.date.year == year) {
                        itemExists = (IncomeEntry) event;
                        break;
                    }
            }

            if(itemExists == null) {
                IncomeEntry item = new IncomeEntry(new CalendarDate());
                // The cast truncates, so a shortfall of 499.6 becomes 499 + 1 = 500.
                item.value = (int)difference + 1;
                entriesToInsert.add(item);
                changedEntries.add(item);
            }
        }

        if(entriesToInsert.size() > 0) {
            synchronized (manager.lock) {
                manager.steps.addAll(entriesToInsert);
            }
        }
    }

    /**
     * Fires only when readyState.stateF is 2 and both flags are set. It marks readyState pending,
     * then sends message 3 through the dispatcher only if tick listeners are registered.
     */
    public final void triggerSync() {
        if(MediaHelper.readyState.stateF == 2 && ready && syncRequested) {
            MediaHelper.readyState.pending = true;

            ListenerDispatcher listeners = MediaHelper.dispatcher;
            ArrayList<WeakReference<SignalListener>> tickListeners = listeners.tickListeners;
            if(tickListeners != null && tickListeners.size() > 0)
                listeners.sendMessage(3, null);
        }
    }

    /**
     * Swaps the type 3 StepEntry whose value equals newDistance for a new AltitudeEntry with the
     * same value dated now, both in the list and in storage. It then rebuilds the headers on the
     * executor. Nothing changes when no entry matches.
     */
    public void replaceEvent(final long newDistance) {
        StepEntry itemExists = null;
        synchronized (lock) {
            for (final Entry event : steps)
                if (event.type == 3 && ((StepEntry) event).value == newDistance) {
                    itemExists = (StepEntry) event;
                    break;
                }
        }

        if(itemExists != null) {
            synchronized (lock) {
                steps.remove(itemExists);
            }

            AppUtils.deleteEvent(itemExists.id);

            AltitudeEntry event = new AltitudeEntry(new CalendarDate());
            event.value = newDistance;
            AppUtils.saveEvent(event);

            synchronized (lock) {
                steps.add(event);
            }

            dispatchUpdates(true);
        }
    }

    /**
     * Each sample becomes a SpeedEntry dated from sample.duration, with value sample.count. The
     * batch is appended and saved, and headers are rebuilt before returning. The isTrigger part
     * runs even when values is empty, so an empty call can still request a sync.
     */
    public void addSamples(ArrayList<Sample> values, boolean isTrigger) {
        ArrayList<Entry> entriesToInsert;

        if(values.size() > 0) {
            entriesToInsert = new ArrayList<>();

            for(final Sample sample : values) {
                SpeedEntry item = new SpeedEntry(new CalendarDate(sample.duration));
                item.value = sample.count;

                entriesToInsert.add(item);
            }

            synchronized (lock) {
                steps.addAll(entriesToInsert);
            }

            AppUtils.saveEvents(entriesToInsert);
            dispatchUpdates(false);
        }

        if(isTrigger) {
            syncRequested = true;
            triggerSync();
        }
    }

    /**
     * Keeps one type 3 StepEntry per value. A new value gets an entry dated now, saved through
     * AppUtils. An existing entry is re-dated to now in memory and in the events rows that match
     * type 3 with the value in remote_user_id.
     */
    public void updateEvent(final long newValue) {
        StepEntry itemExists = null;
        synchronized (lock) {
            for(final Entry event : steps)
                if(event.type == 3 && ((StepEntry)event).value == newValue) {
                    itemExists = (StepEntry) event;
                    break;
                }
        }

        if(itemExists == null) {
            itemExists = new StepEntry(new CalendarDate());
            itemExists.value = newValue;
            synchronized (lock) {
                steps.add(itemExists);
            }

            AppUtils.saveEvent(itemExists);
        } else {
            // Re-dating moves the entry's sort position, which is why the list is sorted at the
            // end of this branch.
            itemExists.date = new CalendarDate();

            SQLiteDatabase database = DatabaseManager.getInstance().acquire().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("date", itemExists.date.toString());

            database.update("events", values, "type = ? AND remote_user_id = ?", new String[]{ String.valueOf(3), String.valueOf(itemExists.value) });

            DatabaseManager.getInstance().release();

            synchronized (lock) {
                Collections.sort(steps);
            }
        }
    }

    /**
     * Stores today's target in the type 4 CadenceEntry dated today. The entry is created if
     * missing; otherwise its value is replaced in memory and in the rows that match type 4 and its
     * date string. So a second call on the same day updates the entry rather than adding one.
     * Headers are then rebuilt on the executor.
     */
    public void saveTarget(final int target) {
        CalendarDate currentDate = new CalendarDate();
        CadenceEntry itemExists = (CadenceEntry) findItem(4, currentDate);

        if(itemExists == null) {
            itemExists = new CadenceEntry(currentDate);
            itemExists.value = target;
            synchronized (lock) {
                steps.add(itemExists);
            }

            AppUtils.saveEvent(itemExists);
        } else {
            itemExists.value = target;

            SQLiteDatabase database = DatabaseManager.getInstance().acquire().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("value", Integer.valueOf(itemExists.value));

            database.update("events", values, "type = ? AND date = ?", new String[]{ String.valueOf(4), itemExists.date.toString() });

            DatabaseManager.getInstance().release();
        }

        dispatchUpdates(true);
    }

    /**
     * Removes the first type 3 entry whose value equals newValue and deletes its row by id.
     * timestamp holds that id, and -1 means no entry matched.
     */
    public void removeEvent(final long newValue) {
        long timestamp = -1;
        synchronized (lock) {
            for (final Entry event : steps) {
                if (event.type == 3 && ((StepEntry) event).value == newValue) {
                    timestamp = event.id;
                    // Breaking right after the removal ends the for-each before its iterator
                    // advances again, which an ArrayList iterator rejects once the list has
                    // changed.
                    steps.remove(event);
                    break;
                }
            }
        }

        if (timestamp != -1)
            AppUtils.deleteEvent(timestamp);
    }

    /**
     * Adds a HeartRateEntry whenever a finished week's stats sum beats the best week so far. The
     * baseline is the best week sum of the tracks from the first launch day up to startTime. It
     * stays -1 when startTime is that day, in which case the first week only seeds it. Each week
     * is judged at the start of the following week, and the entry is dated at that start.
     */
    public void addMonthlyEntries(final long startTime, ArrayList<Entry> changedEntries) {
        long startTimeHourly = AppUtils.getStartOfDayMillis(MediaHelper.session.firstLaunchDate);
        boolean skipCheck = startTimeHourly == AppUtils.getStartOfToday().getTimeInMillis();
        if(skipCheck)
            return;

        ArrayList<Entry> entriesToInsert = new ArrayList<>();
        CalendarSource source = MediaHelper.calendarSource;
        int rollingMaximumWeeks = -1;

        // highest weekly sum recorded before the start time
        if(startTime > startTimeHourly) {
            Calendar dayDate = Calendar.getInstance();
            int weekSum;
            int bestWeekSum;
            synchronized (source.lock) {
                // The week sums rely on tracks following one another day by day, so the shared
                // track list is sorted in place under its own lock first.
                Collections.sort(source.tracks);
                weekSum = 0;
                bestWeekSum = 0;
                for (final Track dayTrack : source.tracks) {
                    if (dayTrack.isInRange(startTimeHourly, startTime - 1)) {
                        dayDate.setTimeInMillis(dayTrack.unixDate);
                        // A week-start day closes the running sum and opens a new one, so a week
                        // whose start day has no track is summed into the week before it. Example,
                        // with weeks starting Monday: Mon 1000, Tue 2000, Mon 500, Wed 4000 gives
                        // sums of 3000 and then 4500.
                        if (dayDate.get(Calendar.DAY_OF_WEEK) == MediaHelper.session.startOfWeek) {
                            if (weekSum > bestWeekSum)
                                bestWeekSum = weekSum;
                            weekSum = dayTrack.steps;
                            continue;
                        }
                        weekSum += dayTrack.steps;
                    }
                }
            }

            // The last week is still open after the loop, so it is compared here; in the example
            // above the baseline becomes 4500.
            if (weekSum <= bestWeekSum)
                weekSum = bestWeekSum;
            rollingMaximumWeeks = weekSum;
        }

        Calendar traversalDate = Calendar.getInstance();
        traversalDate.setTimeInMillis(startTime);
        traversalDate.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
        traversalDate.add(Calendar.WEEK_OF_YEAR, 1);
        // Together with the added week, this lands on the first week start after startTime's week;
        // the loop goes on through a week start that falls today.
        traversalDate.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);
        Calendar todayDate = AppUtils.getStartOfToday();
        todayDate.add(Calendar.DAY_OF_YEAR, 1);
        while(traversalDate.before(todayDate)) {
            Calendar nextWeek = Calendar.getInstance();
            nextWeek.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
            nextWeek.setTimeInMillis(traversalDate.getTimeInMillis());
            // The week before traversalDate, which has ended by that week start.
            nextWeek.add(Calendar.WEEK_OF_YEAR, -1);

            Stats stats = source.getStats(2, 1L, AppUtils.getWeekYear(nextWeek), 0, nextWeek.get(Calendar.WEEK_OF_YEAR));
            if(stats.sumValues() > rollingMaximumWeeks) {
                if(rollingMaximumWeeks != -1) {
                    HeartRateEntry item = new HeartRateEntry(new CalendarDate(traversalDate));
                    item.value = stats.sumValues();

                    changedEntries.add(item);
                    entriesToInsert.add(item);
                }

                rollingMaximumWeeks = (int)stats.sumValues();
            }

            traversalDate.add(Calendar.WEEK_OF_YEAR, 1);
        }

        if(entriesToInsert.size() > 0) {
            synchronized (lock) {
                steps.addAll(entriesToInsert);
            }
        }
    }

    /**
     * Adds one SegmentEntry for every week start after startTime's week up to today, with no check
     * for entries already present. Example: a startTime on a Wednesday, weeks starting Monday and
     * today the following Tuesday give one entry, dated that Monday.
     */
    public void addWeekEntries(final long startTime, ArrayList<Entry> changedEntries) {
        Calendar traversalDate = Calendar.getInstance();
        traversalDate.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
        traversalDate.setTimeInMillis(startTime);
        traversalDate.add(Calendar.WEEK_OF_YEAR, 1);
        traversalDate.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);

        Calendar todayDate = AppUtils.getStartOfToday();
        todayDate.add(Calendar.DAY_OF_YEAR, 1);

        ArrayList<Entry> entriesToInsert = new ArrayList<>();

        while(traversalDate.before(todayDate)) {
            SegmentEntry event = new SegmentEntry(new CalendarDate(traversalDate));
            changedEntries.add(event);
            entriesToInsert.add(event);
            traversalDate.add(Calendar.WEEK_OF_YEAR, 1);
        }

        if(entriesToInsert.size() > 0) {
            synchronized (lock) {
                steps.addAll(entriesToInsert);
            }
        }
    }

    public Entry findItem(final int entryType, final CalendarDate targetDate) {
        synchronized (lock) {
            for(final Entry event : steps)
                if(event.type == entryType && event.date.isSameDate(targetDate))
                    return event;
        }

        return null;
    }

    /**
     * Sorts steps and scans it in date groups to plan changes. A group with no header gets one
     * added, extra headers in a group are removed, and the header of a group with no other entries
     * is removed. The task applies these to the list and to the events table, then sorts again.
     * Example: a group holding two headers and a step loses the second header, and a group holding
     * only a header loses it.
     */
    public void dispatchUpdates(final boolean isAsync) {
        System.currentTimeMillis();

        if(steps.size() > 0) {
            final ArrayList<Entry> headers = new ArrayList<>();
            final ArrayList<Entry> removed = new ArrayList<>();

            CalendarDate datePrevious;

            synchronized (lock) {
                Collections.sort(steps);
                datePrevious = steps.get(0).date;
                boolean hasHeader = false;
                boolean hasEntries = false;
                int headerIndex = 0;

                for(int i =0; i < steps.size(); i++) {
                    Entry event = steps.get(i);

                    // A new group starts when an entry's date compares below the current group's
                    // date; before moving on, the finished group gets its missing header or loses
                    // its lone header.
                    if (event.date.compareTo(datePrevious) < 0) {
                        if(!hasHeader) {
                            CalendarDate firstDate = new CalendarDate();
                            firstDate.copyFrom(datePrevious);
                            headers.add(new HeaderEntry(firstDate));
                        }

                        if(!hasEntries)
                            removed.add(steps.get(headerIndex));

                        datePrevious = event.date;
                        hasHeader = false;
                        hasEntries = false;
                    }

                    // each day keeps a single header; extra headers are removed,
                    // and a header is dropped when its day has no other entries
                    if (event.type == 0) {
                        if(hasHeader)
                            removed.add(event);
                        else {
                            hasHeader = true;
                            headerIndex = i;
                        }
                    } else
                        hasEntries = true;
                }

                // The last group has no following entry to close it, so it is settled here.
                if(!hasHeader) {
                    CalendarDate firstDate = new CalendarDate();
                    firstDate.copyFrom(datePrevious);
                    headers.add(new HeaderEntry(firstDate));
                }

                if(!hasEntries)
                    removed.add(steps.get(headerIndex));
            }

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if(removed.size() > 0) {
                        synchronized (lock) {
                            steps.removeAll(removed);
                        }

                        ArrayList<Long> list = new ArrayList<>();
                        for (final Entry event : removed)
                            list.add(event.id);

                        AppUtils.deleteEventsByIds(list);
                    }

                    if(headers.size() > 0) {
                        synchronized (lock) {
                            steps.addAll(headers);
                        }

                        AppUtils.saveEvents(headers);
                    }

                    synchronized (lock) {
                        Collections.sort(steps);
                    }
                }
            };

            // With isAsync the task runs on the sync handler's executor, so the changes land after
            // this method returns; otherwise they are applied before it returns.
            if(isAsync)
                ((MediaHelper)null).syncHandler.executor.submit(task);
            else
                task.run();
        }
    }

    @Override
    public void onContext(Context context) {
        // Every context callback queues a new refresh pass on the sync handler's executor.
        StepsRefreshTask task = new StepsRefreshTask(this, context);
        MediaHelper.syncHandler.executor.submit(task);
    }

    /**
     * Registering in the constructor means each new manager receives context callbacks and so
     * starts refresh passes.
     */
    public StepsManager() {
        steps = new ArrayList<>();
        MediaHelper.dispatcher.addContextListener(this);
    }
}
