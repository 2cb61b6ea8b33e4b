/*
 * Entry subclass with type code 17 carrying a long value and a label string.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;

public class LabelEntry extends Entry {
    public long value;
    public String label;

    public LabelEntry(CalendarDate calendarDate) {
        super(17, calendarDate);
    }
}
