package com.drabevik.treadmill.data.background;

import android.content.Intent;
import android.os.Build;

import app.imaging.util.k0;
import d.f.b.c.d.k.c;
import d.f.b.c.n.h_2;
import d.f.b.c.n.i;
import d.f.b.c.n.j;
import d.f.b.c.n.k;
import d.f.b.c.n.l;
import d.f.b.c.n.m.h1;
import d.f.b.c.n.m.o;

import java.util.concurrent.TimeUnit;

public class WearService extends l {

    @Override
    public void j(h_2 messageEvent) {
        // setup fo Wearable api
        c.a builder = new c.a(this);
        builder.a(k.d);
        final c mGoogleApiClient = builder.b();
        // Gives up without starting anything or replying unless the client check passes within 30
        // seconds; this blocks the calling thread for up to that long.
        if(!mGoogleApiClient.d(30, TimeUnit.SECONDS).H()){
            return;
        }

        h1 devent = (h1) messageEvent;
        Intent intent = null;

        // Only these two paths are handled; any other path returns early, so intent is never null
        // when startService is reached.
        if("/complication_update".equals(devent.d_4)){
            // update complication
            if(k0.Q(this) == 0){
                return;
            }

            intent = new Intent(this, WearUpdateComplicationService.class);
            // From API 26 the service must be started as a foreground service, so this returns and
            // the plain startService below runs only on older versions.
            if (Build.VERSION.SDK_INT >= 26 ) {
               startForegroundService(intent);
               return;
            }
        } else if("/update-me".equals(devent.d_4)){
            if(k0.Q(this) == 0){
                // Instead of starting the update service, an "/error" item carrying the message
                // under "em" is sent back to the watch.
                i errorRequest = i.b("/error");
                errorRequest.b.a.put("em", "Go to app in your phone");
                j request = errorRequest.a();
                o dataApi = (o) k.a;
                dataApi.a(mGoogleApiClient, request).d(new d.f.b.c.d.k.j() {
                    @Override
                    public void a(d.f.b.c.d.k.i result) {
                        d.f.b.c.n.d_2.a res = (d.f.b.c.n.d_2.a) result;
                    }
                });
                return;
            }

            intent = new Intent(this, WearUpdateAppService.class);
            if (Build.VERSION.SDK_INT >= 26 ) {
                startForegroundService(intent);
                return;
            }
        } else {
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
