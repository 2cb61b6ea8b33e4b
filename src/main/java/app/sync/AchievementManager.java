/*
 * Decides which achievement tiles are earned from stored daily step tracks, distance totals and
 * goal history, and records each award as a Sample. checkAchievements runs on the sync executor
 * from onContext. It calls the daily, score and periodic collectors, which flip unlocked flags and
 * fill two lists: every sample to write, and only the newly earned ones to show. It then saves
 * today's start as the last check date and caches the next daily and ranking targets, which
 * onProgress compares against live totals. The unlocked flags and the two cached targets are the
 * shared state, and reload clears both.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Deadline;
import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.listeners.ContextListener;
import app.listeners.ListenerDispatcher;
import app.listeners.ProgressListener;
import app.listeners.RefreshListener;
import app.model.workout.Sample;
import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Awards daily, score and periodic achievements; setting a tile's unlocked to true marks it as
 * earned, and every award is written as a Sample dated on the day it was earned.
 */
public class AchievementManager implements ContextListener, ProgressListener {

    /**
     * Cached cheapest locked daily tile. Null means not yet computed or none left, and
     * getNextDailyAchievement rescans only while it is null. onProgress reads this field directly,
     * so it awards nothing until the cache is filled.
     */
    public Tile nextDailyAchievement;
    public Tile nextRankingAchievement;
    /**
     * A tile's sortKey is its threshold: a day's step count for daily tiles, and getDistance(1L)
     * divided by 1000 for ranking tiles. Periodic tiles use negative ids, which is how
     * findAchievement tells them apart.
     */
    public ArrayList<Tile> dailyAchievements = new ArrayList<>();
    public ArrayList<Tile> rankingAchievements = new ArrayList<>();
    public ArrayList<Tile> periodicAchievements = new ArrayList<>();

    /**
     * Awards one tile by id at once. A missing or already unlocked tile is ignored, so repeated
     * calls award at most once. The sample is stamped with the current time, inserted as a record,
     * added to the steps store and then dispatched to listeners.
     */
    public void unlockAchievement(int i) {
        Tile opportunity = findAchievement(i);
        if (opportunity != null && !opportunity.unlocked) {
            opportunity.unlocked = true;
            Sample resultSample = new Sample(1L, i, System.currentTimeMillis());
            AppUtils.insertAchievementRecord(resultSample);
            ArrayList<Sample> resultList = new ArrayList<>();
            resultList.add(resultSample);
            MediaHelper.steps.addSamples(resultList, false);
            MediaHelper.dispatcher.notifyList(resultSample);
        }
    }

    /**
     * Forgets every earned flag and both cached next targets, after the records were replaced.
     */
    public void reload(Context context) {
        for (Tile tile : dailyAchievements) {
            tile.unlocked = false;
        }
        for (Tile tile : rankingAchievements) {
            tile.unlocked = false;
        }
        for (Tile tile : periodicAchievements) {
            tile.unlocked = false;
        }
        // With both caches null, the next getNext call rescans the lists; until then onProgress
        // skips both checks.
        nextDailyAchievement = null;
        nextRankingAchievement = null;
    }

    public final void checkAchievements(Context context) {
        // result collects every sample to write, including daily tiles found again on later days.
        // newAchievements holds only first-time awards and drives the steps store and the
        // notification.
        ArrayList<Sample> result = new ArrayList<>();
        final ArrayList<Sample> newAchievements = new ArrayList<>();
        try {
            // The collectors must run before the next targets are computed, because they set the
            // unlocked flags those lookups skip.
            collectDailyAchievements(result, newAchievements);
            collectScoreAchievements(result, newAchievements);
            collectPeriodicAchievements(result, newAchievements);

            AppUtils.insertAchievementRecords(result);
            // Storing midnight of today makes the next run's daily collector start at hour 0 and
            // take its re-check path for today.
            MediaHelper.session.setLastAchievementCheckDate(context, AppUtils.getStartOfToday().getTimeInMillis());

            MediaHelper.steps.addSamples(newAchievements, true);
            nextDailyAchievement = getNextDailyAchievement();
            nextRankingAchievement = getNextRankingAchievement();

            // The arguments are ignored. This compares live totals against the targets just cached
            // and awards any already passed today.
            onProgress(0, 0);

            MediaHelper.readyState.ready = true;
            ListenerDispatcher dispatcher = MediaHelper.dispatcher;
            ArrayList<WeakReference<RefreshListener>> refreshListeners = dispatcher.refreshListeners;
            if (refreshListeners != null && refreshListeners.size() > 0) {
                // Message 2 is sent only when at least one refresh listener is registered.
                dispatcher.sendMessage(2, null);
            }

            // The notification waits until an activity is active and is shown only if that
            // activity is a BaseToolbarActivity.
            AppNavigator.getInstance().runWhenActive(new Runnable() {
                @Override
                public void run() {
                    Activity activity = AppNavigator.getInstance().currentActivity;
                    if (activity != null && activity instanceof BaseToolbarActivity) {
                        AppUtils.showAchievementNotification((BaseToolbarActivity) activity, newAchievements);
                    }
                }
            });
        } catch (Exception ex) {
            // Any failure is printed and swallowed. If it happens before the last check date is
            // saved, the next run scans the same days again.
            ex.printStackTrace();
        }
    }

