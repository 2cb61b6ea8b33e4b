/*
 * Entry subclass with type code 13 carrying one int value beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class IncomeEntry extends Entry {
    public int value;

    public IncomeEntry(CalendarDate calendarDate) {
        super(13, calendarDate);
    }
}
