/*
 * Success listener that drives a GFHistoryDataThread's year-by-year Google Fit history read. Each
 * response's buckets are appended to the thread's collected list. Until the thread's finished flag
 * is set, the window is advanced and the next period requested through the thread. Once finished,
 * the collected buckets are delivered to the thread's callback in the form its mode selects.
 */
package app.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.drabevik.treadmill.async.GFHistoryDataThread;

import java.util.Calendar;
import java.util.List;

import kotlin.collections.EmptyList;

public final class FitHistoryCallback<TResult> implements OnSuccessListener {
    public final GFHistoryDataThread thread;

    public FitHistoryCallback(GFHistoryDataThread thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(Object dataContainer) {
        DataReadResponse response = (DataReadResponse) dataContainer;
        List list;
        // A null response adds no buckets but still advances the window, so one empty period does
        // not stop the loop.
        if (response != null) {
            list = response.getBuckets();
        } else {
            list = EmptyList.INSTANCE;
        }
        List collected = GFHistoryDataThread.getBuckets(this.thread);
        collected.addAll(list);
        if (!this.thread.finished) {
            // Move the request window forward by one year, capped at the present
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.thread.periodEnd);
            calendar.add(1, 1);
            this.thread.periodStart = this.thread.periodEnd;
            long newEnd;
            // Example: if periodEnd is eight months ago, one year later lies in the future.
            // finished is then set and the last window ends now, so the next response falls
            // through to delivery.
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                this.thread.finished = true;
                newEnd = System.currentTimeMillis();
            } else {
                newEnd = calendar.getTimeInMillis();
            }
            this.thread.periodEnd = newEnd;
            GFHistoryDataThread.requestNextPeriod(this.thread);
            return;
        }
        // Mode 1 delivers the full list and mode 2 a summary. Mode 3 delivers only the first
        // bucket, and only if any exist. Other modes deliver nothing.
        int mode = this.thread.mode;
        if (mode == 1) {
            GFHistoryDataThread.deliverBuckets(this.thread, GFHistoryDataThread.getCallback(this.thread), GFHistoryDataThread.getBuckets(this.thread), this.thread.params);
        } else if (mode != 2) {
            if (mode == 3 && (!GFHistoryDataThread.getBuckets(this.thread).isEmpty())) {
                GFHistoryDataThread.deliverBucket(this.thread, GFHistoryDataThread.getCallback(this.thread), (Bucket) GFHistoryDataThread.getBuckets(this.thread).get(0));
            }
        } else {
            GFHistoryDataThread.deliverBucketSummary(this.thread, GFHistoryDataThread.getCallback(this.thread), GFHistoryDataThread.getBuckets(this.thread), this.thread.params);
        }
    }
}
