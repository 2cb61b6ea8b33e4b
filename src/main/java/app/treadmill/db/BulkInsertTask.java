package app.treadmill.db;

import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies a JSON array of server messages into chat_member_messages, reusing one compiled insert
 * statement for every row while holding dbLock.
 */
public final class BulkInsertTask implements Runnable
{
    public final JSONArray messages;
    public final long ownId;

    public BulkInsertTask(JSONArray messages, long ownId)
    {
        this.messages = messages;
        this.ownId = ownId;
    }

    @Override
    public void run()
    {
        synchronized (MessageStore.dbLock) {
            final SQLiteStatement sqLiteStatement = DatabaseManager.getInstance().acquire().getWritableDatabase()
                    .compileStatement("INSERT INTO chat_member_messages (sender_id, receiver_id, message, sent_date, remote_message_id) " +
                            "VALUES ( ?, ?, ?, ?, ?)");

            for (int i = 0; i < messages.length(); ++i) {
                // If an element lacks any of the five keys or has a value that cannot be read,
                // that element is skipped and the loop goes on to the next one.
                try {
                    final JSONObject data = messages.getJSONObject(i);

                    final long sender = data.getLong("psid");
                    final long receiver = data.getLong("preid");
                    final long mid = data.getLong("prid");
                    final long date = data.getLong("psd");
                    final String message = data.getString("pm");

                    // Messages whose sender is ownId are not inserted; only rows from other
                    // senders are stored.
                    if (ownId != sender) {
                        // Clears the previous element's values so nothing carries over into this
                        // insert.
                        sqLiteStatement.clearBindings();
                        sqLiteStatement.bindLong(1, sender);
                        sqLiteStatement.bindLong(2, receiver);
                        sqLiteStatement.bindString(3, message);
                        sqLiteStatement.bindLong(4, date);
                        sqLiteStatement.bindLong(5, mid);
                        sqLiteStatement.executeInsert();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            DatabaseManager.getInstance().release();
        }
    }
}
