package app.calendar.model;

public class Deadline implements Comparable {

    public int priority;
    public long dueMillis;
    public boolean completed;
    public long serial;

    @Override
    public int compareTo(Object o) {
        Deadline t = (Deadline) o;
        return dueMillis > t.dueMillis ? 1 : dueMillis < t.dueMillis ? -1 : 0;
    }

    public Deadline(int priority, long timestamp) {
        this.priority = priority;
        this.dueMillis = timestamp;
        this.completed = false;
    }
}
