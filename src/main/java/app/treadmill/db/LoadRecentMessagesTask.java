/*
 * Background task that loads the latest limit chat messages with one user, newest first, and marks
 * each Record by whether it carries a remote message id. It passes the list to a MessageCallback
 * with -1 as minDate.
 */
package app.treadmill.db;

import android.database.Cursor;

import app.calendar.model.Record;

import java.util.ArrayList;
import java.util.List;

public final class LoadRecentMessagesTask implements Runnable
{
    public final long userId;
    public final int limit;
    public final MessageStore.MessageCallback callback;

    public LoadRecentMessagesTask(long userId, int limit, MessageStore.MessageCallback callback)
    {
        this.userId = userId;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        synchronized (MessageStore.dbLock) {
            String[] columns = new String[]{"sender_id", "receiver_id", "message", "sent_date", "remote_message_id"};
            // With no extra date condition, this selection needs no parentheses to keep the OR
            // grouped.
            String selection = "receiver_id == ? OR sender_id == ?";
            String[] selectionArgs = new String[] {String.valueOf(userId), String.valueOf(userId)};

            final Cursor c = DatabaseManager.getInstance().acquire().getReadableDatabase()
                    .query(false, "chat_member_messages", columns, selection, selectionArgs, null, null, "sent_date DESC", String.valueOf(limit));

            List<Record> records = new ArrayList<>();

            if (c.moveToFirst())
            {
                do {
                    Record r = new Record(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3));
                    // -1 is the column default, so rows holding -1 get active set to false, while
                    // any other id, such as one written by updateRemoteMessageId, gives true.
                    r.active = c.getLong(4) != -1;
                    records.add(r);
                }
                while (c.moveToNext());
            }
            c.close();

            if (callback != null)
                callback.onMessagesLoaded(records, -1);

            DatabaseManager.getInstance().release();
        }
    }
}
