/*
 * A ScrollView whose onInterceptTouchEvent returns false while interceptEnabled is false, so child
 * views keep their touch gestures instead of the scroll taking them.
 */
package app.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ToggleScrollView extends ScrollView {
    public boolean interceptEnabled = true;

    public ToggleScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptEnabled && super.onInterceptTouchEvent(event);
    }
}
