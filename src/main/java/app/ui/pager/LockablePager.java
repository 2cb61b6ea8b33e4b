package app.ui.pager;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager which allow lock/unlock scrolling
 *
 */
public class LockablePager extends ViewPager {

    public boolean pagingEnabled = true;


    // constructors
    public LockablePager (Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
        // While locked it never intercepts, so child views keep receiving the gesture.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent (MotionEvent ev) {
        // While locked the event is reported as consumed without reaching the paging logic, so no
        // swipe happens.
        return !pagingEnabled || super.onTouchEvent(ev);
    }

    // public methods
    public void setPagingEnabled (boolean enabled) {
        pagingEnabled = enabled;
    }

    public void scrollToLast () {
        // Clamped at 0: a count of 0 gives index 0, a count of 3 gives 2.
        final int pageIndex = Math.max(0, getAdapter().getCount() - 1);

        setCurrentItem(pageIndex, false);
    }

}
