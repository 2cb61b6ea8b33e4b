/*
 * Forwards widget events for the 4x1 size to WidgetService as queued work. Updates send an update
 * action with this provider's class name and the affected ids, and deletions send a delete action.
 * WidgetService reads only the action and the sync extra from these intents, and on a delete it
 * does no refresh while any widget remains.
 */
package com.drabevik.treadmill.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.drabevik.treadmill.widgets.WidgetService;

import android.appwidget.AppWidgetProvider;

public class WidgetProvider4x1 extends AppWidgetProvider {
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // A null id array sends nothing.
        if (appWidgetIds != null) {
            Intent intent = new Intent(context, WidgetService.class);
            intent.setAction("com.drabevik.treadmill.WIDGET_ACTION_DELETE");
            intent.putExtra("bw_pr", WidgetProvider4x1.class.getName());
            WidgetService.start(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction("com.drabevik.treadmill.WIDGET_ACTION_UPDATE");
        intent.putExtra("bw_pr", WidgetProvider4x1.class.getName());
        intent.putExtra("bw_id", appWidgetIds);
        WidgetService.start(context, intent);
    }
}
