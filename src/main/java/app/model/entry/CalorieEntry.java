package app.model.entry;

import app.calendar.model.CalendarDate;

public class CalorieEntry extends Entry {
    public int value;
    public long timestamp2;

    public CalorieEntry(CalendarDate calendarDate) {
        // Type code 15. It carries a second timestamp besides the inherited one.
        super(15, calendarDate);
    }
}
