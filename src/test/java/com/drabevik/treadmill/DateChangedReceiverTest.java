/*
 * Checks that a DATE_CHANGED broadcast moves the calendar source on to today. A track for
 * yesterday is put first in the list and made current. After the broadcast, the current track must
 * be dated today with zero steps, while yesterday's track can still be found.
 */
package com.drabevik.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.calendar.model.CalendarDate;
import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.sync.CalendarSource;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class DateChangedReceiverTest {
    @Test
    public void dateChangeStartsTheNewDay() {
        // The process has been running since yesterday: yesterday's track is still the current one.
        CalendarSource calendar = MediaHelper.calendarSource;
        Calendar yesterday = AppUtils.getStartOfToday();
        yesterday.add(Calendar.DATE, -1);
        Track day = new Track(1L, yesterday.getTimeInMillis(), 800, 500f);
        synchronized (calendar.lock) {
            // Index 0 puts yesterday's track at the front of the list; the insertion is done while
            // holding the source's lock.
            calendar.tracks.add(0, day);
        }
        calendar.current = day;

        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        AppHost.idle(100);
        assertTrue(calendar.current.date.isSameDate(new CalendarDate()));
        assertEquals(0, calendar.current.steps);
        // assertSame shows the very same Track object is kept for yesterday, not a rebuilt one.
        assertSame(day, calendar.findTrack(yesterday));
    }
}
