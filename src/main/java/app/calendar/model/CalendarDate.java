/*
 * Holds a calendar day as plain year, 1-based month, day and week-of-year fields, filled from
 * epoch millis, a parsed string or a Calendar, with the week numbering following
 * MediaHelper.session's start of week when a session exists. The week start actually used is kept
 * in firstDayOfWeek so refreshWeekOfYear can renumber the week later. Dates order by year, month,
 * then day, and can be turned back into a local-midnight Calendar, formatted as yyyyMMdd keys or
 * sent through a Parcel.
 */
package app.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.sync.PrefStore;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarDate implements Comparable<CalendarDate>, Parcelable {

    public int day;
    public int weekOfYear;
    public int month;
    public int year;
    public int firstDayOfWeek;

    /**
     * The week start is set before the time so WEEK_OF_YEAR is numbered with it. With no session,
     * the Calendar's default week start is used and recorded.
     */
    public void setFromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        PrefStore session = MediaHelper.session;
        if (session != null) {
            calendar.setFirstDayOfWeek(session.startOfWeek);
        }

        calendar.setTimeInMillis(millis);

        day = calendar.get(Calendar.DAY_OF_MONTH);
        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        PrefStore session1 = MediaHelper.session;
        firstDayOfWeek = (session1 != null) ? session1.startOfWeek : calendar.getFirstDayOfWeek();
    }

    /**
     * re-calulate week of year when startOfWeek changes.
     */
    public int refreshWeekOfYear() {
        // Only recomputes when the stored week start differs from the session's. Both this method
        // and countWeeksBeforeFirst need MediaHelper.session to be non-null.
        if (firstDayOfWeek != MediaHelper.session.startOfWeek) {
            firstDayOfWeek = (byte) MediaHelper.session.startOfWeek;

            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
            // Rebuilds the date at midnight from the stored fields, converting the 1-based month
            // back to Calendar's 0-based one.
            calendar.set(year, month - 1, day, 0, 0, 0);
            weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        }
        return weekOfYear;
    }

    /**
     * Counts weeks from this date up to the start of the week bounds for today.
     */
    public int countWeeksBeforeFirst() {
        Calendar calendar = toCalendar();
        calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
        CalendarDate date = new CalendarDate();
        // The new CalendarDate is today; row[0] is the start of the bounds, used as the stopping
        // point.
        long[] row = MediaHelper.calendarSource.getBounds(date, Calendar.MONDAY);
        int weeks = 0;
        long firstDayOf4October = row[0];
        // Counts whole-week steps until this date reaches row[0], so a partial week counts as one:
        // a date 10 days before gives 2. A date at or after row[0] gives 0.
        while (calendar.getTimeInMillis() < firstDayOf4October) {
            weeks++;
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return weeks;
    }

    /**
     * Reads the four ints in the same order writeToParcel writes them. firstDayOfWeek is not in
     * the parcel, so it stays 0.
     */
    public CalendarDate(Parcel in) {
        day = in.readInt();
        weekOfYear = in.readInt();
        month = in.readInt();
        year = in.readInt();
    }

    public CalendarDate() {
        setFromMillis(System.currentTimeMillis());
    }

    public CalendarDate(long millis) {
        setFromMillis(millis);
    }

    public CalendarDate(String datestr) {
        long millis = ImageMath.parseDateToMillis(datestr);
        setFromMillis(millis);
    }

    public CalendarDate(Calendar calendar) {
        setFromMillis(calendar.getTimeInMillis());
    }


    public String toDateKey() {
        GregorianCalendar calendar = new GregorianCalendar();
        // Going through toCalendar lets lenient Calendar normalize the fields: month 4 with day 31
        // gives the key for May 1, while toString would give 0431.
        calendar.setTimeInMillis(this.toCalendar().getTimeInMillis());
        String year = calendar.get(Calendar.YEAR) + "";
        String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        String date = String.format("%02d", calendar.get(Calendar.DATE));
        return year + month + date;
    }

    @Override
    public int compareTo(CalendarDate t) {
        // weekOfYear and firstDayOfWeek are ignored, so a result of 0 matches isSameDate.
        return year > t.year ? 1 : (year < t.year ? -1 : month > t.month ? 1 : (month < t.month ? -1 : day > t.day ? 1 : (day < t.day ? -1 : 0)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies every field except firstDayOfWeek and returns this so calls can be chained.
     */
    public CalendarDate copyFrom(CalendarDate date) {
        this.day = date.day;
        this.weekOfYear = date.weekOfYear;
        this.month = date.month;
        this.year = date.year;
        return this;
    }

    public boolean isSameDate(CalendarDate date) {
        return day == date.day && month == date.month && year == date.year;
    }

    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        // Setting the fields together with zero hour, minute and second, after clearing the
        // milliseconds, gives local midnight of the stored day.
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar;
    }

    public int daysFromToday() {
        return AppUtils.daysBetween(this.toCalendar().getTimeInMillis(), AppUtils.getStartOfToday().getTimeInMillis()) - 1;
    }

    public String getMonthName() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month so that a current day such as 31 cannot roll a shorter
        // month over into the next one. The year used is the current one, not this.year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        String displayName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        return displayName;
    }

    public int getMonthDayOffset() {
        Calendar calendar = Calendar.getInstance();
        // Passes the month as 0-based so it matches Calendar.MONTH for the current date.
        int monthsAgo = AppUtils.monthsBetween(this.year, this.month - 1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        return monthsAgo;
    }

    @Override
    public String toString() {
        return year + String.format("%02d", month) + String.format("%02d", day);
    }

    public int yearsAgo() {
        return Calendar.getInstance().get(Calendar.YEAR) - year;
    }

    public boolean isInMonth(int year, int month) {

        return this.year == year && this.month == month;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeInt(day);
        p.writeInt(weekOfYear);
        p.writeInt(month);
        p.writeInt(year);
    }

    public void setDay(int d) {
        // Out-of-range values are ignored without error, and there is no check against the month's
        // length.
        if (d >= 1 && d <= 31) {
            day = d;
        }
    }

    public void setMonth(int m) {
        if (m >= 1 && m <= 12) {
            month = m;
        }
    }

    public static final Parcelable.Creator<CalendarDate> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new CalendarDate(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new CalendarDate[size];
        }
    };
}
