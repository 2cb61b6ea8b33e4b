/*
 * Entry subclass with type code 3 carrying one long value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class StepEntry extends Entry {
    public long value;

    public StepEntry(CalendarDate calendarDate) {
        super(3, calendarDate);
    }
}
