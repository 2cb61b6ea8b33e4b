/*
 * Background task for paging back through a chat with one user. It loads up to limit messages sent
 * strictly before beforeDate, newest first. It then reads the earliest sent_date of the whole
 * conversation and passes both the list and that date to a MessageCallback.
 */
package app.treadmill.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Record;

import java.util.ArrayList;
import java.util.List;

public final class LoadOlderMessagesTask implements Runnable
{
    public final long userId;
    public final long beforeDate;
    public final int limit;
    public final MessageStore.MessageCallback callback;

    public LoadOlderMessagesTask(long userId, long beforeDate, int limit, MessageStore.MessageCallback callback)
    {
        this.userId = userId;
        this.beforeDate = beforeDate;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        synchronized (MessageStore.dbLock) {
            String[] columns = new String[]{"sender_id", "receiver_id", "message", "sent_date"};
            String selection = "( receiver_id == ? OR sender_id == ? ) AND sent_date < ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), String.valueOf(userId), String.valueOf(beforeDate)};

            SQLiteDatabase database = DatabaseManager.getInstance().acquire().getReadableDatabase();

            // The limit string becomes SQL LIMIT; for example, with limit 20 and beforeDate set to
            // the oldest shown message's date, the 20 messages just older than it come back,
            // newest first.
            final Cursor c = database
                    .query(false, "chat_member_messages", columns, selection, selectionArgs, null, null, "sent_date DESC", String.valueOf(limit));

            List<Record> records = new ArrayList<>();

            if (c.moveToFirst())
            {
                do {
                    records.add(new Record(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3)));
                }
                while (c.moveToNext());
            }
            c.close();

            // MIN(sent_date) ignores beforeDate and limit, so when the last record in the list
            // carries this date, the conversation's oldest message has been loaded.
            final Cursor minCursor = database.query("chat_member_messages", new String[]{"MIN (sent_date)"}, "( receiver_id == ? OR sender_id == ? )",
                    new String[]{String.valueOf(userId), String.valueOf(userId)}, null, null, null);
            minCursor.moveToFirst();
            long minDate = minCursor.getLong(0);
            minCursor.close();

            if (callback != null)
                callback.onMessagesLoaded(records, minDate);

            DatabaseManager.getInstance().release();
        }
    }
}