    /**
     * Scans day by day up to today, starting from the last check date, or from the first launch
     * date when that is -1. Each daily tile whose sortKey the day's track reaches is awarded.
     */
    public final void collectDailyAchievements(ArrayList<Sample> result, ArrayList<Sample> newAchievements) {
        PrefStore prefs = MediaHelper.session;
        Calendar c = Calendar.getInstance();
        long installDate = prefs.firstLaunchDate;
        long lastAchievementCheckDate = prefs.lastAchievementCheckDate;
        if (lastAchievementCheckDate == -1) {
            lastAchievementCheckDate = installDate;
        }
        c.setTimeInMillis(lastAchievementCheckDate);
        // A start at hour 0 is a date saved by an earlier check, so that day may already hold
        // records. Only tiles above the highest value recorded for it are awarded: with 5000
        // recorded and 8000 steps, tiles of 6000 and 8000 are added while 5000 is not written
        // again. Any other start time, such as a first launch at 14:30, skips this path.
        if (c.get(Calendar.HOUR_OF_DAY) == 0) {
            Track firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
            if (firstPointOfInterval != null) {
                int currentTotal = firstPointOfInterval.steps;
                long time = c.getTimeInMillis();
                DatabaseManager databaseManager = DatabaseManager.getInstance();
                SQLiteDatabase db = databaseManager.acquire().getWritableDatabase();
                StringBuilder query = new StringBuilder();
                // Joins records with their achievements and asks for the largest value recorded on
                // that exact date for type 2 and user id 1. When no row comes back, the bar stays
                // at 0.
                query.append("achievement_records").append(" JOIN ").append("achievements").append(" ON ")
                        .append("achievement_records").append(".").append("achievement_id")
                        .append(" = ").append("achievements").append(".").append("achievement_id");
                String tables = query.toString();
                query.setLength(0);
                query.append("MAX(").append("achievements").append(".").append("value").append(")");
                String[] columns = new String[1];
                columns[0] = query.toString();

                query.setLength(0);
                query.append("achievement_records").append(".").append("date").append(" = ?")
                        .append(" AND ").append("achievements").append(".").append("type").append(" = ?")
                        .append(" AND ").append("achievement_records").append(".").append("user_id").append(" = ?");
                String selection = query.toString();

                String[] selectionArgs = new String[3];
                selectionArgs[0] = String.valueOf(time);
                selectionArgs[1] = String.valueOf(2);
                selectionArgs[2] = String.valueOf(1);

                Cursor cursor = db.query(tables, columns, selection, selectionArgs,
                        null, null, null);
                int configuredAchievement = 0;
                if (cursor.moveToFirst()) {
                    configuredAchievement = cursor.getInt(0);
                }
                cursor.close();
                // acquire and release are paired around this single query, and the cursor is
                // closed first.
                DatabaseManager.getInstance().release();

                for (Tile tile : dailyAchievements) {
                    if (tile.sortKey > configuredAchievement && currentTotal >= tile.sortKey) {
                        Sample resultSample = new Sample(1L, tile.achievementId, c.getTimeInMillis());
                        if (!tile.unlocked) {
                            newAchievements.add(resultSample);
                        }
                        result.add(resultSample);
                        tile.unlocked = true;
                    }
                }
            }
            c.add(Calendar.DATE, 1);
        }

        // The loop runs only while c is before today's start, and its bound is then moved to
        // tomorrow so today is scanned too. When c has already reached today's start, the loop is
        // skipped.
        Calendar threshold = AppUtils.getStartOfToday();
        if (c.before(threshold)) {
            threshold.add(Calendar.DATE, 1);
            while (c.before(threshold)) {
                Track firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
                if (firstPointOfInterval != null) {
                    int currentTotal = firstPointOfInterval.steps;
                    for (Tile dailyAchievement : dailyAchievements) {
                        // Every reached tile is written, even one already unlocked on an earlier
                        // day; only first unlocks go to newAchievements. With 9000 steps, tiles of
                        // 5000 and 8000 both match.
                        if (currentTotal >= dailyAchievement.sortKey) {
                            Sample resultSample = new Sample(1L, dailyAchievement.achievementId, c.getTimeInMillis());
                            if (!dailyAchievement.unlocked) {
                                newAchievements.add(resultSample);
                            }
                            result.add(resultSample);
                            dailyAchievement.unlocked = true;
                        }
                    }
                }
                c.add(Calendar.DATE, 1);
            }
        }
    }

