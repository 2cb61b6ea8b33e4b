/*
 * Forwards update events for 4x2 widgets to WidgetService as an update action carrying this class
 * name and the ids. Unlike the 4x1 provider, it does not override onDeleted, so deletions send no
 * intent.
 */
package com.drabevik.treadmill.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.drabevik.treadmill.widgets.WidgetService;

import android.appwidget.AppWidgetProvider;

public class WidgetProvider4x2 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction("com.drabevik.treadmill.WIDGET_ACTION_UPDATE");
        intent.putExtra("bw_pr", WidgetProvider4x2.class.getName());
        intent.putExtra("bw_id", appWidgetIds);
        WidgetService.start(context, intent);
    }
}
