/*
 * Builds the short "/u_complication" data item for a wearable complication, holding steps, goal,
 * distance, the unit flag and a send time, and marks it urgent. runSync connects the inherited
 * client on a worker thread with a 10-second limit. Sending waits for both the connection
 * (foreground) and ready app state (started). When state is ready at the start, started is set at
 * once; otherwise onContext sets it later, and the later of onContext and the worker sends. The
 * put's callback stops the service.
 */
package com.drabevik.treadmill.data.background;

import android.content.Context;
import android.os.Looper;

import app.service.WearSyncService;

import app.imaging.util.MediaHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class WearUpdateComplicationService extends WearSyncService {

    public void sendComplicationUpdate(GoogleApiClient gac){
        PutDataRequest request;
        PutDataMapRequest builder = PutDataMapRequest.create("/u_complication");
        DataMap dataMap = builder.getDataMap();

        int steps = MediaHelper.calendarSource.getSteps();
        dataMap.putInt("s", steps);

        int goal = MediaHelper.timeline.defaultInterval;
        dataMap.putInt("g", goal);

        float dist = MediaHelper.calendarSource.getDistance();
        dataMap.putFloat("d", dist);

        boolean ms = MediaHelper.session.isMetric();
        dataMap.putBoolean("ms", ms);

        long stime = System.currentTimeMillis();
        // The send time goes under key "l" here, where the full app update uses "t".
        dataMap.putLong("l", stime);

        // setUrgent asks the Data Layer to deliver the item right away instead of batching it.
        builder.setUrgent();
        request = builder.asPutDataRequest();
        DataApi dataApi = Wearable.DataApi;
        dataApi.putDataItem(gac, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                DataApi.DataItemResult res = result;
                WearUpdateComplicationService.this.stopService();
            }
        });
    }

    @Override
    public void runSync(final int dataSource) {
        Thread th;
        // The assignment stores the result of allStatesReady in started and tests it in one step.
        if((started = MediaHelper.readyState.allStatesReady())){
            th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(Looper.myLooper() == null){
                        Looper.prepare();
                    }

                    // This uses a 10-second limit. On failure, or with a data source of 0, the service
                    // stops itself.
                    if(client.blockingConnect(10,
                            TimeUnit.SECONDS).isSuccess()
                            && dataSource != 0) {
                        // On this path started was already true before the thread began, so the
                        // send goes ahead without taking the lock.
                        foreground = true;
                        if(started) {
                            sendComplicationUpdate(client);
                        }
                    }else {
                        foreground = false;
                        stopService();
                    }
                }
            });

        }else {
            // Registering makes onContext the trigger that sets started once state is ready.
            // Meanwhile the worker connects, runs startup tasks and requests a sync.
            MediaHelper.dispatcher.addContextListener(this);
            th = new Thread(new Runnable(){
                @Override
                public void run() {
                    if(Looper.myLooper() == null){
                        Looper.prepare();
                    }

                    if(!client.blockingConnect(10,
                            TimeUnit.SECONDS).isSuccess()
                            || dataSource == 0){
                        foreground = false;
                        stopService();
                        return;
                    }

                    boolean send;
                    synchronized (WearUpdateComplicationService.this) {
                        foreground = true;
                        send = started;
                    }

                    MediaHelper.submitStartupTasks
                            (WearUpdateComplicationService.this);
                    MediaHelper.requestSync
                            (WearUpdateComplicationService.this);

                    if(send) {
                        sendComplicationUpdate(client);
                    }
                }
            });
        }

        th.start();
    }

    @Override
    public void onContext(Context ctx) {
        boolean send;
        // Mirrors the worker's locked block: each side sets its own flag and reads the other's, so
        // only the later of the two sends.
        synchronized (this) {
            started = true;
            send = foreground;
        }
        if(send){
            sendComplicationUpdate(client);
        }
    }

}
