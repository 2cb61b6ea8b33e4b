/*
 * Refreshes the home-screen widgets of both sizes in a background job. The providers enqueue
 * intents, onHandleWork decides whether to refresh, and each placed widget gets a sync request
 * carrying a StepWidgetUpdater for that widget. When MediaHelper's data layer is not ready yet,
 * the service sets it up and registers itself as a ContextListener, so onContext does the refresh
 * later. If setup leaves no listenerHolder, every widget shows an error layout that opens the
 * splash screen. The refreshing flag makes a job return early while a refresh is marked as
 * running.
 */
package com.drabevik.treadmill.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x1;
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x2;

import app.sync.StepSyncHandler;
import app.treadmill.db.DatabaseManager;
import app.listeners.ContextListener;
import app.listeners.ToggleListener;
import d.a.a.widget.StepWidgetUpdater;
import app.display.ScreenMetrics;
import app.imaging.util.MediaHelper;

public class WidgetService extends JobIntentService
        implements ContextListener, ToggleListener {
    public static final int NO_FLAGS = 0;
    /**
     * refreshing is set when a refresh starts and cleared when the requests are queued or the
     * service is destroyed; mustSync is read from each intent.
     */
    public boolean refreshing, mustSync;

    public static void start(Context context, Intent intent) {
        // Every enqueue uses the same job id, as JobIntentService needs one id per service class.
        JobIntentService.enqueueWork(context,
                WidgetService.class, 256,
                intent);
    }

    /* ---< Callbacks >--- */

    @Override
    public void onCreate() {
        super.onCreate();
        // ScreenMetrics is initialized once per service instance, before any onHandleWork call.
        ScreenMetrics.init(this);
    }

    @Override
    public void onDestroy() {
        refreshing = false;
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // A missing extra defaults to true; the shown providers never set it.
        mustSync = intent.getBooleanExtra("com.drabevik.treadmill.WIDGET_MUST_SYNC", true);
        String action = intent.getAction();
        boolean deleting = ("com.drabevik.treadmill.WIDGET_ACTION_DELETE".equals(action));
        if (!deleting) {
            // Update and refresh actions need no extra handling
            if ("com.drabevik.treadmill.WIDGET_ACTION_UPDATE".equals(action) ||
                    "com.drabevik.treadmill.WIDGET_ACTION_UPDATE_ALL".equals(action)) {
            } else if ("com.drabevik.treadmill.WIDGET_ACTION_REFRESH_ALL".equals(action)) {
            }
        }
        boolean hasWidgets = false;
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] ids4x1 = manager.getAppWidgetIds(new ComponentName(this, WidgetProvider4x1.class));
        int[] ids4x2 = manager.getAppWidgetIds(new ComponentName(this, WidgetProvider4x2.class));
        // A size counts when it has at least one placed widget; a null or empty array counts as
        // none.
        if ((ids4x1 != null && ids4x1.length > 0) || (ids4x2 != null && ids4x2.length > 0)) {
            hasWidgets = true;
        }
        if (hasWidgets) {
            // With widgets placed, a delete intent or a refresh still marked as running ends the
            // job without work; with none placed, the service stops itself.
            if (deleting || refreshing) {
                return;
            }
        } else {
            stopSelf();
            return;
        }
        // This setup runs on every job that gets this far, before listenerHolder is checked below.
        int dataSource = MediaHelper.getDataSource(this);
        DatabaseManager.getInstance().init(this);
        MediaHelper.initialize(this, dataSource, (byte) 2);
        // If MediaHelper.listenerHolder is still null after the setup above, every placed widget of both sizes gets
        // the error layout instead of data.
        if (MediaHelper.listenerHolder == null) {
            int[] myIds = manager.getAppWidgetIds(new ComponentName(this, WidgetProvider4x1.class));
            if (myIds != null) {
                String provider = WidgetProvider4x1.class.getName();
                for (int id : myIds) {
                    showErrorWidget(provider, id);
                }
            }
            myIds = manager.getAppWidgetIds(new ComponentName(this, WidgetProvider4x2.class));
            if (myIds != null) {
                String provider = WidgetProvider4x2.class.getName();
                for (int id : myIds) {
                    showErrorWidget(provider, id);
                }
            }
            return;
        }
        // connect is called before refreshAllWidgets or onContext queues any sync request.
        MediaHelper.listenerHolder.connect();
        boolean isSyncPending = MediaHelper.readyState.allStatesReady();
        // When allStatesReady returns true, the widgets refresh at once. Otherwise the default
        // avatar is set, the service waits for onContext, and startup tasks and a sync are
        // requested; refreshing stays false in that branch.
        if (isSyncPending) {
            refreshing = true;
            refreshAllWidgets();
        } else {
            Drawable avatarDrawable = getResources().getDrawable(R.drawable.default_avatar);
            // The cast requires default_avatar to be a bitmap drawable; any other drawable type
            // throws ClassCastException.
            Bitmap avatar = ((BitmapDrawable)avatarDrawable).getBitmap();
            MediaHelper.setDefaultAvatar(avatar);
            MediaHelper.dispatcher.addContextListener(this);
            MediaHelper.submitStartupTasks(this);
            MediaHelper.requestSync(this);
        }
    }

    @Override
    public void onToggle(boolean isUnit) {
        // A toggle reissues sync requests for both sizes without touching the refreshing flag;
        // isUnit is not read.
        updateWidgets(WidgetProvider4x2.class);
        updateWidgets(WidgetProvider4x1.class);
    }

    @Override
    public void onContext(Context context) {
        // Reached after the deferred setup in onHandleWork and refreshes every widget.
        refreshing = false;
        refreshAllWidgets();
    }

    /* ---< Custom >--- */

    public final void refreshAllWidgets() {
        // 4x2 widgets are queued before 4x1 widgets, and refreshing is cleared right after
        // queuing, not when the requests finish.
        updateWidgets(WidgetProvider4x2.class);
        updateWidgets(WidgetProvider4x1.class);
        refreshing = false;
    }

    public final void showErrorWidget(String provider, int appWidgetId) {
        // Any provider name other than WidgetProvider4x1's gets the larger error layout.
        boolean small = (provider.equals(WidgetProvider4x1.class.getName()));
        int layoutId = small ? R.layout.widget_error_4x1 : R.layout.widget_error_4x2;
        RemoteViews views = new RemoteViews(getPackageName(), layoutId);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT makes all error widgets share one PendingIntent,
        // which is updated in place.
        PendingIntent pi = PendingIntent
                .getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_container, pi);
        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views);
    }

    public final void updateWidgets(Class<? extends AppWidgetProvider> widgetClass) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(this, widgetClass));
        if (appWidgetIds != null) {
            String provider = widgetClass.getName();
            for (int myAppWidgetId : appWidgetIds) {
                // small is derived from the provider class, so every 4x1 id gets a small updater
                // and every 4x2 id a large one.
                boolean small = provider.equals(WidgetProvider4x1.class.getName());
                StepWidgetUpdater widgetUpdater = new StepWidgetUpdater(this, small, myAppWidgetId);
                final StepSyncHandler.Request request = new StepSyncHandler.Request(widgetUpdater);
                request.timestamp = app.util.AppUtils.getStartOfToday().getTimeInMillis();
                MediaHelper.listenerHolder.queueSync(request);
            }
        }
    }
}
