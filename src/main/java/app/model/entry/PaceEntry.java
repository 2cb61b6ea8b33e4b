/*
 * Entry subclass with type code 7 carrying one int value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class PaceEntry extends Entry {
    public int value;

    public PaceEntry(CalendarDate calendarDate) {
        super(7, calendarDate);
    }
}
