package app.sync;

import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.listeners.ProgressListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The step history: one Track per day. tracks holds the user's own days (user id 1) in date
 * order, dailyTracks the friends' days, and current is today's own track, which live progress
 * (message 4) adds to. Modes are 1 day, 2 week, 3 month and 4 year; a position counts periods from
 * the period that holds the user's first day with steps.
 */
public class CalendarSource implements ProgressListener {

    public final Object lock = new Object();
    public final Object dailyLock = new Object();
    public final Object trackLock = new Object();
    public ArrayList<Track> tracks = new ArrayList<>();
    public ArrayList<Track> dailyTracks = new ArrayList<>();
    /**
     * Fetched days that were not in tracks yet; they join tracks on the next read.
     */
    public ArrayList<Track> pendingTracks = new ArrayList<>();
    public Track current;

    public CalendarSource() {
        refresh();
        // Registered first, so today's track already holds the new steps when the other progress
        // listeners read it.
        MediaHelper.dispatcher.addProgressListener(this, true);
    }

    @Override
    public void onProgress(int steps, float distance) {
        update();
        synchronized (lock) {
            current.steps += steps;
            current.distance += distance;
        }
    }

    /**
     * Own tracks are merged into tracks by day, keeping their row ids; friends' tracks replace
     * dailyTracks.
     */
    public void loadTracks(ArrayList<Track> loaded) {
        ArrayList<Track> own = new ArrayList<>();
        ArrayList<Track> friends = new ArrayList<>();
        for (Track track : loaded) {
            if (track.userId == 1L) {
                own.add(track);
            } else {
                friends.add(track);
            }
        }
        synchronized (lock) {
            merge(own, true);
        }
        synchronized (dailyLock) {
            dailyTracks.clear();
            dailyTracks.addAll(friends);
        }
        refresh();
    }

    /**
     * With processTable a friend's day that is already held is updated in place; otherwise every
     * track is added as it is.
     */
    public void mergeFriendTracks(ArrayList<Track> friendTracks, boolean processTable) {
        synchronized (dailyLock) {
            for (Track track : friendTracks) {
                Track existing = null;
                if (processTable) {
                    for (Track held : dailyTracks) {
                        if (held.userId == track.userId && held.date.isSameDate(track.date)) {
                            existing = held;
                            break;
                        }
                    }
                }
                if (existing == null) {
                    dailyTracks.add(track);
                } else {
                    existing.steps = track.steps;
                    existing.distance = track.distance;
                }
            }
        }
    }

    /**
     * Moves pending tracks into tracks, makes sure today's track exists and sorts tracks by date.
     */
    public void refresh() {
        update();
        synchronized (lock) {
            Collections.sort(tracks);
        }
    }

    public boolean hasDayChanged() {
        Track track = current;
        return track == null || !track.date.isSameDate(new CalendarDate());
    }

    /**
     * The pending list and tracks are never locked together, so this may run while the caller
     * holds lock.
     */
    private void update() {
        ArrayList<Track> fetched = null;
        synchronized (trackLock) {
            if (!pendingTracks.isEmpty()) {
                fetched = new ArrayList<>(pendingTracks);
                pendingTracks.clear();
            }
        }
        synchronized (lock) {
            boolean changed = false;
            if (fetched != null) {
                changed = merge(fetched, false);
            }
            CalendarDate today = new CalendarDate();
            if (current == null || !current.date.isSameDate(today) || tracks.lastIndexOf(current) < 0) {
                Track track = findTrack(today);
                if (track == null) {
                    track = new Track(1L, AppUtils.getStartOfDayMillis(System.currentTimeMillis()), 0, 0.0F);
                    tracks.add(track);
                    changed = true;
                }
                current = track;
            }
            if (changed) {
                Collections.sort(tracks);
            }
        }
    }

    /**
     * A day already held takes the new steps and distance (and, with keepIds, the row id and synced
     * flag). Returns whether a track was added. The caller holds lock.
     */
    private boolean merge(ArrayList<Track> list, boolean keepIds) {
        boolean added = false;
        for (Track track : list) {
            Track existing = findTrack(track.date);
            if (existing == null) {
                tracks.add(track);
                added = true;
            } else {
                existing.steps = track.steps;
                existing.distance = track.distance;
                if (keepIds) {
                    existing.dayId = track.dayId;
                    existing.synced = track.synced;
                }
            }
        }
        return added;
    }

