/*
 * Checks the periodic sync chain: once the device's registration reply is handled, fitness data
 * seeded into FitnessStore is picked up when the scheduled alarm fires, run as job work, stored
 * locally and uploaded, so another device sees it in the day's global ranking. Registration must
 * finish before the alarm fires, and the alarm must be scheduled before it can be fetched. JobWork
 * is installed as a shadow so the queued work is run by the test.
 */
package com.drabevik.treadmill.data.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.imaging.util.MediaHelper;
import app.service.SyncAlarmScheduler;
import testing.AppHost;
import testing.JobWork;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class, shadows = JobWork.class)
public class BackgroundSyncTest {
    @Test
    public void alarmRunsSyncThatStoresAndUploadsNewFitSteps() throws Exception {
        Application app = AppHost.app();
        // An earlier run registered the device: the push token's registration, and its reply
        // taken as AppNavigator takes it on a start.
        SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
        // Runs the started services so the push-token registration completes and its reply is
        // written to prefs.
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> prefs.contains("com.drabevik.registration_response"), 10000));
        MediaHelper.serverSync.handleRegistrationResponse(app, new JSONObject(prefs.getString("com.drabevik.registration_response", null)));
        long now = System.currentTimeMillis();
        // One window from 60 s to 30 s ago holding 4321 steps and a distance of 3000.
        FitnessStore.addSteps(now - 60000, now - 30000, 4321);
        FitnessStore.addDistance(now - 60000, now - 30000, 3000f);

        SyncAlarmScheduler.getInstance(app).scheduleSync(0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // scheduleSync(0) sets the alarm two hours ahead: now + 7,200,000 ms, with 5 s slack for
        // the time since now was read.
        assertEquals(now + 2 * 60 * 60 * 1000, alarm.getTriggerAtMs(), 5000);

        // Sending the alarm's PendingIntent delivers it; idling lets it queue the job, and
        // JobWork.run() must report exactly one run.
        alarm.operation.send();
        AppHost.idle(200);
        assertEquals(1, JobWork.run());
        assertTrue(AppHost.waitFor(() -> MediaHelper.calendarSource.getSteps() == 4321, 20000));
        // Another device reads today's global ranking, which holds the steps this one uploaded.
        JSONObject other = AppHost.call("device/registerDevice");
        // The second device's credentials, as key and value pairs for AppHost.call.
        String[] me = {"dID", String.valueOf(other.getLong("dID")), "at", other.getString("at")};
        // The day ranking must show sk 4321 and mk 3000, the seeded steps and distance.
        assertTrue(AppHost.waitFor(() -> AppHost.call("ranking/getGlobalRanking2/day", me).toString().contains("\"sk\":4321,\"mk\":3000"), 20000));
    }
}
