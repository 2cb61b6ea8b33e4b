/*
 * Entry of type 0 whose seen flag is true from creation, overriding the false the Entry
 * constructor sets.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class HeaderEntry extends Entry {
    public HeaderEntry(CalendarDate calendarDate) {
        super(0, calendarDate);
        seen = true;
    }
}