    /**
     * The user's own track for that day, or null. It does not lock, so it can be called while
     * trackLock is held; the newest days are looked at first.
     */
    public Track findTrack(CalendarDate date) {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            Track track = tracks.get(i);
            if (track.date.isSameDate(date)) {
                return track;
            }
        }
        return null;
    }

    /**
     * The user's own track with that day id (Track.dayId, daily_steps.day_id), which the feed's
     * entries keep, or null.
     */
    public Track findTrack(long dayId) {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (tracks.get(i).dayId == dayId) {
                return tracks.get(i);
            }
        }
        return null;
    }

    /**
     * Pending days join tracks first (AchievementManager and StepsManager walk fetched days).
     */
    public Track findTrack(Calendar day) {
        update();
        synchronized (lock) {
            return findTrack(new CalendarDate(day));
        }
    }

    /**
     * A copy, so the caller can walk it without holding a lock.
     */
    private ArrayList<Track> tracksOf(long userId) {
        ArrayList<Track> list = new ArrayList<>();
        if (userId == 1L) {
            update();
            synchronized (lock) {
                list.addAll(tracks);
            }
        } else {
            synchronized (dailyLock) {
                for (Track track : dailyTracks) {
                    if (track.userId == userId) {
                        list.add(track);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Start of the user's first day with steps, or of today when there is none.
     */
    public long getStartMillis(long userId) {
        long first = 0L;
        for (Track track : tracksOf(userId)) {
            if (track.steps > 0 && (first == 0L || track.unixDate < first)) {
                first = track.unixDate;
            }
        }
        return AppUtils.getStartOfDayMillis(first == 0L ? System.currentTimeMillis() : first);
    }

    /**
     * Number of periods of the mode from the user's first one through the current one.
     */
    public int getCount(int mode, long userId) {
        Calendar start = periodStart(mode, getStartMillis(userId));
        Calendar now = periodStart(mode, System.currentTimeMillis());
        switch (mode) {
            case 1:
                return (int) Math.round((now.getTimeInMillis() - start.getTimeInMillis()) / 8.64E7d) + 1;
            case 2:
                return (int) Math.round((now.getTimeInMillis() - start.getTimeInMillis()) / 6.048E8d) + 1;
            case 3:
                return AppUtils.monthsBetween(start.get(Calendar.YEAR), start.get(Calendar.MONTH), now.get(Calendar.YEAR), now.get(Calendar.MONTH)) + 1;
            case 4:
                return now.get(Calendar.YEAR) - start.get(Calendar.YEAR) + 1;
            default:
                return 1;
        }
    }

    /**
     * First day of the period at position, counted from the user's first period.
     */
    public CalendarDate getDate(int mode, int position, long userId) {
        Calendar calendar = periodStart(mode, getStartMillis(userId));
        addPeriods(calendar, mode, position);
        return new CalendarDate(calendar);
    }

    /**
     * First and last millisecond of the period of the mode that holds date; both ends are inside.
     */
    public long[] getBounds(CalendarDate date, int mode) {
        Calendar calendar = periodStart(mode, date.toCalendar().getTimeInMillis());
        long start = calendar.getTimeInMillis();
        addPeriods(calendar, mode, 1);
        return new long[]{start, calendar.getTimeInMillis() - 1};
    }

    /**
     * Mode 2 takes year and week (of the week start in use), mode 3 year and month (0-based),
     * mode 4 the year. Week and month slots are days, year slots months; values are steps and
     * weights distance. Any other mode gives today as one slot.
     */
    public Stats getStats(int mode, long userId, int year, int month, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDayOfWeek());
        calendar.clear();
        switch (mode) {
            case 2:
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.WEEK_OF_YEAR, week);
                calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek());
                break;
            case 3:
                calendar.set(year, month, 1);
                break;
            case 4:
                calendar.set(year, Calendar.JANUARY, 1);
                break;
            default:
                calendar.setTimeInMillis(AppUtils.getStartOfDayMillis(System.currentTimeMillis()));
        }
        return statsFor(mode, userId, calendar);
    }

    /**
     * Stats of the period at position, counted from the period that holds start.
     */
    public Stats getStats(int mode, long userId, long start, int position) {
        Calendar calendar = periodStart(mode, start);
        addPeriods(calendar, mode, position);
        return statsFor(mode, userId, calendar);
    }

    /**
     * A custom range from start through end: one slot a day up to 31 days, one a month up to 367
     * days, else one a year (modes 5, 6 and 7).
     */
    public Stats getRangeStats(long start, long end, long userId) {
        int rows = AppUtils.mapDayCountToRows(AppUtils.daysBetween(start, end));
        int mode = rows == 5 ? 1 : rows == 6 ? 3 : 4;
        Calendar first = periodStart(mode, start);
        Calendar last = periodStart(mode, end);
        int slots = 1;
        Calendar calendar = (Calendar) first.clone();
        while (calendar.before(last)) {
            addPeriods(calendar, mode, 1);
            slots++;
        }
        Stats stats = new Stats(slots);
        long from = first.getTimeInMillis();
        for (Track track : tracksOf(userId)) {
            if (track.unixDate >= from && track.unixDate <= end) {
                int slot = slotOf(mode, first, track.unixDate);
                stats.addValue(slot, track.steps);
                stats.addWeight(slot, track.distance);
            }
        }
        return stats;
    }

    private Stats statsFor(int mode, long userId, Calendar start) {
        Calendar end = (Calendar) start.clone();
        addPeriods(end, mode, 1);
        int slots;
        switch (mode) {
            case 2:
                slots = 7;
                break;
            case 3:
                slots = start.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 4:
                slots = 12;
                break;
            default:
                slots = 1;
        }
        Stats stats = new Stats(slots);
        long from = start.getTimeInMillis();
        long to = end.getTimeInMillis();
        for (Track track : tracksOf(userId)) {
            if (track.unixDate >= from && track.unixDate < to) {
                int slot = mode == 4 ? slotOf(3, start, track.unixDate) : slotOf(1, start, track.unixDate);
                if (slot < slots) {
                    stats.addValue(slot, track.steps);
                    stats.addWeight(slot, track.distance);
                }
            }
        }
        return stats;
    }

    /**
     * Index of the day (unit 1), month (3) or year (4) of millis counted from start.
     */
    private static int slotOf(int unit, Calendar start, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        switch (unit) {
            case 3:
                return AppUtils.monthsBetween(start.get(Calendar.YEAR), start.get(Calendar.MONTH), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            case 4:
                return calendar.get(Calendar.YEAR) - start.get(Calendar.YEAR);
            default:
                // Rounding absorbs a daylight-saving hour.
                return (int) Math.round((AppUtils.getStartOfDayMillis(millis) - start.getTimeInMillis()) / 8.64E7d);
        }
    }

    /**
     * Today's own steps and distance.
     */
    public int getSteps() {
        update();
        return current.steps;
    }

    public float getDistance() {
        update();
        return current.distance;
    }

    /**
     * All the user's steps and distance.
     */
    public int getSteps(long userId) {
        int steps = 0;
        for (Track track : tracksOf(userId)) {
            steps += track.steps;
        }
        return steps;
    }

    public float getDistance(long userId) {
        float distance = 0.0F;
        for (Track track : tracksOf(userId)) {
            distance += track.distance;
        }
        return distance;
    }

    /**
     * Walking plus running milliseconds of the user's day today, 0 when no segments were read.
     */
    public long getDuration(long userId) {
        CalendarDate today = new CalendarDate();
        for (Track track : tracksOf(userId)) {
            if (track.date.isSameDate(today) && track.activityTime != null) {
                return track.activityTime.walkingMillis + track.activityTime.runningMillis;
            }
        }
        return 0L;
    }

    /**
     * Days of the week holding date whose steps reached the goal in effect at the day's end.
     */
    public int countGoalsBeaten(CalendarDate date) {
        long[] bounds = getBounds(date, 2);
        int days = 0;
        for (Track track : tracksOf(1L)) {
            if (track.isInRange(bounds[0], bounds[1])) {
                long dayEnd = getBounds(track.date, 1)[1];
                if (track.steps >= MediaHelper.timeline.getIntervalAt(dayEnd)) {
                    days++;
                }
            }
        }
        return days;
    }

    private static int firstDayOfWeek() {
        PrefStore session = MediaHelper.session;
        return session != null ? session.startOfWeek : Calendar.getInstance().getFirstDayOfWeek();
    }

    /**
     * Local midnight starting the day, week, month or year of the mode that holds millis.
     */
    private static Calendar periodStart(int mode, long millis) {
        Calendar calendar = AppUtils.getCalendarForDay(millis);
        calendar.setFirstDayOfWeek(firstDayOfWeek());
        switch (mode) {
            case 2:
                while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
                    calendar.add(Calendar.DATE, -1);
                }
                break;
            case 3:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 4:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        return calendar;
    }

    private static void addPeriods(Calendar calendar, int mode, int count) {
        switch (mode) {
            case 2:
                calendar.add(Calendar.WEEK_OF_YEAR, count);
                break;
            case 3:
                calendar.add(Calendar.MONTH, count);
                break;
            case 4:
                calendar.add(Calendar.YEAR, count);
                break;
            default:
                calendar.add(Calendar.DATE, count);
        }
    }
}
