package app.model.entry;

import app.calendar.model.CalendarDate;

public abstract class Entry implements Comparable {
    public long id;
    public int type;
    public CalendarDate date;
    public boolean seen;

    // Newer dates first; within the same date, type 0 (header) entries come first.
    @Override
    public int compareTo(Object o) {
        Entry entry = (Entry) o;
        // Both dates must be non-null. ImageEntry passes null, so it cannot take part in this
        // ordering.
        int result = date.compareTo(entry.date);
        if (result == 0) {
            int ownType = type;
            int otherType = entry.type;
            if (ownType == 0) {
                if (otherType != 0) {
                    return -1;
                }
                return 0;
            } else if (otherType == 0) {
                return 1;
            } else {
                // Two non-header entries on one date compare equal, so a stable sort keeps their
                // insertion order.
                return 0;
            }
        }
        // Negated so the date order runs opposite to CalendarDate's own.
        return result * -1;
    }

    public Entry(int typeCode, CalendarDate calendarDate) {
        type = typeCode;
        date = calendarDate;
        seen = false;
    }
}
