package com.drabevik.treadmill.async;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.calendar.model.Stats;
import app.calendar.model.Track;
import app.fitness.FitHistoryCallback;
import app.imaging.util.MediaHelper;
import app.sync.StepSyncHandler;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Handler thread that reads the daily step and distance history from Fit. Message what 1 asks for
 * every day from the request's timestamp to now, delivered as an ArrayList of Tracks; what 3 asks
 * for the day starting at the timestamp, delivered as a Stats. The read runs in windows of at most
 * one year, which FitHistoryCallback chains together.
 */
public class GFHistoryDataThread extends HandlerThread {
    public final Context context;
    public Handler handler;
    public StepSyncHandler.Request params;
    public int mode;
    public long periodStart;
    public long periodEnd;
    public boolean finished;
    private final ArrayList<Bucket> buckets = new ArrayList<>();
    // Runs a listener on the thread that adds it. The read below has completed by then, so the
    // callback runs at once on this thread.
    private final Executor sameThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message carries a StepSyncHandler.Request. The read starts at the beginning of
            // the day holding its timestamp.
            StepSyncHandler.Request request = (StepSyncHandler.Request) msg.obj;
            Calendar calendar = AppUtils.getCalendarForDay(request.timestamp);
            params = request;
            mode = msg.what;
            buckets.clear();
            periodStart = calendar.getTimeInMillis();
            // The first window ends one year later, or now when that is sooner.
            calendar.add(Calendar.YEAR, 1);
            finished = calendar.getTimeInMillis() > System.currentTimeMillis();
            periodEnd = finished ? System.currentTimeMillis() : calendar.getTimeInMillis();
            requestNextPeriod(GFHistoryDataThread.this);
            // True marks the message as handled.
            return true;
        }
    };

    public GFHistoryDataThread(Context context) {
        super("Google Fit history data thread");
        this.context = context;
    }

    public Handler getHandler() {
        return handler;
    }

    public static List getBuckets(GFHistoryDataThread thread) {
        return thread.buckets;
    }

    public static StepSyncHandler getCallback(GFHistoryDataThread thread) {
        return MediaHelper.syncHandler;
    }

    /**
     * Reads the window periodStart..periodEnd in day buckets and waits for it on this thread, so
     * one request is read at a time. A failed read is logged and never finishes the request.
     */
    public static void requestNextPeriod(GFHistoryDataThread thread) {
        DataReadRequest request = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(thread.periodStart, thread.periodEnd, TimeUnit.MILLISECONDS)
                .build();
        try {
            Task<DataReadResponse> response = Fitness.getHistoryClient(thread.context,
                    GoogleSignIn.getLastSignedInAccount(thread.context)).readData(request);
            Tasks.await(response);
            response.addOnSuccessListener(thread.sameThread, new FitHistoryCallback<DataReadResponse>(thread));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One Track per day bucket, for user 1, keyed on the day that begins at the bucket's start. Day
     * buckets are 24 hours long, so after a summer time change they start an hour before or after
     * local midnight: the start is moved past that hour before its day is taken.
     */
    public static void deliverBuckets(GFHistoryDataThread thread, StepSyncHandler callback, List buckets, StepSyncHandler.Request params) {
        ArrayList<Track> tracks = new ArrayList<>();
        for (Object item : buckets) {
            Bucket bucket = (Bucket) item;
            Stats stats = readBucket(bucket);
            long day = AppUtils.getStartOfDayMillis(bucket.getStartTime(TimeUnit.MILLISECONDS) + 3 * 3600000);
            tracks.add(new Track(1L, day, stats.sumValues(), stats.sumWeights()));
        }
        params.value = tracks;
        callback.postRequest(params);
    }

    /**
     * The steps and distance of one bucket as a Stats of one entry.
     */
    public static void deliverBucket(GFHistoryDataThread thread, StepSyncHandler callback, Bucket bucket) {
        thread.params.value = readBucket(bucket);
        callback.postRequest(thread.params);
    }

    /**
     * A Stats with one entry per bucket, in bucket order.
     */
    public static void deliverBucketSummary(GFHistoryDataThread thread, StepSyncHandler callback, List buckets, StepSyncHandler.Request params) {
        Stats stats = new Stats(buckets.size());
        for (int i = 0; i < buckets.size(); i++) {
            Stats day = readBucket((Bucket) buckets.get(i));
            stats.addValue(i, day.sumValues());
            stats.addWeight(i, day.sumWeights());
        }
        params.value = stats;
        callback.postRequest(params);
    }

    private static Stats readBucket(Bucket bucket) {
        // Steps are summed as values and distance as weights over every data point.
        Stats stats = new Stats(1);
        for (DataSet set : bucket.getDataSets()) {
            for (DataPoint dp : set.getDataPoints()) {
                for (Field field : dp.getDataType().getFields()) {
                    if (field.getName().equals(Field.FIELD_STEPS.getName())) {
                        stats.addValue(0, dp.getValue(field).asInt());
                    }
                    if (field.getName().equals(Field.FIELD_DISTANCE.getName())) {
                        stats.addWeight(0, dp.getValue(field).asFloat());
                    }
                }
            }
        }
        return stats;
    }
}
