/*
 * Background task that loads every chat message with one user whose sent_date is strictly later
 * than afterDate, newest first, and passes the list to a MessageCallback while holding
 * MessageStore.dbLock.
 */
package app.treadmill.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Record;

import java.util.ArrayList;
import java.util.List;

public final class LoadNewerMessagesTask implements Runnable
{
    public final long userId;
    public final long afterDate;
    public final MessageStore.MessageCallback callback;

    public LoadNewerMessagesTask(long userId, long afterDate, MessageStore.MessageCallback callback)
    {
        this.userId = userId;
        this.afterDate = afterDate;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        synchronized (MessageStore.dbLock) {
            String[] columns = new String[]{"sender_id", "receiver_id", "message", "sent_date"};
            // The strict > excludes a message whose date equals afterDate, so passing the date of
            // the newest message already shown returns only messages added after it; no LIMIT is
            // applied, so every newer row is returned.
            String selection = "( receiver_id == ? OR sender_id == ? ) AND sent_date > ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(userId), String.valueOf(afterDate)};

            SQLiteDatabase database = DatabaseManager.getInstance().acquire().getReadableDatabase();

            final Cursor c = database
                    .query(false, "chat_member_messages", columns, selection, selectionArgs, null, null, "sent_date DESC", null);

            List<Record> records = new ArrayList<>();

            if (c.moveToFirst())
            {
                do {
                    records.add(new Record(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3)));
                }
                while (c.moveToNext());
            }
            c.close();

            // The callback runs on the task's thread, inside dbLock and before release, and it
            // receives -1 as minDate.
            if (callback != null)
                callback.onMessagesLoaded(records, -1);

            DatabaseManager.getInstance().release();
        }
    }
}
