/*
 * Entry subclass with type code 1 carrying one long value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class TimeEntry extends Entry {
    public long value;

    public TimeEntry(CalendarDate calendarDate) {
        super(1, calendarDate);
    }
}