    /**
     * Awards every still-locked ranking tile whose sortKey is at most the distance total over
     * 1000, dated today's start. For example, 42500 becomes 42.5, so tiles up to 42 are earned.
     */
    public final void collectScoreAchievements(ArrayList<Sample> result, ArrayList<Sample> newAchievements) {
        float totalScore = MediaHelper.calendarSource.getDistance(1L);
        totalScore /= 1000.0f;
        for (Tile next : rankingAchievements) {
            if (totalScore >= next.sortKey && !next.unlocked) {
                Sample resultSample = new Sample(1L, next.achievementId, AppUtils.getStartOfToday().getTimeInMillis());
                result.add(resultSample);
                newAchievements.add(resultSample);
                next.unlocked = true;
            }
        }
    }

    /**
     * Runs five checks, each only while its tile is locked, scanning from the first launch date or
     * the latest goal date up to today. Every id looked up must exist in periodicAchievements: a
     * null tile throws, and checkAchievements drops the whole run.
     */
    public final void collectPeriodicAchievements(ArrayList<Sample> result, ArrayList<Sample> newAchievements) {
        long foundAt;
        Sample resultSample;

        PrefStore prefs = MediaHelper.session;
        // five days whose total beats the previous day's; a day without data resets the count
        Tile achievement = findAchievement(-2);
        if (!achievement.unlocked) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(prefs.firstLaunchDate);

            Calendar threshold = AppUtils.getStartOfToday();
            threshold.add(Calendar.DATE, 1);

            Track firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
            int previousTotal = 0;
            if (firstPointOfInterval != null) {
                previousTotal = firstPointOfInterval.steps;
            }
            c.add(Calendar.DATE, 1);
            int t = 0;
            foundAt = 0;
            while (c.before(threshold)) {
                firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
                int currentTotal = 0;
                if (firstPointOfInterval != null) {
                    currentTotal = firstPointOfInterval.steps;
                    // The count grows on each rise but is not cleared on a fall, so the rises need
                    // not be adjacent. After a first day of 100, totals of 200, 150, 300, 400, 500
                    // and 600 reach five on the 600 day.
                    if (currentTotal > previousTotal) {
                        t++;
                    }
                    if (t >= 5) {
                        foundAt = AppUtils.getCalendarForDay(c.getTimeInMillis()).getTimeInMillis();
                        break;
                    }
                } else {
                    t = 0;
                }

                // After a day without data previousTotal is 0, so the next day with any steps
                // counts as a rise.
                previousTotal = currentTotal;
                c.add(Calendar.DATE, 1);
            }
            if (foundAt != 0) {
                resultSample = new Sample(1L, achievement.achievementId, foundAt);
                achievement.unlocked = true;
                result.add(resultSample);
                newAchievements.add(resultSample);
            }
        }

