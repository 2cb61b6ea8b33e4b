/*
 * Totals walking and running time for one track's day from Google Fit activity segments, then
 * hands the track back to the sync handler. Each message reaching the handler callback carries a
 * StepSyncHandler.Request whose extra is a Track. The callback builds an aggregated read for the
 * 24 hours after the track's unixDate and starts it on the history client. The result is handled
 * on the main thread: durations are summed per activity, stored in the track's activityTime, and
 * the same request is posted back to MediaHelper.syncHandler. A failed read is only logged, so
 * that request is not re-posted.
 */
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
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.calendar.model.Track;
import app.sync.StepSyncHandler;

import app.imaging.util.MediaHelper;
import d.f.b.c.h.i.p1;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ActivitySegmentsThread extends HandlerThread {
    public final Context context;
    public Handler handler;
    /**
     * Returns true for every message, marking it handled. The read finishes asynchronously, so the
     * method returns before any totals exist.
     */
    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both casts throw ClassCastException unless msg.obj is a StepSyncHandler.Request and
            // its extra is a Track.
            final StepSyncHandler.Request request = (StepSyncHandler.Request) msg.obj;
            final Track track = (Track) request.extra;
            long start = track.unixDate;
            // A fixed 86,400,000 ms, which is 24 hours, measured from the track's unixDate.
            long end = start + 86400000;
            DataReadRequest all = null;
            try {
                DataReadRequest.Builder sessionsBuilder = new DataReadRequest.Builder();
                // Asks for activity-segment data aggregated into activity summaries, so each data
                // point carries the activity and duration fields read below.
                sessionsBuilder.aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                // Buckets by activity type rather than by time, passing 1000 ms as the minimum
                // duration argument.
                sessionsBuilder.bucketByActivityType(1000, timeUnit);
                sessionsBuilder.setTimeRange(start, end, timeUnit);
                all = sessionsBuilder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The account comes from MediaHelper.listenerHolder's result, which must already hold
            // a GoogleSignInAccount for the cast to succeed.
            Task<DataReadResponse> response = Fitness.getHistoryClient(ActivitySegmentsThread.this.context, (GoogleSignInAccount) MediaHelper.listenerHolder.getResult()).readData(all);
            OnSuccessListener successListener = new OnSuccessListener() {
                @Override
                public void onSuccess(Object callResult) {
                    // Running sums across all buckets, in whatever unit the duration field
                    // reports. Both start at zero, so a day with no matching segments stores 0 for
                    // each.
                    long walking = 0;
                    long running = 0;
                    Iterator<Bucket> buckets = ((DataReadResponse) callResult).getBuckets().iterator();
                    while (buckets.hasNext()) {
                        Bucket bucket = buckets.next();
                        for (DataSet set : bucket.getDataSets()) {
                            // Name and duration are reset for each data set, so values never carry
                            // across sets. Within a set with several points, the last point's
                            // fields win.
                            String actName = "";
                            long duration = -1;
                            for (DataPoint dp : set.getDataPoints()) {
                                for (Field field : dp.getDataType().getFields()) {
                                    if (field.getName().equals(Field.FIELD_ACTIVITY.getName())) {
                                        int value = dp.getValue(field).asInt();
                                        // Map the activity index to its name
                                        if (value >= 0) {
                                            // Negative values, values past the end of this array
                                            // and null entries all become "unknown", which matches
                                            // neither total.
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
                                    if (field.getName().equals(Field.FIELD_DURATION.getName())) {
                                        duration = dp.getValue(field).asInt();
                                    }
                                }
                            }
                            // Any name beginning with "walking" or "running" is folded to the bare
                            // word, so every sub-kind of each activity counts toward the same
                            // total.
                            if (actName.startsWith("walking")) {
                                actName = "walking";
                            }
                            if (actName.startsWith("running")) {
                                actName = "running";
                            }
                            // Matching data sets are added together; a data set without a
                            // duration is skipped.
                            if (actName.equals("walking") && duration >= 0) {
                                walking += duration;
                            } else if (actName.equals("running") && duration >= 0) {
                                running += duration;
                            }
                        }
                    }
                    // activityTime is created on first use. An existing Range is reused, and both
                    // fields are overwritten rather than added to.
                    if (track.activityTime == null) {
                        track.activityTime = new Track.Range();
                    }
                    track.activityTime.walkingMillis = walking;
                    track.activityTime.runningMillis = running;
                    // Re-posting the original request lets the sync handler carry on with it now
                    // that the track holds activity totals.
                    MediaHelper.syncHandler.postRequest(request);
                }
            };
            OnFailureListener failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception e2) {
                    e2.printStackTrace();
                }
            };
            // Both listeners run on the main thread, not on this HandlerThread, so the track is
            // modified from the main thread.
            Executor executor = TaskExecutors.MAIN_THREAD;
            response.addOnSuccessListener(executor, successListener);
            response.addOnFailureListener(executor, failureListener);
            return true;
        }
    };

    /**
     * The context is kept so that each message can create a history client.
     */
    public ActivitySegmentsThread(Context context) {
        super("Google Fit activity segments data thread.");
        this.context = context;
    }
}
