/*
 * Writes to the local chat message table and defines the callback and lock shared with the message
 * loader tasks. Each write method starts its own thread, which takes dbLock, acquires the helper
 * from DatabaseManager, runs one insert or update and then releases the helper. The loader tasks
 * take the same lock, so these writes and their reads run one at a time.
 */
package app.treadmill.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.Record;

import java.util.List;

public class MessageStore
{
    public interface MessageCallback
    {
        /**
         * records arrive newest first; minDate is the conversation's earliest sent_date when
         * called from LoadOlderMessagesTask and -1 when called from the other three loaders.
         */
        void onMessagesLoaded(List<Record> records, long minDate);
    }

    public static Object dbLock = new Object();

    public static void insertMessage(final long senderId, final long receiverId, final String message, final long addedDate, final long messageId)
    {
        // Each call starts a separate thread, so two calls made in a row may reach the database in
        // either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (dbLock) {
                    SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();

                    ContentValues cv = new ContentValues();
                    cv.put("sender_id", senderId);
                    cv.put("receiver_id", receiverId);
                    cv.put("message", message);
                    cv.put("sent_date", addedDate);
                    cv.put("remote_message_id", messageId);

                    db.insert("chat_member_messages", "message", cv);

                    DatabaseManager.getInstance().release();
                }
            }
        }).start();
    }

    public static void updateRemoteMessageId(final long senderId, final long receiverId, final long sendDate, final long remoteMessageId)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (dbLock) {
                    SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();

                    ContentValues cv = new ContentValues();
                    cv.put("remote_message_id", remoteMessageId);

                    // Rows are matched by sender, receiver and sent date together; every matching
                    // row gets the new id, and when no row matches nothing changes.
                    db.update("chat_member_messages", cv, "sender_id = ? AND receiver_id = ? AND sent_date = ?",
                            new String[]{String.valueOf(senderId), String.valueOf(receiverId), String.valueOf(sendDate)});

                    DatabaseManager.getInstance().release();
                }
            }
        }).start();
    }
}
