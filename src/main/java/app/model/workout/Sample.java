/*
 * Holds a timestamp, a count and a duration set at construction, plus a selected flag that starts
 * false.
 */
package app.model.workout;

public class Sample {
    public boolean selected;
    public long timestamp;
    public int count;
    public long duration;

    public Sample(long timestamp, int count, long duration) {
        this.timestamp = timestamp;
        this.count = count;
        this.duration = duration;
    }
}
