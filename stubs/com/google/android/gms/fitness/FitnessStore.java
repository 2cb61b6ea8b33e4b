// Stand-in entry point of the Google Fit replacement (Google Fit can't be had here): the data
// points that a run or a test puts in. History reads (time buckets, activity buckets) are computed
// from them, and each new point reaches the live sensor listeners of its data type.
package com.google.android.gms.fitness;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FitnessStore {
    /**
     * Points live only in this static list for as long as the process runs, unlike Fit's stored
     * history; clear() empties it.
     */
    private static final List<DataPoint> points = new ArrayList<>();
    private static final List<Object[]> sensorListeners = new ArrayList<>();

    private FitnessStore() {
    }

    /** Steps walked between the two times (millis). */
    public static void addSteps(long startMillis, long endMillis, int steps) {
        DataPoint point = new DataPoint(DataType.TYPE_STEP_COUNT_DELTA, startMillis, endMillis, TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_STEPS).setInt(steps);
        add(point);
    }

    /** Metres covered between the two times (millis). */
    public static void addDistance(long startMillis, long endMillis, float meters) {
        DataPoint point = new DataPoint(DataType.TYPE_DISTANCE_DELTA, startMillis, endMillis, TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_DISTANCE).setFloat(meters);
        add(point);
    }

    /** A segment of one activity (FitnessActivities' numbers: 7 walking, 8 running ...). */
    public static void addActivitySegment(long startMillis, long endMillis, int activity) {
        DataPoint point = new DataPoint(DataType.TYPE_ACTIVITY_SEGMENT, startMillis, endMillis, TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_ACTIVITY).setInt(activity);
        add(point);
    }

    /**
     * Also drops every sensor registration, so a listener added before a clear gets no more points
     * until it is added again.
     */
    public static synchronized void clear() {
        points.clear();
        sensorListeners.clear();
    }

    private static void add(final DataPoint point) {
        List<OnDataPointListener> targets = new ArrayList<>();
        synchronized (FitnessStore.class) {
            points.add(point);
            for (Object[] registration : sensorListeners) {
                if (registration[0] == point.getDataType()) {
                    targets.add((OnDataPointListener) registration[1]);
                }
            }
        }
        // Live sensor points reach their listeners on the main thread, as Fit delivers them.
        for (final OnDataPointListener listener : targets) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataPoint(point);
                }
            });
        }
    }

    /** As Fit, one registration per listener and data type: adding it again changes nothing. */
    static synchronized void addSensorListener(DataType dataType, OnDataPointListener listener) {
        if (sensorListeners.stream().noneMatch(registration -> registration[0] == dataType && registration[1] == listener)) {
            sensorListeners.add(new Object[]{dataType, listener});
        }
    }

    static synchronized boolean removeSensorListener(OnDataPointListener listener) {
        boolean removed = false;
        for (Iterator<Object[]> it = sensorListeners.iterator(); it.hasNext(); ) {
            if (it.next()[1] == listener) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    static synchronized DataReadResponse read(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long duration = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        if (request.getBucketType() == Bucket.TYPE_TIME) {
            // Back-to-back windows of the bucket length; the last one ends at the range's end.
            for (long from = start; from < end; from += duration) {
                long to = Math.min(from + duration, end);
                List<long[]> window = new ArrayList<>();
                window.add(new long[]{from, to});
                buckets.add(new Bucket(from, dataSets(request, window)));
            }
        } else {
            // One bucket per activity, over its segments in the range that last at least the
            // minimum duration, in order of first appearance.
            Map<Integer, List<long[]>> segmentsByActivity = new LinkedHashMap<>();
            for (DataPoint point : points) {
                if (point.getDataType() != DataType.TYPE_ACTIVITY_SEGMENT) {
                    continue;
                }
                long from = Math.max(start, point.getStartTime(TimeUnit.MILLISECONDS));
                long to = Math.min(end, point.getEndTime(TimeUnit.MILLISECONDS));
                if (to - from < duration) {
                    continue;
                }
                int activity = point.getValue(Field.FIELD_ACTIVITY).asInt();
                if (!segmentsByActivity.containsKey(activity)) {
                    segmentsByActivity.put(activity, new ArrayList<long[]>());
                }
                segmentsByActivity.get(activity).add(new long[]{from, to});
            }
            for (List<long[]> segments : segmentsByActivity.values()) {
                buckets.add(new Bucket(segments.get(0)[0], dataSets(request, segments)));
            }
        }
        return new DataReadResponse(buckets);
    }

    /** One data set per requested aggregate, computed from the stored points inside the windows. */
    private static List<DataSet> dataSets(DataReadRequest request, List<long[]> windows) {
        List<DataSet> sets = new ArrayList<>();
        for (int i = 0; i < request.getAggregatedDataTypes().size(); i++) {
            DataType input = request.getAggregatedDataSourceTypes().get(i);
            DataType output = request.getAggregatedDataTypes().get(i);
            DataSet set = new DataSet(output);
            if (output == DataType.AGGREGATE_ACTIVITY_SUMMARY) {
                summarizeActivities(input, windows, set);
            } else {
                sumDeltas(input, output, windows, set);
            }
            sets.add(set);
        }
        return sets;
    }

    /** Sums the points whose start lies in a window; an empty set when there are none. */
    private static void sumDeltas(DataType input, DataType output, List<long[]> windows, DataSet set) {
        Field field = output.getFields().get(0);
        float sum = 0;
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (DataPoint point : points) {
            long at = point.getStartTime(TimeUnit.MILLISECONDS);
            if (point.getDataType() != input || !inside(at, windows)) {
                continue;
            }
            Field inputField = input.getFields().get(0);
            // A point counts whole toward the window its start falls in: 100 steps from 0:50 to
            // 1:10, read in hourly buckets, all land in the first hour.
            sum += inputField.getFormat() == Field.FORMAT_INT32 ? point.getValue(inputField).asInt() : point.getValue(inputField).asFloat();
            first = Math.min(first, at);
            last = Math.max(last, point.getEndTime(TimeUnit.MILLISECONDS));
        }
        if (first == Long.MAX_VALUE) {
            return;
        }
        DataPoint total = new DataPoint(output, first, last, TimeUnit.MILLISECONDS);
        if (field.getFormat() == Field.FORMAT_INT32) {
            // Integer fields take the rounded float sum, so 2 + 3 steps give 5; a float field such
            // as distance keeps the exact sum.
            total.getValue(field).setInt(Math.round(sum));
        } else {
            total.getValue(field).setFloat(sum);
        }
        set.add(total);
    }

    /** One summary point per activity: its time inside the windows and its number of segments. */
    private static void summarizeActivities(DataType input, List<long[]> windows, DataSet set) {
        Map<Integer, long[]> totals = new LinkedHashMap<>();
        for (DataPoint point : points) {
            if (point.getDataType() != input) {
                continue;
            }
            long overlap = 0;
            for (long[] window : windows) {
                // Only the clipped part of each segment counts: walking from 0:30 to 1:30, read
                // over 1:00 to 2:00, adds 30 minutes (1,800,000 ms), while the summary's start and
                // end keep the segment's own unclipped times.
                overlap += Math.max(0, Math.min(window[1], point.getEndTime(TimeUnit.MILLISECONDS))
                        - Math.max(window[0], point.getStartTime(TimeUnit.MILLISECONDS)));
            }
            if (overlap <= 0) {
                continue;
            }
            int activity = point.getValue(Field.FIELD_ACTIVITY).asInt();
            long[] total = totals.get(activity);
            if (total == null) {
                total = new long[]{overlap, 1, point.getStartTime(TimeUnit.MILLISECONDS), point.getEndTime(TimeUnit.MILLISECONDS)};
                totals.put(activity, total);
            } else {
                total[0] += overlap;
                total[1]++;
                total[3] = Math.max(total[3], point.getEndTime(TimeUnit.MILLISECONDS));
            }
        }
        for (Map.Entry<Integer, long[]> entry : totals.entrySet()) {
            long[] total = entry.getValue();
            DataPoint summary = new DataPoint(DataType.AGGREGATE_ACTIVITY_SUMMARY, total[2], total[3], TimeUnit.MILLISECONDS);
            summary.getValue(Field.FIELD_ACTIVITY).setInt(entry.getKey());
            summary.getValue(Field.FIELD_DURATION).setInt((int) total[0]);
            summary.getValue(Field.FIELD_NUM_SEGMENTS).setInt((int) total[1]);
            set.add(summary);
        }
    }

    private static boolean inside(long at, List<long[]> windows) {
        for (long[] window : windows) {
            if (at >= window[0] && at < window[1]) {
                return true;
            }
        }
        return false;
    }
}
