/*
 * Click handler that opens the timeline through the activity's screen controller with argument 1,
 * but only once the held row's items field is non-null; otherwise clicks do nothing.
 */
package app.calendar;

import android.view.View;

import com.drabevik.treadmill.screens.main.MainActivity;

public class ScreenClickListener implements View.OnClickListener {
    public final FriendsTimelineRow screen;
    public final MainActivity activity;

    public ScreenClickListener(FriendsTimelineRow screen, MainActivity activity) {
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (screen.items != null) {
            activity.screenController.showTimeline(1);
        }
    }
}
