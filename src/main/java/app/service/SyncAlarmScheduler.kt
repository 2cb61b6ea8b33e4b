/*
 * Schedules one wake-up broadcast to BackgroundSyncAlarm through AlarmManager and records when it
 * will fire. The alarm API is chosen by SDK level: exact and allowed while idle, exact, or plain
 * set. Each scheduleSync call stores its PendingIntent in alarmIntent and writes the absolute
 * trigger time to prefs. getInstance creates the single instance lazily, and hasActiveWidgets
 * reports whether any 4x1 or 4x2 widget is placed.
 */
package app.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.drabevik.treadmill.data.background.BackgroundSyncAlarm
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x1
import com.drabevik.treadmill.widgets.providers.WidgetProvider4x2
import common.ui.DeviceInfo
import app.common.Prefs

class SyncAlarmScheduler private constructor(val context: Context) {
    var alarmIntent: PendingIntent? = null

    @Synchronized
    fun scheduleSync(delayMillis: Int) {
        // A zero or negative delay falls back to 7,200,000 ms, so scheduleSync(0) fires two hours
        // from now.
        val delay = if (delayMillis > 0) delayMillis else (1000 * 60 * 60 * 2) // 2 hours

        val intent = Intent(context, BackgroundSyncAlarm::class.java)
        intent.action = "active_alarm"
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        // Request code 0 and the fixed action make each call's PendingIntent equal to the previous
        // one, so a new alarm replaces the earlier one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        // The trigger time is wall-clock time, which matches the RTC_WAKEUP clock used below.
        val triggerTime = System.currentTimeMillis() + delay

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (DeviceInfo.getSdkVersion() >= 23) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                alarmIntent!!
            )
        } else if (DeviceInfo.getSdkVersion() >= 19 && DeviceInfo.getSdkVersion() < 23) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent!!)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent!!)
        }

        // Track the next scheduled run
        val editor = Prefs.getPrefs(context).edit()
        // The value is stored in epoch milliseconds, not as a delay.
        editor.putLong("key_next_sync_time", triggerTime)
        Prefs.save(editor, true)
    }

    companion object {
        private var instance: SyncAlarmScheduler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): SyncAlarmScheduler {
            // Only the context from the first call is kept, and later contexts are ignored.
            if (instance == null) {
                instance = SyncAlarmScheduler(ctx)
            }
            return instance!!
        }

        @JvmStatic
        fun hasActiveWidgets(context: Context?): Boolean {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widget4x1Ids = appWidgetManager.getAppWidgetIds(
                ComponentName(context!!, WidgetProvider4x1::class.java)
            )
            val widget4x2Ids = appWidgetManager.getAppWidgetIds(
                ComponentName(context, WidgetProvider4x2::class.java)
            )
            // Returns true if either provider has at least one widget id; null arrays count as
            // none.
            return (widget4x1Ids != null && widget4x1Ids.isNotEmpty()) ||
                    (widget4x2Ids != null && widget4x2Ids.isNotEmpty())
        }
    }
}
