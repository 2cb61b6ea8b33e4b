/*
 * Runs without the app setup used by the other tests and creates a 4x1 and a 4x2 widget. It runs
 * the queued job work and checks that each widget shows a layout with no steps view, whose first
 * child reads Treadmill.
 */
package com.drabevik.treadmill.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x1;
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import testing.AppHost;
import testing.JobWork;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class WidgetErrorTest {
    @Test
    public void widgetsShowErrorLayoutBeforeADataSourceIsChosen() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        int small = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
        int large = widgets.createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);

        // Job work runs here, after both widgets exist.
        JobWork.run();
        for (int id : new int[]{small, large}) {
            View view = widgets.getViewFor(id);
            assertNull(view.findViewById(R.id.widget_steps));
            // The root is cast to a ViewGroup, and its first child must hold the title text.
            assertEquals("Treadmill", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
        }
    }
}