        // three weeks in a row with a higher weekly score than the week before
        achievement = findAchievement(-3);
        if (!achievement.unlocked) {
            Calendar c = Calendar.getInstance();
            // The first day of the week is set before WEEK_OF_YEAR is read, so week numbers follow
            // the user's chosen start.
            c.setFirstDayOfWeek(prefs.startOfWeek);
            c.setTimeInMillis(prefs.firstLaunchDate);
            Calendar endCalendar = AppUtils.getStartOfToday();
            endCalendar.add(Calendar.DATE, 1);
            int t = 0;
            foundAt = 0;
            int previousWeekScore = 0;
            // getStats is read only while holding calendarSource.lock.
            synchronized (MediaHelper.calendarSource.lock) {
                // This baseline is the first launch week itself, and the loop starts on that same
                // week, so its first comparison can never count. Weekly scores of 10, 12, 15 and
                // 20 reach three rises only on the week scoring 20.
                previousWeekScore = MediaHelper.calendarSource.getStats(2,
                        1L,
                        AppUtils.getWeekYear(c),
                        0,
                        c.get(Calendar.WEEK_OF_YEAR)).sumValues();
            }
            while (c.before(endCalendar)) {
                int currentWeekScore = 0;
                synchronized (MediaHelper.calendarSource.lock) {
                    currentWeekScore = MediaHelper.calendarSource.getStats(2,
                            1L,
                            AppUtils.getWeekYear(c),
                            0,
                            c.get(Calendar.WEEK_OF_YEAR)).sumValues();
                }
                if (currentWeekScore > previousWeekScore) {
                    t++;
                } else {
                    t = 0;
                }
                if (t >= 3) {
                    // The award is dated to the start day of the third rising week.
                    c.set(Calendar.DAY_OF_WEEK, prefs.startOfWeek);
                    foundAt = AppUtils.getCalendarForDay(c.getTimeInMillis()).getTimeInMillis();
                    break;
                }
                previousWeekScore = currentWeekScore;
                c.add(Calendar.WEEK_OF_YEAR, 1);
            }
            if (foundAt != 0) {
                resultSample = new Sample(1L, achievement.achievementId, foundAt);
                achievement.unlocked = true;
                result.add(resultSample);
                newAchievements.add(resultSample);
            }
        }

