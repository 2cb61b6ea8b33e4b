package app.calendar.model;

import app.imaging.ImageMath;

/**
 * Ordered by timestamp ascending; comparing with anything that is not a Track throws
 * ClassCastException.
 */
public class Track implements Comparable {

    public static class Range {

        public long start;
        public long end;

        public Range() {
            this.start = 0;
            this.end = 0;
        }
    }
    public long index;
    public long startTime;
    public long timestamp;
    public CalendarDate date;
    public boolean done;
    public float score;
    public int count;
    public float[] primaryValues;
    public float[] secondaryValues;
    public Range user;

    @Override
    public int compareTo(Object o) {
        Track t = (Track) o;
        // Explicit comparisons instead of subtracting longs, which could overflow when cast to
        // int.
        return timestamp > t.timestamp ? 1 : timestamp < t.timestamp ? -1 : 0;
    }

    public boolean hasData() {
        return hasPrimaryValues() || (secondaryValues != null && !ImageMath.allZero(secondaryValues));
    }

    public Track(long startTime, long timestamp, int count, float score) {
        // index starts at -1, and both value arrays stay null until setSample is first called.
        this.index = -1;
        this.startTime = startTime;
        this.timestamp = timestamp;
        this.date = new CalendarDate(timestamp);
        this.done = false;
        this.count = count;
        this.score = score;
    }

    public boolean isInRange(long start, long end) {
        // Both bounds are inclusive.
        return timestamp >= start && timestamp <= end;
    }

    public boolean hasPrimaryValues() {
        return primaryValues != null && !ImageMath.allZero(primaryValues);
    }

    /**
     * hour must be 0 to 23, or the write throws ArrayIndexOutOfBoundsException. Both arrays are
     * created together on first use.
     */
    public void setSample(int hour, int primary, float secondary) {
        if (primaryValues == null) {
            primaryValues = new float[24];
        }
        if (secondaryValues == null) {
            secondaryValues = new float[24];
        }
        primaryValues[hour] = primary;
        secondaryValues[hour] = secondary;
    }
}
