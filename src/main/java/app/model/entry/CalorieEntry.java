/*
 * Entry subclass carrying an int value plus a long dayId beside its date.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class CalorieEntry extends Entry {
    public int value;
    public long dayId;

    public CalorieEntry(CalendarDate calendarDate) {
        // Type code 15.
        super(15, calendarDate);
    }
}
