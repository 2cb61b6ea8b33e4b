package app.friends;

/**
 * Page-change listener whose callbacks all do nothing. The screen argument is not kept.
 */
public class TabPageListener implements f.z.a.f_2.i {
    public TabPageListener(HistoryScreen screen) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int position) {
    }

    @Override
    public void c(int state) {
    }
}
