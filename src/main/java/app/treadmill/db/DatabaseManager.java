/*
 * Holds one process-wide DatabaseHelper and a reference count so that callers share a single
 * helper. init creates the helper, and acquire returns null until init has run. Each acquire or
 * getHelper adds one to openCount, and each release subtracts one, closing the helper when the
 * count reaches zero.
 */
package app.treadmill.db;

import android.content.Context;

public class DatabaseManager
{
    public int openCount = 0;
    public static DatabaseManager instance;
    public DatabaseHelper helper;

    public static synchronized DatabaseManager getInstance()
    {
        if (instance == null)
            instance = new DatabaseManager();

        return instance;
    }

    public synchronized DatabaseHelper acquire()
    {
        ++openCount;

        return helper;
    }

    /**
     * The same as acquire, under the name ServerSync uses.
     */
    public synchronized DatabaseHelper getHelper()
    {
        return acquire();
    }

    public synchronized void init(Context context)
    {
        if (helper == null)
            helper = new DatabaseHelper(context);
    }

    public synchronized void release()
    {
        boolean lastClose = --openCount == 0;

        if (lastClose && helper != null)
            helper.close();
    }
}
