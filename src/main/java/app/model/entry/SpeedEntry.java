/*
 * Entry subclass with type code 8 carrying one int value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class SpeedEntry extends Entry {
    public int value;

    public SpeedEntry(CalendarDate calendarDate) {
        super(8, calendarDate);
    }
}
