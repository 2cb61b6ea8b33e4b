package app.friends;

import app.imaging.util.MediaHelper;
import app.calendar.model.CalendarDate;
import f.z.a.f_2;

public class PageChangeListener implements f_2.i {

    public final StatsPanel owner;

    public PageChangeListener(StatsPanel owner) {
        this.owner = owner;
    }

    /**
     * The day mode turns the page position into a date; modes 2 to 4 use it as an index into
     * modeModel.items.
     */
    @Override
    public void c(int position) {
        switch (MediaHelper.session.rankingMode) {
            case 1: {
                CalendarDate date = MediaHelper.tintBitmap.getDate(
                        1, position, 1L);
                owner.showDate(date);
                break;
            }
            // Other modes, including 5 to 7, are ignored here.
            case 2:
            case 3:
            case 4: {
                owner.showEntry(position);
                owner.loadChart(position);
                break;
            }
        }
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int state) {
    }
}
