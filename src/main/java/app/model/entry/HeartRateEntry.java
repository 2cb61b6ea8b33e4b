/*
 * Entry subclass with type code 12 carrying one int value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class HeartRateEntry extends Entry {
    public int value;

    public HeartRateEntry(CalendarDate calendarDate) {
        super(12, calendarDate);
    }
}
