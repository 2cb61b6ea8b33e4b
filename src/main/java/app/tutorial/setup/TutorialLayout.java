/*
 * Base page for the setup tutorial, built on a RelativeLayout. It keeps the setup activity and
 * display helper in final public fields for subclasses and consumes touches that reach it. After
 * construction it posts a check that lifts the activity's overlay above the page when the overlay
 * is showing.
 */
package app.tutorial.setup;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

import app.display.DisplayHelper;

public class TutorialLayout extends RelativeLayout {

    public final DisplayHelper styleHelper;
    public final SetupScreenActivity activity;

    public TutorialLayout(final SetupScreenActivity activity, DisplayHelper styleHelper) {
        super (activity);

        this.styleHelper = styleHelper;
        this.activity = activity;

        // consume all touches so they don't reach the views underneath
        setOnTouchListener (new OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                return true;
            }
        });

        // keep the activity's overlay above this page
        post (new Runnable () {
            @Override
            public void run () {
                View test = activity.overlayView;
                if (test != null && test.getVisibility() == View.VISIBLE)
                    test.bringToFront();
            }
        });
    }

}
