/*
 * Handles the "active_alarm" broadcast by arming the next sync alarm and queuing a background sync
 * job.
 */
package com.drabevik.treadmill.data.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.service.SyncAlarmScheduler;

import androidx.core.app.JobIntentService;

public class BackgroundSyncAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if("active_alarm".equals(intent.getAction())){
            // The delay is 2*60*60*1000 = 7,200,000. Rearming before the job is enqueued means
            // each alarm sets up the next one.
            SyncAlarmScheduler.getInstance(context).scheduleSync(2 * 60 * 60 * 1000);
            JobIntentService.enqueueWork(context,
                    BackgroundSyncService.class,
                    1,
                    new Intent());
        }
    }
}
