/*
 * Uploads pending step, friend, achievement and chat data to the updateSteps endpoint on the sync
 * handler's executor. sync shows the caller's progress bar. The background task then gathers
 * unsynced tracks, weekly progress, friend state changes, unsynced achievement rows and
 * undelivered chat messages into one form. It posts the form with the given tag and time and hands
 * the reply and the collected listeners to ServerSync.handleServerResponse with code 3. Afterwards
 * it hides the progress bar and either starts a queued follow-up sync from the pending fields or
 * clears them.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;

import app.calendar.model.Track;
import app.calendar.model.Record;
import app.calendar.model.Stats;
import app.calendar.model.Tile;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.listeners.ToggleListener;
import app.push.HttpRequest;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.HideProgressRunnable;
import app.treadmill.db.DatabaseManager;
import app.treadmill.db.MessageStore;
import app.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepSyncer {
    /**
     * Together with pendingTag and pendingTime, holds the arguments for a follow-up sync; the
     * three are reset after a run that has none queued.
     */
    public Context context;
    public String pendingTag;
    public long pendingTime;
    public boolean hasPending = false;
    /**
     * Listeners queued here are copied into the next run's listener list, and the field is then
     * cleared.
     */
    public ArrayList<ToggleListener> pendingSteps = new ArrayList<>();

    public void sync(final Context context, final long time, final String tag, final ToggleListener listener) {
        // The progress bar is shown only for a BaseToolbarActivity caller and only on its UI
        // thread, since the rest of the work runs on the executor.
        if (context instanceof BaseToolbarActivity) {
            final BaseToolbarActivity activity = (BaseToolbarActivity) context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (activity.progressBar != null) {
                        activity.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        MediaHelper.syncHandler.executor.submit(new Runnable() {
            public void run() {
                URL url = null;
                try {
                    url = new URL(ServerSync.apiUrl + "/steps/updateSteps");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Working on a copy means the reply goes to the listeners gathered now, while new
                // ones can queue in pendingSteps for a later run.
                ArrayList<ToggleListener> listeners = new ArrayList<>();
                listeners.addAll(pendingSteps);
                pendingSteps.clear();

                if (listener != null) {
                    listeners.add(listener);
                }

                // Wait up to 30 seconds for a pending login to finish
                int attempts = 0;
                // An interrupt is only logged and does not end the wait, and the upload goes ahead
                // even if the flag is still set after the last try.
                while (ServerSync.facebookLoginPending) {
                    if (attempts >= 30) {
                        break;
                    }
                    attempts++;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                ServerSync.syncInProgress = true;

                HashMap<String, String> params = new HashMap<>();
                params.put("at", MediaHelper.session.userToken);

                CalendarSource calendarSource = MediaHelper.calendarSource;
                JSONArray historyArray = new JSONArray();
                try {
                    synchronized (calendarSource.lock) {
                        for (Track entry : calendarSource.tracks) {
                            // A track is sent when it is not yet synced and has steps or distance,
                            // and the current track is always sent; for example, an unsynced day
                            // with 0 steps and 0.0 distance is skipped unless it is the current
                            // one.
                            if (!entry.synced && (entry.steps > 0 || entry.distance > 0.0F) || entry == calendarSource.current) {
                                JSONObject obj = new JSONObject();
                                obj.put("sk", entry.steps);
                                obj.put("mk", entry.distance);
                                obj.put("sdk", entry.date.toString());
                                obj.put("sid", entry.dayId);
                                historyArray.put(obj);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tracks added before any JSONException still go out in "hs".
                params.put("hs", historyArray.toString());

                // Weekly progress "alp" is sent only when every ReadyState byte is 2.
                if (MediaHelper.readyState.allStatesReady()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
                    // The stats cover the current week, using the week-based year, month and week
                    // of year from a calendar whose first day follows the user's setting.
                    Stats stats = MediaHelper.calendarSource.getStats(2, 1L, AppUtils.getWeekYear(calendar), calendar.get(Calendar.MONTH), calendar.get(Calendar.WEEK_OF_YEAR));

                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    // Moving to the user's first weekday and back keeps the time of day, so the
                    // span is the elapsed part of the week. Example: Monday-first, Wednesday 14:00
                    // gives Monday 14:00 to Wednesday 14:00.
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                    long weekStart = calendar.getTimeInMillis();
                    calendar.set(Calendar.DAY_OF_WEEK, day);
                    long weekEnd = calendar.getTimeInMillis();

                    float[] period = ImageMath.resizeForElapsed(0, new long[]{weekStart, weekEnd}, stats.values);
                    // computeProgress's result is multiplied by 100 before sending, so a result of
                    // 0.5 is sent as "50.0".
                    float elapsedPercent = ImageMath.computeProgress(stats.sumValues(), period, 0) * 100.0F;
                    params.put("alp", String.valueOf(elapsedPercent));
                }

                // The self friend's sync date and version go in every request, as text.
                params.put("hssd2", new StringBuilder("").append(MediaHelper.friendsStore.getSelfFriend().syncDate).toString());
                params.put("v", "" + MediaHelper.friendsStore.getSelfFriend().version);

                boolean hasNewFriends = false;
                // Friends in state 0 are sent under "nfr" with remote ID, request date and state;
                // this scan only decides whether the key is added at all.
                Iterator<Tile> iterator = MediaHelper.friendsStore.friends.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().state == 0) {
                        hasNewFriends = true;
                        break;
                    }
                }
                if (hasNewFriends) {
                    JSONArray nfrArray = new JSONArray();
                    try {
                        for (Tile friend : MediaHelper.friendsStore.friends) {
                            if (friend.state == 0) {
                                JSONObject obj = new JSONObject();
                                obj.put("did", friend.remoteId);
                                obj.put("rd", friend.requestDate);
                                obj.put("frs", friend.state);
                                nfrArray.put(obj);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.put("nfr", nfrArray.toString());
                }

                // Friends in state 1 go under "fsd2" with their version, "mpid" is always 0, and
                // the key is omitted when there are none.
                JSONArray fsdArray = new JSONArray();
                try {
                    for (Tile friend : MediaHelper.friendsStore.friends) {
                        if (friend.state == 1) {
                            JSONObject obj = new JSONObject();
                            obj.put("fid", friend.remoteId);
                            obj.put("mpid", 0);
                            obj.put("v", friend.version);
                            fsdArray.put(obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (fsdArray.length() > 0) {
                    params.put("fsd2", fsdArray.toString());
                }

                SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
                // Only rows with synced = 0 for the literal user_id 1 are read; each acquire of
                // the database manager is paired with a release after the cursor is closed.
                Cursor cursor = db.query("achievement_records", null, "user_id = ? AND synced = ?", new String[]{String.valueOf(1), String.valueOf(0)}, null, null, null);

                JSONArray uaArray = new JSONArray();
                if (cursor.moveToFirst()) {
                    int achievementIdColumn = cursor.getColumnIndex("achievement_id");
                    int dateColumn = cursor.getColumnIndex("date");

                    do {
                        int achievementId = cursor.getInt(achievementIdColumn);
                        // A row whose achievement ID has no match in MediaHelper.achievements is
                        // skipped, and a JSONException drops only that row.
                        app.model.workout.Tile achievement = MediaHelper.achievements.findAchievement(achievementId);
                        if (achievement != null) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("aid", achievement.achievementId);
                                obj.put("ad", ImageMath.formatDate(cursor.getLong(dateColumn)));
                                obj.put("t", achievement.kind);
                                uaArray.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
                DatabaseManager.getInstance().release();
                // "ua" is always sent, as an empty array when no rows qualify.
                params.put("ua", uaArray.toString());

                boolean hasRemovedFriends = false;
                Iterator<Tile> iterator2 = MediaHelper.friendsStore.friends.iterator();
                while (iterator2.hasNext()) {
                    if (iterator2.next().state == 3) {
                        hasRemovedFriends = true;
                        break;
                    }
                }
                // Friends in state 3 are sent as a plain array of remote IDs under "frr".
                if (hasRemovedFriends) {
                    JSONArray frrArray = new JSONArray();
                    for (Tile friend : MediaHelper.friendsStore.friends) {
                        if (friend.state == 3) {
                            frrArray.put(friend.remoteId);
                        }
                    }
                    params.put("frr", frrArray.toString());
                }

                // The location is only sent once per session
                Location currentLocation = MediaHelper.session.location;
                // Setting friendsRefreshPending here is what stops later runs from sending "l" and
                // "ln" again while it stays true.
                if (currentLocation != null && !MediaHelper.serverSync.friendsRefreshPending) {
                    MediaHelper.serverSync.friendsRefreshPending = true;
                    params.put("l", String.valueOf(currentLocation.getLatitude()));
                    params.put("ln", String.valueOf(currentLocation.getLongitude()));
                }

                Object chatLock = MessageStore.dbLock;
                String[] columns = new String[]{"sender_id", "receiver_id", "message", "sent_date"};
                String where = "remote_message_id = ?";
                String[] whereArgs = new String[]{String.valueOf(-1)};

                // Only messages not yet delivered (remote_message_id still -1) are read, newest first.
                Cursor chatCursor = DatabaseManager.getInstance().acquire().getReadableDatabase().query(false, "chat_member_messages", columns, where, whereArgs, null, null, "sent_date DESC", null);
                ArrayList<Record> records = new ArrayList<>();

                // Rows come back in descending sent_date order and are copied into Record objects
                // before the cursor is closed and the manager released.
                if (chatCursor.moveToFirst()) {
                    do {
                        Record record = new Record(chatCursor.getLong(0), chatCursor.getLong(1), chatCursor.getString(2), chatCursor.getLong(3));
                        records.add(record);
                    } while (chatCursor.moveToNext());
                }

                chatCursor.close();
                DatabaseManager.getInstance().release();

                // "npm" is added only when at least one undelivered message exists.
                if (records.size() > 0) {
                    JSONArray pmArray = new JSONArray();
                    try {
                        for (Record record : records) {
                            JSONObject obj = new JSONObject();
                            obj.put("psid", record.senderId);
                            obj.put("preid", record.receiverId);
                            obj.put("pm", record.text);
                            obj.put("psd", record.createdMillis);
                            pmArray.put(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.put("npm", pmArray.toString());
                }

                // The caller's tag and time fill the two leading HttpRequest arguments, where the
                // other tasks pass device ID values.
                HttpRequest request = new HttpRequest(tag, time, 1, 5, url, params);
                String response = AppUtils.postRemoteRequest(context, request);
                // The reply, unchecked here, goes to handleServerResponse with code 3 and the
                // listeners collected at the start of the run.
                MediaHelper.serverSync.handleServerResponse(context, response, 3, listeners);

                if (context instanceof BaseToolbarActivity) {
                    final BaseToolbarActivity baseActivity = (BaseToolbarActivity) context;
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (baseActivity.progressBar != null) {
                                // Hiding waits 1000 ms after the reply has been handled, via
                                // HideProgressRunnable.
                                baseActivity.progressBar.postDelayed(new HideProgressRunnable(baseActivity), 1000L);
                            }
                        }
                    });
                }

                // A queued follow-up goes through sync again, so it shows the bar and submits a
                // new executor task, using the stored context rather than this run's.
                if (hasPending) {
                    hasPending = false;
                    sync(StepSyncer.this.context, pendingTime, pendingTag, (ToggleListener) null);
                } else {
                    // With nothing queued, the stored follow-up arguments are reset to null and 0.
                    StepSyncer.this.context = null;
                    pendingTime = 0L;
                    pendingTag = null;
                }

                if (context instanceof BaseToolbarActivity) {
                    final BaseToolbarActivity baseActivity = (BaseToolbarActivity) context;
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (baseActivity.progressBar != null) {
                                baseActivity.progressBar.postDelayed(new HideProgressRunnable(baseActivity), 1000L);
                            }
                        }
                    });
                }
            }
        });
    }
}
