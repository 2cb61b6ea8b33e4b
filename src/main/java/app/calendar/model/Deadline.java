/*
 * Step target tied to a timestamp, ordered by date ascending. synced starts false and id stays 0
 * until assigned.
 */
package app.calendar.model;

public class Deadline implements Comparable {

    public int steps;
    public long date;
    public boolean synced;
    public long id;

    @Override
    public int compareTo(Object o) {
        Deadline t = (Deadline) o;
        return date > t.date ? 1 : date < t.date ? -1 : 0;
    }

    public Deadline(int steps, long date) {
        this.steps = steps;
        this.date = date;
        this.synced = false;
    }
}
