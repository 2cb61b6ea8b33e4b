/*
 * Exercises a friend's profile screen against seeded data. The data is local fitness steps for
 * this user, plus a day's steps upload, an entry under "ua" and a poke message sent to the server
 * for Bea, followed by a pull. The test checks the comparison chart and totals, paging to an older
 * week, and the chat button. It opens a second screen while stateB is 1, which must show the
 * friend once stateB becomes 2 after a push. Last, it deletes the friend and checks the server's
 * answer to Bea.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ViewProfileTest {
    @Test
    public void aFriendsProfileComparesStatsBadgesAndCharts() throws Exception {
        long now = System.currentTimeMillis();
        // Today gets 4,321 steps and fifteen days ago gets 2,000, so this user's all-time total is
        // 6,321 and the older steps land in an earlier chart week.
        FitnessStore.addSteps(now - 1000, now, 4321);
        FitnessStore.addSteps(now - 15 * 86400000L, now - 15 * 86400000L + 1000, 2000);
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        JSONObject bea = AppHost.device("Bea");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Bea's day is uploaded with "sk" 5000 under today's yyyyMMdd key, the 5,000 her side of
        // the chart shows.
        AppHost.call("steps/updateSteps", "dID", bea.getString("dID"), "at", bea.getString("at"),
                "hs", "[{\"sdk\":\"" + today + "\",\"sk\":5000,\"mk\":3500}]", "ua", "[{\"aid\":3,\"ad\":\"" + today + "\",\"t\":2}]");
        AppHost.befriend(bea);
        // The poke from Bea to this user, "See you at 6", is the last message the profile must
        // show.
        AppHost.call("friends/pokeFriend", "dID", bea.getString("dID"), "at", bea.getString("at"), "psid", bea.getString("dID"), "preid", me,
                "pm", "See you at 6", "psd", String.valueOf(now));
        AppHost.pull(main);
        // Clearing the queue lets nextStarted pick up the intent that openProfile starts.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();
        AppNavigator.getInstance().openProfile(main, bea.getLong("dID"));
        ViewProfileScreenActivity profile = AppHost.launch(AppHost.nextStarted(1000));
        AppHost.idle(1000);

        // This week's chart and totals (me left, the friend right), all-time steps and distance, badges,
        // the last message.
        List<String> texts = AppHost.texts(profile);
        // Texts 2 to 6 are this week's two totals with their labels and the week title, and texts
        // 12 to 15 are the all-time steps and distances for both sides.
        assertEquals(Arrays.asList("4,321", "Steps", "5,000", "Steps", "This week"), texts.subList(2, 7));
        assertEquals(Arrays.asList("6,321", "5,000", "0.00mi", "2.17mi"), texts.subList(12, 16));
        // The text "3000 steps" must appear exactly twice.
        assertEquals(2, Collections.frequency(texts, "3000 steps"));
        assertTrue(texts.toString(), texts.contains("See you at 6"));
        // Paging the chart back: the week of the older steps.
        profile.comparisonView.chart.setCurrentItem(0);
        AppHost.idle(500);
        assertEquals(Arrays.asList("2,000", "Steps", "0", "Steps"), AppHost.texts(profile).subList(2, 6));

        // The toolbar's chat button opens the chat with this friend.
        AppHost.tap(profile, profile.getString(R.string.menu_chat));
        Intent chat = AppHost.nextStarted(1000);
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea.getLong("dID"), chat.getLongExtra("did", -1));

        // Opened while the steps load again (marked as MediaHelper.requestSync does), the screen
        // waits for them, through a resume and a message, then shows the friend.
        AppNavigator.getInstance().contexts.add(main);
        MediaHelper.readyState.stateB = 1;
        AppNavigator.getInstance().openProfile(main, bea.getLong("dID"));
        ViewProfileScreenActivity waiting = AppHost.launch(AppHost.nextStarted(1000));
        AppHost.push("d", "1", "data", Base64.encodeToString(("{\"nm\":1,\"did\":" + bea.getString("dID") + ",\"pm\":\"See you at 6\"}").getBytes(), Base64.DEFAULT));
        // This change goes through setStateB, unlike the field write above, and afterwards the
        // waiting screen's title must read Bea.
        MediaHelper.readyState.setStateB((byte) 2);
        AppHost.idle(500);
        assertEquals("Bea", waiting.getSupportActionBar().getTitle());

        // Deleting the friend (after the warning) ends the friendship on the server too.
        AppHost.tap(profile, profile.getString(R.string.delete_friend));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(300);
        assertTrue(profile.isFinishing());
        // Bea's next call, with "fsd2" naming this user, must report "fdk":1 once the app has told
        // the server.
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", bea.optString("dID"), "at", bea.optString("at"),
                "fsd2", "[{\"fid\":" + me + ",\"v\":1}]").toString().contains("\"fdk\":1"), 5000));
    }
}
