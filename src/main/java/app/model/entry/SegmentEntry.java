/*
 * Entry subclass with type code 2 holding an int value and a Stats source; index starts at -1
 * until assigned.
 */
package app.model.entry;

import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;

public class SegmentEntry extends Entry {
    public int value;
    public Stats source;
    public int index = -1;

    public SegmentEntry(CalendarDate calendarDate) {
        super(2, calendarDate);
    }
}
