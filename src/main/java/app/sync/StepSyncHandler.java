/*
 * Runs step and achievement work in the background and delivers the results through a
 * MessageHandler. Tasks run on a cached thread pool, fill in a Request's value and call
 * postRequest. postRequest wraps the request in a Message so handleMessage can later call its
 * ResultCallback. updateUnixDates rewrites stored dates in one transaction, deleteRecords removes
 * all data tied to a user, and queryAchievement finds one achievement of a given type for a user.
 * sendRequest sends a track to the fit manager's data thread instead of this handler.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Message;

import app.base.MessageHandler;
import app.calendar.model.Tile;
import app.calendar.model.Track;
import app.core.GoogleFitManager;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.model.entry.AltitudeEntry;
import app.model.entry.Entry;
import app.model.entry.LabelEntry;
import app.layout.LayoutHelper;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StepSyncHandler implements MessageHandler.Callback {
   public MessageHandler handler;
   public ExecutorService executor;

   public StepSyncHandler() {
      this.handler = new MessageHandler(this);
      // A cached pool makes threads as needed and reuses idle ones, so submitted tasks run at the
      // same time with no set order between them.
      this.executor = Executors.newCachedThreadPool();
   }

   @Override
   public void handleMessage(Message msg, int what) {
      // The what code is ignored, every message is read as carrying a Request, and a null obj is
      // skipped.
      Request request = (Request) msg.obj;
      if (request != null) {
         request.listener.onResult(request.value);
      }
   }

   public void postRequest(Request request) {
      // A request without a listener is never posted, which is why handleMessage can call the
      // listener without a null check.
      if (request.listener != null) {
         Message message = this.handler.obtainMessage();
         message.obj = request;
         this.handler.sendMessage(message);
      }
   }

   /**
    * Deletes user 1 daily steps and all hourly steps, recomputes dates for tracks whose date
    * string has 8 characters, then writes unix_date for every track in one transaction.
    */
   public void updateUnixDates() {
      AppUtils.deleteDailySteps(1L);
      AppUtils.deleteAllHourlySteps();
      synchronized (MediaHelper.calendarSource.lock) {
         for (Track entry : MediaHelper.calendarSource.tracks) {
            String dateString = entry.date.toString();
            // only dates in the 8-character form get a recomputed unix date
            if (dateString.length() == 8) {
               // unixDate and date are both set from the same parsed millis; tracks with other
               // date lengths keep their unixDate, which is still written below.
               long unixDate = entry.unixDate = ImageMath.parseDateToMillis(dateString);
               entry.date.setFromMillis(unixDate);
            }
         }
      }
      DatabaseManager instance = DatabaseManager.getInstance();
      SQLiteDatabase database = instance.acquire().getWritableDatabase();
      SQLiteStatement statement = database.compileStatement("UPDATE daily_steps SET unix_date = ? WHERE user_id = ? AND date = ?");
      // All row updates are committed together, because setTransactionSuccessful is called before
      // endTransaction.
      database.beginTransaction();
      for (Track entry : MediaHelper.calendarSource.tracks) {
            statement.clearBindings();
            statement.bindLong(1, entry.unixDate);
            statement.bindString(2, String.valueOf(entry.userId));
            // The date match uses date after setFromMillis above, so it depends on the updated
            // string.
            statement.bindString(3, entry.date.toString());
            statement.executeUpdateDelete();
      }

      database.setTransactionSuccessful();
      database.endTransaction();
      statement.close();
      DatabaseManager.getInstance().release();
   }

   /**
    * The request goes to the data thread of the GoogleFitManager held in MediaHelper.contextBase,
    * with the track stored in both value and extra. Unlike postRequest, it is sent even when the
    * callback is null, and the cast fails if contextBase is any other type.
    */
   public void sendRequest(ResultCallback callback, Track data) {
      Request request = new Request(callback);
      request.value = data;
      request.extra = data;
      GoogleFitManager fitManager = (GoogleFitManager) MediaHelper.contextBase;
      Message message = Message.obtain();
      message.obj = request;
      fitManager.dataThread.handler.sendMessage(message);
   }

   /**
    * On the executor, removes everything tied to tile.localId as a user id: calendar tracks,
    * daily steps, achievement records, the image named by tile.avatarPath, and matching step entries
    * and their events.
    */
   public void deleteRecords(final Context context, final Tile tile) {
      // The task is submitted to the executor of the shared MediaHelper.syncHandler, which need
      // not be this instance.
      StepSyncHandler syncHandler = MediaHelper.syncHandler;
      Runnable task = new Runnable() {
            @Override
            public void run() {
               long userId = tile.localId;
               ArrayList<Track> removedTracks = new ArrayList<>();
               synchronized (MediaHelper.calendarSource.dailyLock) {
                  for (Track track : MediaHelper.calendarSource.dailyTracks) {
                     // Matches are gathered first and then removed in one removeAll after the
                     // loop, so the list is never changed while it is being iterated.
                     if (track.userId == userId) {
                        removedTracks.add(track);
                     }
                  }
                  if (removedTracks.size() > 0) {
                     MediaHelper.calendarSource.dailyTracks.removeAll(removedTracks);
                  }
               }
               AppUtils.deleteDailySteps(tile.localId);
               AppUtils.deleteAchievementRecords(tile.localId);
               MediaHelper.deleteFile(context, tile.avatarPath);
               long ownerId = tile.localId;
               ArrayList<Long> m = new ArrayList<>();
               synchronized (MediaHelper.steps.lock) {
                  // The iterator's own remove is used so entries can be deleted during the walk.
                  Iterator<Entry> iterator = MediaHelper.steps.steps.iterator();
                  while (iterator.hasNext()) {
                     Entry cVar = iterator.next();
                     int type = cVar.type;
                     long eventId;
                     // Type 10 entries are read as AltitudeEntry and type 17 as LabelEntry. Either
                     // kind is removed when its value equals the user's localId, and its id is
                     // kept for deleting stored events. Example: localId 3 and a type 17 entry
                     // with value 3 and id 42, so the entry is removed and 42 is collected.
                     // Entries of other types stay.
                     if (type == 10 && ((AltitudeEntry) cVar).value == ownerId) {
                        iterator.remove();
                        eventId = cVar.id;
                     } else {
                        if (type != 17 || ((LabelEntry) cVar).value != ownerId) {
                           continue;
                        }
                        iterator.remove();
                        eventId = cVar.id;
                     }
                     m.add(Long.valueOf(eventId));
                  }
               }
               // Events are deleted after the steps lock is released, in a single call for all
               // collected ids.
               if (m.size() > 0) {
                  AppUtils.deleteEventsByIds(m);
               }
            }
         };
      syncHandler.executor.submit(task);
   }

   /**
    * Carries state between a background task and its callback. value is the result handed to the
    * listener, and timestamp and extra hold extra inputs that other code reads.
    */
   public static class Request {
      public long timestamp;
      public Object extra;
      public Object value;
      public ResultCallback listener;

      public Request(ResultCallback listener) {
         this.listener = listener;
      }
   }

   /**
    * Runs the lookup on this executor and always posts the request afterwards, with value left
    * null when no row matches.
    */
   public void queryAchievement(ResultCallback callback, final long userId, final int type) {
      final Request request = new Request(callback);
      this.executor.submit(new Runnable() {
            @Override
            public void run() {
               // Type 5 asks for a MAX over achievement_records.date, and the other types ask for
               // a MAX over achievements.value. Both branches otherwise build the same join and a
               // filter on user id and type. The StringBuilder is reused: setLength(0) clears it
               // between the join, each selected column and the where clause.
               if (type == 5) {
                  DatabaseManager instance = DatabaseManager.getInstance();
                  SQLiteDatabase database = instance.acquire().getWritableDatabase();
                  StringBuilder explorer = new StringBuilder();
                  explorer.append("achievement_records");
                  explorer.append(" JOIN ");
                  explorer.append("achievements");
                  explorer.append(" ON ");
                  explorer.append("achievement_records");
                  LayoutHelper.appendJoin(explorer, ".", "achievement_id", " = ", "achievements");
                  explorer.append(".");
                  explorer.append("achievement_id");
                  String joinWords = explorer.toString();
                  explorer.setLength(0);
                  String[] products = {LayoutHelper.qualifiedColumn(explorer, "achievement_records", ".", "achievement_id"), null};
                  explorer.setLength(0);
                  explorer.append("MAX(");
                  explorer.append("achievement_records");
                  explorer.append(".");
                  products[1] = LayoutHelper.appendColumn(explorer, "date", ")");
                  explorer.setLength(0);
                  explorer.append("achievement_records");
                  explorer.append(".");
                  explorer.append("user_id");
                  LayoutHelper.appendJoin(explorer, " = ?", " AND ", "achievements", ".");
                  String butter = LayoutHelper.appendColumn(explorer, "type", " = ?");
                  app.model.workout.Tile achieve = null;
                  // Both where arguments are bound as strings, and this branch passes the literal
                  // 5 as the type.
                  Cursor cursor = database.query(joinWords, products, butter, new String[]{String.valueOf(userId), String.valueOf(5)}, null, null, null);
                  if (cursor.moveToFirst()) {
                     // The cursor is closed and the database released before findAchievement is
                     // called, so the lookup runs with no database hold.
                     int id = cursor.getInt(cursor.getColumnIndex("achievement_id"));
                     cursor.close();
                     DatabaseManager.getInstance().release();
                     achieve = MediaHelper.achievements.findAchievement(id);
                  } else {
                     cursor.close();
                     DatabaseManager.getInstance().release();
                  }
                  request.value = achieve;
               } else {
                  DatabaseManager instance2 = DatabaseManager.getInstance();
                  SQLiteDatabase database2 = instance2.acquire().getWritableDatabase();
                  StringBuilder selectBuilder = new StringBuilder();
                  selectBuilder.append("achievement_records");
                  selectBuilder.append(" JOIN ");
                  selectBuilder.append("achievements");
                  selectBuilder.append(" ON ");
                  selectBuilder.append("achievement_records");
                  LayoutHelper.appendJoin(selectBuilder, ".", "achievement_id", " = ", "achievements");
                  selectBuilder.append(".");
                  selectBuilder.append("achievement_id");
                  String joinWords2 = selectBuilder.toString();
                  selectBuilder.setLength(0);
                  String[] products2 = {LayoutHelper.qualifiedColumn(selectBuilder, "achievements", ".", "achievement_id"), null};
                  selectBuilder.setLength(0);
                  selectBuilder.append("MAX(");
                  selectBuilder.append("achievements");
                  selectBuilder.append(".");
                  products2[1] = LayoutHelper.appendColumn(selectBuilder, "value", ")");
                  selectBuilder.setLength(0);
                  selectBuilder.append("achievement_records");
                  selectBuilder.append(".");
                  selectBuilder.append("user_id");
                  LayoutHelper.appendJoin(selectBuilder, " = ?", " AND ", "achievements", ".");
                  String wrapped = LayoutHelper.appendColumn(selectBuilder, "type", " = ?");
                  app.model.workout.Tile achievement = null;
                  // Here the caller's type is bound as the second where argument.
                  Cursor query = database2.query(joinWords2, products2, wrapped, new String[]{String.valueOf(userId), String.valueOf(type)}, null, null, null);
                  if (query.moveToFirst()) {
                     int achievementId = query.getInt(query.getColumnIndex("achievement_id"));
                     query.close();
                     DatabaseManager.getInstance().release();
                     achievement = MediaHelper.achievements.findAchievement(achievementId);
                  } else {
                     query.close();
                     DatabaseManager.getInstance().release();
                  }
                  request.value = achievement;
               }
               StepSyncHandler.this.postRequest(request);
            }
         });
   }
}
