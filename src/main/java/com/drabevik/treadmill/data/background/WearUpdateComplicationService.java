package com.drabevik.treadmill.data.background;

import android.content.Context;
import android.os.Looper;

import app.service.WearSyncService;

import app.imaging.util.k0;
import d.f.b.c.n.d_2;
import d.f.b.c.n.g_2;
import d.f.b.c.n.i;
import d.f.b.c.n.j;
import d.f.b.c.n.k;
import d.f.b.c.n.m.o;

import java.util.concurrent.TimeUnit;

public class WearUpdateComplicationService extends WearSyncService {

    public void sendComplicationUpdate(d.f.b.c.d.k.c gac){
        j request;
        // Sends the "s", "g", "d" and "ms" values, plus the current time under "l".
        i builder = i.b("/u_complication");
        g_2 dataMap = builder.b;

        int steps = k0.c.getSteps();
        dataMap.a.put("s", steps);

        int goal = k0.h.goal;
        dataMap.a.put("g", goal);

        float dist = k0.c.getDistance();
        dataMap.a.put("d", dist);

        boolean ms = k0.a_4.isMetric();
        dataMap.a.put("ms", ms);

        long stime = System.currentTimeMillis();
        dataMap.a.put("l", stime);

        request = builder.a();
        builder.a_4.f = 0;
        o dataApi = (o) k.a;
        dataApi.a(gac, request).d(new d.f.b.c.d.k.j() {
            @Override
            public void a(d.f.b.c.d.k.i result) {
                d_2.a res = (d_2.a) result;
                WearUpdateComplicationService.this.stopService();
            }
        });
    }

    @Override
    public void runSync(final int startId) {
        Thread th;
        // The assignment stores the enabled flag in started. In this branch started is therefore
        // already true, so a successful check sends at once. In the other branch, sending waits
        // for onContext.
        if((started = k0.o.isEnabled())){
            th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(Looper.myLooper() == null){
                        Looper.prepare();
                    }

                    // This uses a 10-second limit. On failure, or with a startId of 0, the service
                    // stops itself.
                    if(client.d(10,
                            TimeUnit.SECONDS).H()
                            && startId != 0) {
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
            k0.n.attach(this);
            th = new Thread(new Runnable(){
                @Override
                public void run() {
                    if(Looper.myLooper() == null){
                        Looper.prepare();
                    }

                    if(!client.d(10,
                            TimeUnit.SECONDS).H()
                            || startId == 0){
                        foreground = false;
                        stopService();
                        return;
                    }

                    foreground = true;

                    k0.P
                            (WearUpdateComplicationService.this);
                    k0.R
                            (WearUpdateComplicationService.this);

                    if(started) {
                        sendComplicationUpdate(client);
                    }
                }
            });
        }

        th.start();
    }

    @Override
    public void onContext(Context ctx) {
        started = true;
        if(foreground){
            sendComplicationUpdate(client);
        }
    }

}
