package app.sync;

import app.calendar.model.Deadline;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Looks up {@link Deadline} events by time and by day
 * 
 */
public class EventTimeline {
	public ArrayList<Deadline> events = new ArrayList<Deadline>();
	public int defaultInterval = 10000;
	
	/**
	 * Returns the steps of the latest event due at or before millis, or 10000 when none
	 * qualifies.
	 */
	public int getIntervalAt(long millis) {
		if(events.size() <= 0)
			return 10000;
		
		Deadline e = null;
		for(Deadline d : events) {
			if(d.date <= millis) {
				if(e == null || d.date > e.date) {
					e = d;
				}
			}
		}
		return e == null ? 10000 : e.steps;
	}
	
	/**
	 * Compares only the day of year, so the same day in another year also matches. The first match
	 * in list order wins.
	 */
	public Deadline findEventOnDay(Calendar day) {
		int year_day = day.get(Calendar.DAY_OF_YEAR);
		
		Calendar c = Calendar.getInstance();
		for(Deadline d : events) {
			c.setTimeInMillis(d.date);
			if(c.get(Calendar.DAY_OF_YEAR) == year_day)
				return d;
		}
		return null;
	}
}
