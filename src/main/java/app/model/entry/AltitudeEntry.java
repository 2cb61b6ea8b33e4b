/*
 * Entry subclass with type code 10 carrying one long value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class AltitudeEntry extends Entry {
    public long value;

    public AltitudeEntry(CalendarDate calendarDate) {
        super(10, calendarDate);
    }
}
