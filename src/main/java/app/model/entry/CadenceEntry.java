/*
 * Entry subclass with type code 4 carrying one int value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class CadenceEntry extends Entry {
    public int value;

    public CadenceEntry(CalendarDate calendarDate) {
        super(4, calendarDate);
    }
}
