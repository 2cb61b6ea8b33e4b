/*
 * Reads one day of hourly step and distance totals from Google Fit into a Track and saves the
 * non-zero hours in the hourly_steps table. Each message builds a request for the day starting at
 * the track's unixDate, bucketed by hour. Steps come from a lazily built estimated-steps data
 * source and distance from the distance delta type. On the main thread, the completion listener
 * fills the track's hourly samples and upserts them inside one transaction. It then releases the
 * database manager and posts the request back to MediaHelper.syncHandler. An unsuccessful task
 * posts nothing.
 */
package app.fitness;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.calendar.model.Track;
import app.sync.StepSyncHandler;
import app.treadmill.db.DatabaseManager;

import app.imaging.util.MediaHelper;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class FitHourlyThread extends HandlerThread {
    /**
     * Built on the first message and reused for later ones, since the field outlives each call.
     */
    public DataSource fitClient;
    public final Context context;
    public Handler handler;
    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message carries a StepSyncHandler.Request whose extra must be a Track. The
            // track's unixDate is the start of the day.
            final StepSyncHandler.Request syncRequest = (StepSyncHandler.Request) msg.obj;
            final Track track = (Track) syncRequest.extra;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(track.unixDate);
            // Calendar field 6 is DAY_OF_YEAR, so end is the same clock time one calendar day
            // later. Across a daylight-saving change the span is 23 or 25 hours instead of 24.
            calendar.add(6, 1);
            long start = track.unixDate;
            long end = calendar.getTimeInMillis();
            if (FitHourlyThread.this.fitClient == null) {
                DataType type = DataType.TYPE_STEP_COUNT_DELTA;
                // Steps are read from the derived estimated_steps stream of the
                // com.google.android.gms package rather than from every step source.
                FitHourlyThread.this.fitClient = new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED)
                        .setAppPackageName("com.google.android.gms").setStreamName("estimated_steps").build();
            }
            DataReadRequest.Builder builder2 = new DataReadRequest.Builder();
            builder2.aggregate(FitHourlyThread.this.fitClient, DataType.AGGREGATE_STEP_COUNT_DELTA);
            builder2.aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA);
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // 3,600,000 ms is one hour, so a normal day yields 24 buckets indexed from 0 at the
            // track's start time.
            builder2.bucketByTime(3600000, timeUnit);
            builder2.setTimeRange(start, end, timeUnit);
            DataReadRequest request = builder2.build();
            Task<DataReadResponse> response = Fitness.getHistoryClient(FitHourlyThread.this.context, (GoogleSignInAccount) MediaHelper.listenerHolder.getResult()).readData(request);
            OnCompleteListener<DataReadResponse> callback = new OnCompleteListener<DataReadResponse>() {
                @Override
                public void onComplete(Task<DataReadResponse> task) {
                    if (task.isSuccessful()) {
                        DataReadResponse result = task.getResult();
                        // An empty bucket list skips both the database work and the release call,
                        // but still re-posts the request.
                        if (result.getBuckets().size() > 0) {
                            // One bucket per hour of the day
                            int bucketCnt = 0;
                            for (Bucket bucket : result.getBuckets()) {
                                int bucketSteps = 0;
                                float bucketDistance = 0.0f;
                                // someData becomes true when any data point exists in the bucket,
                                // even one whose fields add nothing.
                                boolean someData = false;
                                Iterator<DataSet> dataSets = bucket.getDataSets().iterator();
                                while (dataSets.hasNext()) {
                                    DataSet ds = dataSets.next();
                                    for (DataPoint dp : ds.getDataPoints()) {
                                        for (Field field : dp.getDataType().getFields()) {
                                            if (field.getName().equals(Field.FIELD_STEPS.getName())) {
                                                bucketSteps += dp.getValue(field).asInt();
                                            }
                                            if (field.getName().equals(Field.FIELD_DISTANCE.getName())) {
                                                bucketDistance += dp.getValue(field).asFloat();
                                            }
                                        }
                                        someData = true;
                                    }
                                }
                                // An hour is stored only if it has positive steps or distance.
                                // bucketCnt <= 23 keeps indexes inside the 24-hour range, so on a
                                // 25-hour day the last bucket is dropped. Example: a bucket with 0
                                // steps and 0.0 distance leaves that hour's sample untouched.
                                if (someData && ((bucketSteps > 0 || bucketDistance > 0.0f) && bucketCnt <= 23)) {
                                    track.setSample(bucketCnt, bucketSteps, bucketDistance);
                                }
                                // The index advances for every bucket, stored or not, so it stays
                                // equal to the hour offset from the day's start.
                                bucketCnt++;
                            }
                            // acquire() here is paired with the release() after the block, whether
                            // or not anything is written.
                            SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
                            // When hasData() reports false, no statements are compiled and the
                            // table is left as it is.
                            if (track.hasData()) {
                                float[] steps = track.hourlySteps;
                                float[] distance = track.hourlyDistance;
                                StringBuilder sb = new StringBuilder();
                                sb.append("UPDATE ");
                                sb.append("hourly_steps");
                                sb.append(" SET ");
                                sb.append("steps");
                                sb.append(" = ?,");
                                sb.append("distance");
                                sb.append(" = ?");
                                sb.append(" WHERE ");
                                sb.append("unix_date");
                                sb.append(" = ?");
                                sb.append(" AND ");
                                sb.append("hour");
                                sb.append(" = ?");
                                // Both statements are compiled once and then rebound for each hour
                                // in the loop.
                                SQLiteStatement updateStmt = db.compileStatement(sb.toString());
                                sb.setLength(0);
                                sb.append("INSERT INTO ");
                                sb.append("hourly_steps");
                                sb.append(" (");
                                sb.append("steps");
                                sb.append(", ");
                                sb.append("distance");
                                sb.append(", ");
                                sb.append("unix_date");
                                sb.append(", ");
                                sb.append("hour");
                                sb.append(")");
                                sb.append(" VALUES ( ?, ?, ?, ?)");
                                SQLiteStatement insertStmt = db.compileStatement(sb.toString());
                                db.beginTransaction();
                                // Only hours with a positive value are written; a zero hour leaves
                                // any existing row for that hour unchanged.
                                for (int bucketCnt2 = 0; bucketCnt2 < 24; bucketCnt2++) {
                                    if (steps[bucketCnt2] > 0.0f || distance[bucketCnt2] > 0.0f) {
                                        updateStmt.clearBindings();
                                        // Values are bound as text. A float step count such as
                                        // 1234.0 goes in as the string "1234.0", and the hour as
                                        // "7" rather than an integer.
                                        updateStmt.bindString(1, String.valueOf(steps[bucketCnt2]));
                                        updateStmt.bindString(2, String.valueOf(distance[bucketCnt2]));
                                        updateStmt.bindLong(3, track.unixDate);
                                        updateStmt.bindString(4, String.valueOf(bucketCnt2));
                                        // Updating first and inserting only when no row matched
                                        // means a repeat sync of the same day overwrites that
                                        // hour's row instead of adding another.
                                        if (updateStmt.executeUpdateDelete() == 0) {
                                            insertStmt.clearBindings();
                                            insertStmt.bindString(1, String.valueOf(steps[bucketCnt2]));
                                            insertStmt.bindString(2, String.valueOf(distance[bucketCnt2]));
                                            insertStmt.bindLong(3, track.unixDate);
                                            insertStmt.bindString(4, String.valueOf(bucketCnt2));
                                            insertStmt.executeInsert();
                                        }
                                    }
                                }
                                // Marking success before endTransaction commits all hours of the
                                // day as one unit.
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                updateStmt.close();
                                insertStmt.close();
                            }
                            DatabaseManager.getInstance().release();
                        }
                        // Posted only when the task succeeded, after any database write has
                        // finished.
                        MediaHelper.syncHandler.postRequest(syncRequest);
                    }
                }
            };
            // The listener runs on the main thread, so the database writes above happen there, not
            // on this HandlerThread.
            response.addOnCompleteListener(TaskExecutors.MAIN_THREAD, callback);
            // Returning true marks the message handled while the read is still pending.
            return true;
        }
    };

    /**
     * The context is reused for every history client this thread creates.
     */
    public FitHourlyThread(Context context) {
        super("Google Fit hourly request thread");
        this.context = context;
    }
}
