package app.fitness;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import app.calendar.model.Track;
import app.sync.StepSyncHandler;

import app.imaging.util.k0;
import d.f.b.c.h.i.p1;
import d.f.b.c.m.b0;
import d.f.b.c.m.i;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Handler thread that reads one day of activity segments. It stores the walking and running
 * durations on the message's Track.
 */
public class ActivitySegmentsThread extends HandlerThread {
    public final Context context;
    public Handler handler;
    public Handler.Callback callback = new Handler.Callback() { // from class: app.fitness.ActivitySegmentsThread.1
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message msg) {
            final StepSyncHandler.Request request = (StepSyncHandler.Request) msg.obj;
            final Track track = (Track) request.extra;
            long start = track.timestamp;
            // A fixed 86,400,000 ms, which is 24 hours, measured from the track timestamp.
            long end = start + 86400000;
            d.f.b.c.g.h.a all = null;
            try {
                d.f.b.c.g.h.a.a_2 sessionsBuilder = new d.f.b.c.g.h.a.a_2();
                sessionsBuilder.b(DataType.h, DataType.w);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                int strategy = sessionsBuilder.i;
                // The strategy must still be unset (0) before it is set to 3. Its minimum segment
                // duration is 1000 ms.
                k0.f(strategy == 0, "Bucketing strategy already set to %s", strategy);
                k0.f(true, "Must specify a valid minimum duration for an activity segment: %d", 1000);
                sessionsBuilder.i = 3;
                sessionsBuilder.j = timeUnit.toMillis(1000L);
                sessionsBuilder.e(start, end, timeUnit);
                all = sessionsBuilder.d();
            } catch (Exception e) {
                e.printStackTrace();
            }
            d.f.b.c.m.g_2<d.f.b.c.g.i.a> response = d.f.b.c.g.a.a(ActivitySegmentsThread.this.context, (GoogleSignInAccount) k0.d_4.getAccount()).e(all);
            d.f.b.c.m.e_2 successListener = new d.f.b.c.m.e_2() { // from class: app.fitness.ActivitySegmentsThread.1.1
                @Override // d.f.b.c.m.e_2
                public void a(Object callResult) {
                    long walking = 0;
                    long running = 0;
                    Iterator<Bucket> buckets = ((d.f.b.c.g.i.a) callResult).a().iterator();
                    while (buckets.hasNext()) {
                        Bucket tmp = buckets.next();
                        for (DataSet set : tmp.g) {
                            String actName = "";
                            long duration = -1;
                            for (DataPoint dp : set.G()) {
                                for (d.f.b.c.g.g.c field : dp.c.c.d_4) {
                                    if (field.c.equals(d.f.b.c.g.g.c.f.c)) {
                                        int value = dp.H(field).H();
                                        // Map the activity index to its name
                                        if (value >= 0) {
                                            String[] names = p1.a;
                                            if (value < names.length) {
                                                actName = names[value];
                                                if (actName == null) {
                                                    actName = "unknown";
                                                }
                                            } else {
                                                actName = "unknown";
                                            }
                                        } else {
                                            actName = "unknown";
                                        }
                                    }
                                    // duration stays -1 if no data point carries this field.
                                    if (field.c.equals(d.f.b.c.g.g.c.i_2.c)) {
                                        duration = dp.H(field).H();
                                    }
                                }
                            }
                            // Variant names with these prefixes are folded into the base name so
                            // they are counted together.
                            if (actName.startsWith("walking")) {
                                actName = "walking";
                            }
                            if (actName.startsWith("running")) {
                                actName = "running";
                            }
                            // Each match overwrites rather than adds, so the last matching data
                            // set wins.
                            if (actName.equals("walking")) {
                                walking = duration;
                            } else if (actName.equals("running")) {
                                running = duration;
                            }
                        }
                    }
                    Track track2 = track;
                    if (track2.user == null) {
                        // Track.Range is reused here: start holds the walking duration and end
                        // holds the running duration.
                        track2.user = new Track.Range();
                    }
                    track2.user.start = walking;
                    track2.user.end = running;
                    // Reached only on success. The failure listener only logs, so a failed read
                    // never finishes the request.
                    k0.b.finishRequest(request);
                }
            };
            d.f.b.c.m.d_2 failureListener = new d.f.b.c.m.d_2() { // from class: app.fitness.ActivitySegmentsThread.1.2
                @Override // d.f.b.c.m.d_2
                public void b(Exception e2) {
                    e2.printStackTrace();
                }
            };
            Executor executor = i.a;
            b0<d.f.b.c.g.i.a> readTask = (b0) response;
            readTask.d(executor, successListener);
            readTask.c(executor, failureListener);
            return true;
        }
    };

    public ActivitySegmentsThread(Context context) {
        super("Google Fit activity segments data thread.");
        this.context = context;
    }
}