        // a day beating the latest goal, once that goal was raised over the one before
        achievement = findAchievement(-8);
        if (!achievement.unlocked) {
            if (MediaHelper.timeline.events.size() >= 2) {
                // Events are sorted in place by their natural order before the last two are taken.
                // With fewer than two events, this check is skipped.
                Collections.sort(MediaHelper.timeline.events);
                // get last two events
                Deadline lastEvent = MediaHelper.timeline.events.get(MediaHelper.timeline.events.size() - 1);
                Deadline previouEvent = MediaHelper.timeline.events.get(MediaHelper.timeline.events.size() - 2);

                if (lastEvent.steps > previouEvent.steps) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(lastEvent.date);
                    Calendar endCalendar = AppUtils.getStartOfToday();
                    endCalendar.add(Calendar.DATE, 1);
                    foundAt = 0;
                    // Scans from the latest goal's date up to today for the first day whose steps
                    // strictly exceed that goal's steps.
                    while (c.before(endCalendar)) {
                        Track firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
                        if (firstPointOfInterval != null && firstPointOfInterval.steps > lastEvent.steps) {
                            // The date stored is the track's own unixDate rather than c, and a
                            // timestamp of 0 counts as not found.
                            foundAt = firstPointOfInterval.unixDate;
                            break;
                        }
                        c.add(Calendar.DATE, 1);
                    }
                    if (foundAt != 0) {
                        resultSample = new Sample(1L, achievement.achievementId, foundAt);
                        achievement.unlocked = true;
                        result.add(resultSample);
                        newAchievements.add(resultSample);
                    }
                }
            }
        }

        // seven days in a row reaching the goal, counted from the first day of a week
        achievement = findAchievement(-9);
        if (!achievement.unlocked) {
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(prefs.startOfWeek);
            c.setTimeInMillis(prefs.firstLaunchDate);
            // A first launch that is not on the week start moves c to the start of the next week,
            // so runs always begin on a week's first day.
            if (c.get(Calendar.DAY_OF_WEEK) != prefs.startOfWeek) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
                c.set(Calendar.DAY_OF_WEEK, prefs.startOfWeek);
            }
            Calendar endCalendar = AppUtils.getStartOfToday();
            endCalendar.add(Calendar.DATE, 1);
            int t = 0;
            foundAt = 0;
            // A day that meets its goal moves c on by one day; a missed or empty day restarts at
            // the next week start. Seven hits in a row therefore cover one whole week, from the
            // start day to the day before the next start.
            while (c.before(endCalendar)) {
                Track firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
                if (firstPointOfInterval != null) {
                    int goalForDay = MediaHelper.timeline.getIntervalAt(c.getTimeInMillis());
                    if (firstPointOfInterval.steps >= goalForDay) {
                        t++;
                        c.add(Calendar.DATE, 1);
                    } else {
                        t = 0;
                        c.add(Calendar.WEEK_OF_YEAR, 1);
                        c.set(Calendar.DAY_OF_WEEK, prefs.startOfWeek);
                    }
                } else {
                    t = 0;
                    c.add(Calendar.WEEK_OF_YEAR, 1);
                    c.set(Calendar.DAY_OF_WEEK, prefs.startOfWeek);
                }
                if (t >= 7) {
                    // c has already moved past the seventh hit, so the award carries the next
                    // week's first day.
                    foundAt = c.getTimeInMillis();
                    break;
                }
            }
            if (foundAt != 0) {
                resultSample = new Sample(1L, achievement.achievementId, foundAt);
                achievement.unlocked = true;
                result.add(resultSample);
                newAchievements.add(resultSample);
            }
        }

        // a day reaching at least three times its goal
        achievement = findAchievement(-6);
        if (!achievement.unlocked) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(prefs.firstLaunchDate);
            Calendar endCalendar = AppUtils.getStartOfToday();
            endCalendar.add(Calendar.DATE, 1);
            foundAt = 0;
            while (c.before(endCalendar)) {
                Track firstPointOfInterval = MediaHelper.calendarSource.findTrack(c);
                if (firstPointOfInterval != null) {
                    int goalForDay = MediaHelper.timeline.getIntervalAt(c.getTimeInMillis());
                    // Example: a goal of 8000 and 24000 steps give exactly 3.0. A goal of 0 gives
                    // an infinite ratio for any positive count, which passes.
                    float ratioForDay = firstPointOfInterval.steps / (float) goalForDay;
                    if (ratioForDay >= 3.0f) {
                        foundAt = c.getTimeInMillis();
                        break;
                    }
                }
                c.add(Calendar.DATE, 1);
            }
            if (foundAt != 0) {
                resultSample = new Sample(1L, achievement.achievementId, foundAt);
                achievement.unlocked = true;
                result.add(resultSample);
                newAchievements.add(resultSample);
            }
        }
    }

    /**
     * A non-negative id searches daily tiles before ranking tiles, so an id in both lists returns
     * the daily one. A negative id searches only periodic tiles, and no match gives null.
     */
    public Tile findAchievement(int id) {
        if (id >= 0) {
            for (Tile dailyAchievement : dailyAchievements) {
                if (dailyAchievement.achievementId == id) {
                    return dailyAchievement;
                }
            }
            for (Tile rankingAchievement : rankingAchievements) {
                if (rankingAchievement.achievementId == id) {
                    return rankingAchievement;
                }
            }
        } else {
            for (Tile periodicAchievement : periodicAchievements) {
                if (periodicAchievement.achievementId == id) {
                    return periodicAchievement;
                }
            }
        }
        return null;
    }

    public ArrayList<Tile> getUnlockedDailyAchievements() {
        ArrayList<Tile> result = new ArrayList<>();
        for (Tile dailyAchievement : dailyAchievements) {
            if (dailyAchievement.unlocked) {
                result.add(dailyAchievement);
            }
        }
        // Sorted by Tile's natural order, reversed.
        Collections.sort(result, Collections.reverseOrder());
        return result;
    }

    public ArrayList<Tile> getUnlockedRankingAchievements() {
        ArrayList<Tile> result = new ArrayList<>();
        for (Tile rankingAchievement : rankingAchievements) {
            if (rankingAchievement.unlocked) {
                result.add(rankingAchievement);
            }
        }
        Collections.sort(result, Collections.reverseOrder());
        return result;
    }

    /**
     * Picks the locked tile with the smallest sortKey, keeping the earlier one on ties. When every
     * tile is unlocked it returns null and rescans on each call.
     */
    public Tile getNextDailyAchievement() {
        if (nextDailyAchievement == null) {
            if (dailyAchievements.size() > 0) {
                for (Tile dailyAchievement : dailyAchievements) {
                    if (!dailyAchievement.unlocked) {
                        if (nextDailyAchievement == null) {
                            nextDailyAchievement = dailyAchievement;
                        } else if (dailyAchievement.sortKey < nextDailyAchievement.sortKey) {
                            nextDailyAchievement = dailyAchievement;
                        }
                    }
                }
            }
        }
        return nextDailyAchievement;
    }

    public float getProgressPercent(int progress) {
        float result;
        if (getNextDailyAchievement() != null) {
            // Example: 4000 toward a 10000 tile gives 40. The result is not clamped, so passing
            // the target gives more than 100, and no target left gives 100.
            result = (progress / (float) getNextDailyAchievement().sortKey) * 100;
        } else {
            result = 100;
        }
        return result;
    }

    public Tile getNextRankingAchievement() {
        if (nextRankingAchievement == null) {
            if (rankingAchievements.size() > 0) {
                for (Tile rankingAchievement : rankingAchievements) {
                    if (!rankingAchievement.unlocked) {
                        if (nextRankingAchievement == null) {
                            nextRankingAchievement = rankingAchievement;
                        } else if (rankingAchievement.sortKey < nextRankingAchievement.sortKey) {
                            nextRankingAchievement = rankingAchievement;
                        }
                    }
                }
            }
        }
        return nextRankingAchievement;
    }

    /**
     * Measures progress from the highest ranking tile below the next target, locked or not, up to
     * that target. With tiles of 10 and 50 and an input of 30000, (30 minus 10) over 40 gives 50
     * percent. Input below the lower tile gives 0, and with no lower tile the result is the input
     * over the target's sortKey.
     */
    public float getRankingProgress(float progress) {
        Tile opportunity = getNextRankingAchievement();
        if (opportunity == null) {
            return 100f;
        }
        progress /= 1000.0f;
        Tile previousOpportunity = null;

        if (rankingAchievements.size() > 0) {
            for (Tile rankingAchievement : rankingAchievements) {
                if (rankingAchievement.sortKey < opportunity.sortKey) {
                    if (previousOpportunity == null) {
                        previousOpportunity = rankingAchievement;
                    } else if (rankingAchievement.sortKey > previousOpportunity.sortKey) {
                        previousOpportunity = rankingAchievement;
                    }
                }
            }
        }

        float result;
        int base = 0;
        if (previousOpportunity == null) {
            base = opportunity.sortKey;
        } else {
            if (progress < previousOpportunity.sortKey) {
                result = 0;
                return result;
            } else {
                progress -= previousOpportunity.sortKey;
                base = opportunity.sortKey - previousOpportunity.sortKey;
            }
        }
        result = (progress / (float) base) * 100;
        return result;
    }

    @Override
    public void onContext(final Context context) {
        // The check runs on the sync executor rather than on the caller's thread.
        MediaHelper.syncHandler.executor.submit(new Runnable() {
            @Override
            public void run() {
                checkAchievements(context);
            }
        });
    }

    @Override
    public void onProgress(int newStepCount, float newGeoDistance) {
        // The parameters are not used; steps and distance come from calendarSource. Each call
        // awards at most one daily and one ranking tile and then caches the next, so a large jump
        // is worked off over later calls.
        Sample dailyResult = null;
        if (nextDailyAchievement != null) {
            int dailySteps = MediaHelper.calendarSource.getSteps();
            if (dailySteps >= nextDailyAchievement.sortKey) {
                nextDailyAchievement.unlocked = true;
                dailyResult = new Sample(1L, nextDailyAchievement.achievementId, System.currentTimeMillis());
                AppUtils.insertAchievementRecord(dailyResult);
                nextDailyAchievement = null;
                nextDailyAchievement = getNextDailyAchievement();
            }
        }

        Sample rankingResult = null;
        if (nextRankingAchievement != null) {
            float totalScore = MediaHelper.calendarSource.getDistance(1L);
            totalScore /= 1000.0f;
            if (totalScore >= nextRankingAchievement.sortKey) {
                nextRankingAchievement.unlocked = true;
                rankingResult = new Sample(1L, nextRankingAchievement.achievementId, System.currentTimeMillis());
                AppUtils.insertAchievementRecord(rankingResult);
                nextRankingAchievement = null;
                nextRankingAchievement = getNextRankingAchievement();
            }
        }

        // Listeners are notified only after both records are written.
        if (dailyResult != null) {
            MediaHelper.dispatcher.notifyList(dailyResult);
        }
        if (rankingResult != null) {
            MediaHelper.dispatcher.notifyList(rankingResult);
        }
    }

    public AchievementManager() {
        // Registering in the constructor means each instance receives context and progress
        // callbacks as soon as it is built.
        MediaHelper.dispatcher.addContextListener(this);
        MediaHelper.dispatcher.addProgressListener(this, false);
    }

}
