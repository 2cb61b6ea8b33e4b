/*
 * Background task that fetches the newest chat message exchanged with one user, sent or received,
 * and hands it to a MessageCallback as a list of zero or one Record.
 */
package app.treadmill.db;

import android.database.Cursor;

import app.calendar.model.Record;

import java.util.ArrayList;
import java.util.List;

public final class LoadLastMessageTask implements Runnable
{
    public final long userId;
    public final MessageStore.MessageCallback callback;

    public LoadLastMessageTask(long userId, MessageStore.MessageCallback callback)
    {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        synchronized (MessageStore.dbLock) {
            String[] columns = new String[]{"sender_id", "receiver_id", "message", "sent_date"};
            String selection = "( receiver_id == ? OR sender_id == ? )";
            String[] selectionArgs = new String[] {String.valueOf(userId), String.valueOf(userId)};

            final Cursor c = DatabaseManager.getInstance().acquire().getReadableDatabase()
                    .query(false, "chat_member_messages", columns, selection, selectionArgs, null, null, "sent_date DESC", null);

            List<Record> records = new ArrayList<>();

            // Rows come ordered by sent_date DESC, so the first row is the latest message, and an
            // empty conversation yields an empty list.
            if (c.moveToFirst())
                records.add(new Record(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3)));
            c.close();

            // -1 is passed as minDate because no earliest date is computed here.
            if (callback != null)
                callback.onMessagesLoaded(records, -1);

            DatabaseManager.getInstance().release();
        }
    }
}
