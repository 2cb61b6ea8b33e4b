/*
 * Seeds 4,321 local steps and a last known GPS fix, starts the app, and registers a second device
 * named Dan with 9,000 steps today at nearby coordinates. It then submits a RankingFetchTask on
 * the sync executor for each mode and type, 8 in all, and checks the record each one fills. Dan
 * must be first and the local user second, flags must be 1, and a global record must hold one
 * detail while a regional one must hold a positive step count.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class RankingFetchTaskTest {
    @Test
    public void rankingsLoadForEachKind() throws Exception {
        long now = System.currentTimeMillis();
        // Fewer than Dan's 9,000, so Dan ranks first and the local user second.
        FitnessStore.addSteps(now - 1000, now, 4321);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        // Dan's update below uses coordinates close to this fix, 48.21 and 16.38.
        fix.setTime(now);
        Shadows.shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity main = AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        JSONObject other = AppHost.call("device/registerDevice");
        String id = other.getString("dID");
        String at = other.getString("at");
        AppHost.call("device/updateDevice", "dID", id, "at", at, "cu", "Dan");
        // "hs" holds one day keyed by today's date in yyyyMMdd, with 9,000 steps.
        AppHost.call("steps/updateSteps", "dID", id, "at", at, "l", "48.21", "ln", "16.38",
                "hs", "[{\"sdk\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\",\"sk\":9000,\"mk\":6.5}]");

        // What the leaderboard panel runs on a cache miss: mode 3 global, 2 regional; day to year.
        for (byte mode = 2; mode <= 3; mode++) {
            for (int type = 1; type <= 4; type++) {
                // The record is taken before the task runs, so the wait polls the same object the
                // task fills.
                StepLog.StepRecord record = MediaHelper.stepLog.findOrCreate(mode, type);
                MediaHelper.syncHandler.executor.submit(new RankingFetchTask(MediaHelper.serverSync, mode, type, main));
                // time > 0 means the record has been filled; the mode/type message names the case
                // that timed out.
                assertTrue(mode + "/" + type, AppHost.waitFor(() -> record.time > 0, 10000));
                assertEquals("Dan", record.pending.get(0).user.name);
                // localId 1 belongs to the local user, who ranks second behind Dan.
                assertEquals(1L, record.pending.get(1).user.localId);
                assertEquals(1, record.flags);
                assertTrue(mode == 3 ? record.details.size() == 1 : record.steps > 0);
            }
        }
    }
}
