/*
 * Receives messages from a paired wearable, opens a blocking Data Layer connection, then acts on
 * the message path. A complication request starts WearUpdateComplicationService. "/update-me"
 * starts WearUpdateAppService, or, when MediaHelper reports data source 0, answers with an
 * "/error" data item. The client is connected before the path is checked, and every branch
 * disconnects it; the error branch does so only once its put completes. Messages on any other path
 * are dropped.
 */
package com.drabevik.treadmill.data.background;

import android.content.Intent;
import android.os.Build;

import app.imaging.util.MediaHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

public class WearService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // setup fo Wearable api
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Wearable.API);
        final GoogleApiClient mGoogleApiClient = builder.build();
        // WearableListenerService delivers messages off the main thread, so the 30-second blocking
        // connect is allowed here. If it fails, nothing is dispatched.
        if(!mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS).isSuccess()){
            mGoogleApiClient.disconnect();
            return;
        }

        MessageEvent devent = messageEvent;
        Intent intent = null;

        if("/complication_update".equals(devent.getPath())){
            // update complication
            mGoogleApiClient.disconnect();
            // With a data source of 0, no update service is started and nothing is sent back.
            if(MediaHelper.getDataSource(this) == 0){
                return;
            }

            intent = new Intent(this, WearUpdateComplicationService.class);
            // From API 26 a service started from the background has to be a foreground service;
            // older versions fall through to startService at the end.
            if (Build.VERSION.SDK_INT >= 26 ) {
               startForegroundService(intent);
               return;
            }
        } else if("/update-me".equals(devent.getPath())){
            if(MediaHelper.getDataSource(this) == 0){
                PutDataMapRequest errorRequest = PutDataMapRequest.create("/error");
                errorRequest.getDataMap().putString("em", "Go to app in your phone");
                PutDataRequest request = errorRequest.asPutDataRequest();
                DataApi dataApi = Wearable.DataApi;
                // The client must stay connected until the put finishes, so the disconnect happens
                // in the callback rather than before returning.
                dataApi.putDataItem(mGoogleApiClient, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        DataApi.DataItemResult res = result;
                        mGoogleApiClient.disconnect();
                    }
                });
                return;
            }

            mGoogleApiClient.disconnect();
            intent = new Intent(this, WearUpdateAppService.class);
            if (Build.VERSION.SDK_INT >= 26 ) {
                startForegroundService(intent);
                return;
            }
        } else {
            mGoogleApiClient.disconnect();
            return;
        }
        startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
