/*
 * Drives one round of step upload and friend-data download against the test server. Steps are put
 * in the fitness store before the main activity starts. A second device, registered through
 * AppHost.call, names itself, sends a friend request and a poke, and a pull must store that user
 * and the message locally. After the request is accepted on the requests screen, the second
 * device's step call must receive this device's 4321 steps, and its own day total and achievement
 * record must arrive with the next pull. The count helper checks local tables with COUNT(*)
 * queries.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevik.treadmill.screens.activities.FriendRequestsScreenActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.feed.FriendRequestAdapter;
import app.imaging.util.MediaHelper;
import app.treadmill.db.DatabaseManager;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ServerSyncTest {
    @Test
    public void stepsGoUpAndFriendsDataComesDown() throws Exception {
        long now = System.currentTimeMillis();
        // The 1000-long span ending at now puts all 4321 steps in one recent interval, the figure
        // later read back from the server.
        FitnessStore.addSteps(now - 1000, now, 4321);
        Activity main = AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        // Formatted as yyyyMMdd, the form the friend's "sdk" and "ad" entries carry, so the day
        // total and the achievement land on today.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

        JSONObject friend = AppHost.call("device/registerDevice");
        String id = friend.getString("dID");
        String at = friend.getString("at");
        AppHost.call("device/updateDevice", "dID", id, "at", at, "cu", "Bea");
        // The request names this device in "did" by the remote id read above.
        AppHost.call("friends/sendFriendRequests", "dID", id, "at", at, "fr", "[{\"did\":\"" + me + "\",\"rd\":\"" + now + "\"}]");
        AppHost.call("friends/pokeFriend", "dID", id, "at", at, "psid", id, "preid", me, "pm", "Hi", "psd", String.valueOf(now));
        pull(main);
        // Both checks sit in one polled condition, so the wait lasts until both rows are present;
        // state 0 is the new user before acceptance.
        assertTrue(AppHost.waitFor(() -> count("users WHERE name = 'Bea' AND state = 0") == 1
                && count("chat_member_messages WHERE message = 'Hi' AND sender_id = " + id) == 1, 5000));

        // Accepted on the requests screen; then the friend's day and badge come with the next pull.
        FriendRequestsScreenActivity requests = Robolectric.buildActivity(FriendRequestsScreenActivity.class).setup().get();
        // Gives the screen time to load the request; findViewHolderForAdapterPosition returns null
        // for a position that has not been laid out.
        AppHost.idle(500);
        ((FriendRequestAdapter.RequestViewHolder) requests.requestsList.findViewHolderForAdapterPosition(0)).acceptButton.performClick();
        JSONObject[] mine = new JSONObject[1];
        // Polls the friend's step call until a reply carries "fsd2", keeping the latest reply in
        // the one-element array so that the passing reply is the one read below.
        assertTrue(AppHost.waitFor(() -> (mine[0] = AppHost.call("steps/updateSteps", "dID", id, "at", at,
                "fsd2", "[{\"fid\":" + me + ",\"v\":0}]")).has("fsd2"), 5000));
        // "fsd2" is keyed by this device's remote id, and its first entry's "sk" must equal the
        // 4321 steps added at the start.
        assertEquals(4321, mine[0].getJSONObject("fsd2").getJSONArray(me).getJSONObject(0).getInt("sk"));
        AppHost.call("steps/updateSteps", "dID", id, "at", at, "hs", "[{\"sdk\":\"" + today + "\",\"sk\":5000,\"mk\":3.5}]",
                "ua", "[{\"aid\":3,\"ad\":\"" + today + "\",\"t\":2}]");
        pull(main);
        // The local id is needed because daily_steps and achievement_records are matched on
        // user_id with it.
        long bea = MediaHelper.friendsStore.findByRemoteId(Long.parseLong(id)).localId;
        assertTrue(AppHost.waitFor(() -> count("achievement_records WHERE achievement_id = 3 AND user_id = " + bea) == 1, 5000));
        assertEquals(1, count("daily_steps WHERE steps = 5000 AND user_id = " + bea));
    }

    private static void pull(Activity activity) {
        boolean[] pulled = new boolean[1];
        MediaHelper.serverSync.pullData(activity, done -> pulled[0] = done);
        assertTrue(AppHost.waitFor(() -> pulled[0], 10000));
    }

    /**
     * The argument is placed right after FROM, so callers pass a table name plus a WHERE clause.
     * The database is taken through acquire and handed back in finally, so release runs even when
     * the query throws. The cursor is closed first by try-with-resources.
     */
    private static int count(String from) {
        SQLiteDatabase db = DatabaseManager.getInstance().acquire().getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + from, null)) {
            // COUNT(*) yields exactly one row, so moving to the first row is enough; when nothing
            // matches, the value is 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            DatabaseManager.getInstance().release();
        }
    }
}
