/*
 * Creates and seeds the app's SQLite database through SQLiteOpenHelper, using the name treadmillDB
 * at schema version 1. SQLiteOpenHelper calls onCreate once, when the database file does not yet
 * exist. onCreate builds eight tables for users, daily and hourly step counts, goals,
 * achievements, achievement records, events and chat messages. It then fills achievements with
 * three groups of rows built from parallel arrays. onUpgrade is the hook for moving an existing
 * database from one version number to the next.
 */
package app.treadmill.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Passes the fixed database name and version 1 with no cursor factory; raising this version
     * number is what makes SQLiteOpenHelper call onUpgrade on an existing database.
     */
    public DatabaseHelper(Context context)
    {
        super(context, "treadmillDB", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Visits each intermediate version once, in ascending order, so a database two versions
        // behind runs the step for oldVersion + 1 and then the step for oldVersion + 2; with only
        // a default branch, no step alters the schema.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // remote_id is UNIQUE, so inserting a second users row with an already stored remote id
        // fails, while several rows may still hold a null remote_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS users ("
                + "local_id INTEGER PRIMARY KEY,"
                + "remote_id INTEGER UNIQUE,"
                + "name TEXT,"
                + "version INTEGER DEFAULT 0,"
                + "sync_date INTEGER,"
                + "activity_level NUMERIC,"
                + "state INTEGER DEFAULT 0,"
                + "request_date NUMERIC,"
                + "friends_count INTEGER,"
                + "avatar_path TEXT,"
                + "new_messages INTEGER DEFAULT 0,"
                + "unread_messages INTEGER DEFAULT 0"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS daily_steps("
                + "day_id INTEGER PRIMARY KEY,"
                + "user_id INTEGER,"
                + "synced NUMERIC,"
                + "unix_date NUMERIC,"
                + "date TEXT,"
                + "steps NUMERIC,"
                + "distance NUMERIC"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS hourly_steps("
                + "unix_date NUMERIC,"
                + "hour INTEGER,"
                + "steps INTEGER,"
                + "distance NUMERIC"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS goals("
                + "goal_id INTEGER PRIMARY KEY,"
                + "steps INTEGER,"
                + "date NUMERIC,"
                + "synced NUMERIC"
                + ")");

        // achievements has no primary key or unique column, so nothing in the table rejects
        // duplicate rows; the seeding below relies on onCreate running only once per database
        // file.
        db.execSQL("CREATE TABLE IF NOT EXISTS achievements("
                + "achievement_id NUMERIC,"
                + "resources_key TEXT,"
                + "link TEXT,"
                + "type NUMERIC,"
                + "value NUMERIC"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS achievement_records("
                + "ar_id INTEGER PRIMARY KEY,"
                + "user_id INTEGER,"
                + "achievement_id INTEGER,"
                + "date NUMERIC,"
                + "synced NUMERIC"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS events("
                + "_id INTEGER PRIMARY KEY,"
                + "type INTEGER,"
                + "date TEXT,"
                + "seen INTEGER,"
                + "day_id INTEGER,"
                + "ref_date NUMERIC,"
                + "remote_user_id INTEGER,"
                + "achievement_id INTEGER,"
                + "value NUMERIC,"
                + "text TEXT"
                + ")");

        // remote_message_id defaults to -1, and LoadRecentMessagesTask treats any other value as
        // an active message.
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_member_messages("
                + "message_id INTEGER AUTO INCREMENT,"
                + "sender_id NUMERIC,"
                + "receiver_id NUMERIC,"
                + "message TEXT,"
                + "sent_date NUMERIC,"
                + "remote_message_id NUMERIC DEFAULT -1"
                + ")");

        // populating animals achievements
        final String[] names = new String[] {"coral", "snail", "tortoise", "sloth", "chicken", "mouse", "squirrel", "snake", "human",
                "racerunner", "elephant", "kangaroo", "jackal", "hyena", "leopard", "zebra", "wolf", "elk", "fox", "horse", "tiger",
                "gazelle", "lion", "hare", "wildebeest", "pronghorn", "cheetah"};

        final int[] goals = new int[] {3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 12000, 15000, 20000, 25000, 30000, 35000, 40000,
                45000, 50000, 55000, 60000, 65000, 70000, 75000, 80000, 85000, 90000, 95000, 100000};

        final int[] animalsAchievementIds = new int[] {3, 4, 5, 6, 7, 8, 9, 10, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
                33, 34, 35, 36, 37};

        ContentValues values = new ContentValues();

        // names, goals and animalsAchievementIds are parallel arrays indexed together, and the
        // bound 27 equals their length, so an entry added to one must be added to all three and
        // the bound raised; for example, i = 0 stores achievement 3 with key coral and value 3000.
        for (int i = 0; i < 27; ++i) {
            // values is reused across iterations, and clearing it keeps any key from the previous
            // row out of the next insert.
            values.clear();
            values.put("achievement_id", animalsAchievementIds[i]);
            values.put("resources_key", names[i]);
            values.put("link", "");
            // type tags the group: 2 for these step-goal rows, 4 for the distance rows and 5 for
            // the one-off rows.
            values.put("type", 2);
            values.put("value", goals[i]);

            // The nullColumnHack argument link only matters for an empty ContentValues, which
            // cannot occur here because five keys are always set.
            db.insert("achievements", "link", values);
        }

        // populating distance achievement
        final String[] distanceNames = new String[] {"marathon", "ultramarathon", "suezcanal", "parismetro", "sanmarino", "iss",
                "grandcanyon", "seychelles", "hst", "hongkong", "indy500", "swcp", "portugal", "southafrica", "barbados", "switzerland",
                "oman", "columbiariver", "panama", "turkey", "danuberiver", "tat", "nigeria", "unitedkingdom", "estonia", "botswana",
                "mekongriver", "rwanda", "cuba", "yellowriver", "burma", "git", "kuwait", "amazonriver", "italy", "japan", "canada",
                "czechrepublic", "argentina", "bhutan", "adt", "france", "iceland", "china", "spain", "brazil"};

        final int[] distanceAchievements = new int[] {42, 100, 163, 213, 292, 386, 446, 508, 600, 733, 804, 1016, 1214, 1400, 1600,
                1852, 2092, 2250, 2490, 2648, 2860, 3000, 3237, 3519, 3794, 4013, 4350, 4700, 5076, 5465, 5876, 6166, 6608, 6992,
                7600, 8050, 8893, 9487, 9861, 10578, 10944, 11882, 12890, 14500, 15947, 16885};

        final int[] distanceAchievementsIds = new int[] {13, 14, 38, 39, 40, 41, 15, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54,
                55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};

        // Uses the same parallel-array pattern with 46 entries; the ids are not in order, so i = 6
        // stores id 15 for grandcanyon with value 446, between ids 41 and 42.
        for (int i = 0; i < 46; ++i) {
            values.clear();
            values.put("achievement_id", distanceAchievementsIds[i]);
            values.put("resources_key", distanceNames[i]);
            values.put("link", "");
            values.put("type", 4);
            values.put("value", distanceAchievements[i]);

            db.insert("achievements", "link", values);
        }

        // populating one-off achievements
        final String[] oneOffNames = new String[] {"invite5friends", "beatdr5row", "beatwr3row", "sharedailyactivity", "viewmoreapps",
                "liftgoalbeat", "reachgoalforaweek", "raiseAL3wrow", "reach3xgoal", "makefriend4wrow", "pokefriend",
                "view5profiles", "666steps666sec", "welcome"};

        // One-off achievements use negative ids, so they never collide with the positive ids of
        // the other two groups, and each stores value 1.
        final int[] oneOffAchievementIds = new int[] {-1, -2, -3, -4, -5, -8, -9, -14, -6, -10, -11, -12, -13, -15};

        for (int i = 0; i < 14; ++i) {
            values.clear();
            values.put("achievement_id", oneOffAchievementIds[i]);
            values.put("resources_key", oneOffNames[i]);
            values.put("link", "");
            values.put("type", 5);
            values.put("value", 1);

            db.insert("achievements", "link", values);
        }
    }
}
