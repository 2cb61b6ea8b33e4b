/*
 * One user's activity for the day at unixDate, with total steps and distance and optional 24-slot
 * hourly arrays. The hourly arrays are created together on the first setSample call, and hasData
 * and hasPrimaryValues read them.
 */
package app.calendar.model;

import app.imaging.ImageMath;

/**
 * Ordered by unixDate ascending; comparing with anything that is not a Track throws
 * ClassCastException.
 */
public class Track implements Comparable {

    public static class Range {

        public long walkingMillis;
        public long runningMillis;

        public Range() {
            this.walkingMillis = 0;
            this.runningMillis = 0;
        }
    }
    public long dayId;
    public long userId;
    public long unixDate;
    /**
     * Built from unixDate in the constructor and not updated if unixDate changes later.
     */
    public CalendarDate date;
    public boolean synced;
    public float distance;
    public int steps;
    public float[] hourlySteps;
    public float[] hourlyDistance;
    /**
     * Stays null until assigned, because the constructor never sets it.
     */
    public Range activityTime;

    @Override
    public int compareTo(Object o) {
        Track t = (Track) o;
        return unixDate > t.unixDate ? 1 : unixDate < t.unixDate ? -1 : 0;
    }

    public boolean hasData() {
        // Only the hourly arrays are checked, so nonzero steps or distance totals alone still give
        // false.
        return hasPrimaryValues() || (hourlyDistance != null && !ImageMath.allZero(hourlyDistance));
    }

    public Track(long userId, long unixDate, int steps, float distance) {
        // dayId starts at -1, and both value arrays stay null until setSample is first called.
        this.dayId = -1;
        this.userId = userId;
        this.unixDate = unixDate;
        this.date = new CalendarDate(unixDate);
        this.synced = false;
        this.steps = steps;
        this.distance = distance;
    }

    public boolean isInRange(long start, long end) {
        // Both ends count, so a track exactly at start or end is in range.
        return unixDate >= start && unixDate <= end;
    }

    public boolean hasPrimaryValues() {
        return hourlySteps != null && !ImageMath.allZero(hourlySteps);
    }

    public void setSample(int hour, int steps, float distance) {
        if (hourlySteps == null) {
            hourlySteps = new float[24];
        }
        if (hourlyDistance == null) {
            hourlyDistance = new float[24];
        }
        // hour must be 0 to 23, or the array access throws.
        hourlySteps[hour] = steps;
        hourlyDistance[hour] = distance;
    }
}
