/*
 * Entry subclass with type code 11 carrying one long value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class DistanceEntry extends Entry {
    public long value;

    public DistanceEntry(CalendarDate calendarDate) {
        super(11, calendarDate);
    }
}
