/*
 * A Record holding only a timestamp, with -1, -1 and null for the other arguments.
 */
package app.chat.view;

import app.calendar.model.Record;

public class TimestampedMessage extends Record {

	public TimestampedMessage(long timestamp) {
		super(-1, -1, null, timestamp);
	}
}
