/*
 * Entry subclass with type code 14 and no data beyond its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class SummaryEntry extends Entry {
    public SummaryEntry(CalendarDate calendarDate) {
        super(14, calendarDate);
    }
}
