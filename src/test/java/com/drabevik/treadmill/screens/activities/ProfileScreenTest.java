/*
 * Checks that the user's own profile, reached through a friend's friends list, changes only the
 * step goal. The goal text starts GoalScreenActivity for a result, and the test returns a
 * cancelled result and then a confirmed one, each carrying 8000 under "new steps". The cancel runs
 * first, while the goal is still 10000; the confirm then moves it to 8000.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabevik.treadmill.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.feed.FriendAdapter;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ProfileScreenTest {
    @Test
    public void ownProfileScreenKeepsTheDialsGoalOnly() throws Exception {
        Activity main = AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        JSONObject bea = AppHost.device("Bea");
        AppHost.befriend(bea);
        AppHost.pull(main);
        // Opened as the app opens it: the user's own row ("Me") in a friend's friends list.
        AppNavigator.getInstance().openProfile(main, bea.getLong("dID"));
        ViewProfileScreenActivity friend = AppHost.launch(AppHost.nextStarted(1000));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(friend).contains(friend.getString(R.string.me)), 5000));
        ((FriendAdapter.FriendViewHolder) friend.friendsView.recyclerView.findViewHolderForAdapterPosition(0)).infoView.performClick();
        ProfileScreenActivity profile = AppHost.launch(AppHost.nextStarted(1000));
        assertTrue(AppHost.texts(profile).contains(MediaHelper.friendsStore.getSelfFriend().name));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            profile.profileView.goalText.performClick();
            ShadowActivity.IntentForResult dial = Shadows.shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(GoalScreenActivity.class.getName(), dial.intent.getComponent().getClassName());
            // The result is delivered between pause and resume, the order a real return from
            // another screen takes.
            host.callActivityOnPause(profile);
            Shadows.shadowOf(profile).receiveResult(dial.intent, result, new Intent().putExtra("new steps", 8000));
            host.callActivityOnResume(profile);
            // The back arrow cancels and leaves the goal; a confirmed dial saves its value.
            assertEquals(result == Activity.RESULT_OK ? 8000 : 10000, MediaHelper.timeline.defaultInterval);
            assertEquals(result == Activity.RESULT_OK ? "8,000" : "10,000", profile.profileView.goalText.getText().toString());
        }
    }
}
