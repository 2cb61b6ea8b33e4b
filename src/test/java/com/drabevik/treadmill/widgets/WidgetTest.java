/*
 * Seeds 7,500 steps and 5,200 m just before now, creates a 4x1 and a 4x2 widget, and runs the job
 * work. It checks the large widget's steps, goal, distance, rank and loading state, and the small
 * widget's steps.
 */
package com.drabevik.treadmill.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x1;
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x2;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import testing.AppHost;
import testing.JobWork;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class, shadows = JobWork.class)
public class WidgetTest {
    @Test
    public void widgetsShowTodaysStepsDistanceAndGoal() {
        long now = System.currentTimeMillis();
        // Both intervals end 30 s before now, so they fall inside today unless the test starts
        // within a minute of midnight.
        FitnessStore.addSteps(now - 60000, now - 30000, 7500);
        FitnessStore.addDistance(now - 60000, now - 30000, 5200f);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        int small = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
        int large = widgets.createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);

        // JobWork.run must report 2 once both widgets exist.
        assertEquals(2, JobWork.run());
        View view = widgets.getViewFor(large);
        // Polls for up to 20 s until the goal reads 75% (7,500 of 10,000); the other fields are
        // read only after that.
        assertTrue(AppHost.waitFor(() -> text(view, R.id.goal_value).equals("75%"), 20000));
        assertEquals("7,500\nsteps", text(view, R.id.widget_steps));
        assertEquals("Goal 10,000", text(view, R.id.goal_target));
        // 5,200 m is about 3.231 mi, so only the leading digits are compared.
        assertTrue(text(view, R.id.distance_value).startsWith("3.23"));
        assertEquals("1st", text(view, R.id.leaderboard_value));
        // The progress bar is hidden once the data is shown.
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("7,500\nsteps", text(widgets.getViewFor(small), R.id.widget_steps));
    }

    static String text(View widget, int id) {
        // Throws NullPointerException if the widget has no view with that id.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
