/*
 * Runs as a background job that refreshes placed home screen widgets and then pulls server data.
 * Once MediaHelper is initialized, a ready state triggers an immediate pull. Otherwise the service
 * sets up the database, startup tasks and default avatar, registers itself as a context listener
 * and as the listener holder's listener, and connects. onContext then pulls data, and onNotify
 * with state 0 requests a sync and drops live sensor subscriptions. Destroying the service also
 * unsubscribes sensors.
 */
package com.drabevik.treadmill.data.background

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import androidx.core.app.JobIntentService
import app.treadmill.db.DatabaseManager
import app.core.ListenerHolder
import app.listeners.ContextListener
import app.service.BackgroundSyncListener
import com.drabevik.treadmill.R
import com.drabevik.treadmill.widgets.WidgetService
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x1
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x2
import app.imaging.util.MediaHelper
import android.util.Log

class BackgroundSyncService : JobIntentService(), ContextListener, ListenerHolder.Listener {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onHandleWork(intent: Intent) {
        Log.d(javaClass.simpleName, "BG Sync")

        var ids: IntArray?
        val appWidgetManager = AppWidgetManager.getInstance(this)

        // Each widget provider is checked separately; when either has placed widgets, one
        // update-all intent is sent to WidgetService.
        ids = appWidgetManager.getAppWidgetIds(ComponentName(this, WidgetProvider4x1::class.java))
        val has4x1 = ids != null && ids.isNotEmpty()

        ids = appWidgetManager.getAppWidgetIds(ComponentName(this, WidgetProvider4x2::class.java))
        val has4x2 = ids != null && ids.isNotEmpty()

        if (has4x1 || has4x2) {
            val updateIntent = Intent(this, WidgetService::class.java)
            updateIntent.action = "com.drabevik.treadmill.WIDGET_ACTION_UPDATE_ALL"
            WidgetService.start(this, updateIntent)
        }

        MediaHelper.initialize(this, MediaHelper.getDataSource(this), 1.toByte())

        // Nothing below runs when MediaHelper.listenerHolder is null, but the widget refresh above has already been
        // sent by then.
        if (MediaHelper.listenerHolder == null) {
            return
        }

        val state = MediaHelper.readyState
        val stateReady = state.allStatesReady()
        // When every state is ready the pull starts at once; otherwise it waits for the onContext
        // callback.
        if (stateReady) {
            MediaHelper.serverSync.pullData(this, BackgroundSyncListener(this))
        } else {
            DatabaseManager.getInstance().init(this)
            MediaHelper.submitStartupTasks(this)
            val defBitmap = (resources.getDrawable(R.drawable.default_avatar) as BitmapDrawable).bitmap
            MediaHelper.setDefaultAvatar(defBitmap)

            MediaHelper.dispatcher.addContextListener(this)
            MediaHelper.listenerHolder.setListener(this)
            // The connection result comes back through onNotify.
            MediaHelper.listenerHolder.connect()
        }
    }

    override fun onContext(ctx: Context) {
        MediaHelper.serverSync.pullData(ctx, BackgroundSyncListener(this))
    }

    override fun onNotify(state: Byte) {
        // Only state 0 leads to a sync request and to removing the sensor subscriptions.
        if (state == 0.toByte()) {
            MediaHelper.requestSync(this)
            MediaHelper.contextBase.unsubscribeSensors()
        }
    }

    override fun onDestroy() {
        try {
            // Any exception from unsubscribing is only logged, so super.onDestroy() still runs.
            MediaHelper.contextBase.unsubscribeSensors()
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "Google Fit onStop exception: " + e)
        }

        super.onDestroy()
    }
}
