package com.drabevik.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.drabevik.treadmill.screens.activities.MutualFriendScreenActivity;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class SetUpStartTest {
    /** Started from an invite link (the launcher start is the tab tests' way in): the inviter's request, accepted. */
    @Test
    public void setUpStartGoesToMainWithTheLink() throws Exception {
        JSONObject ivy = AppHost.device("Ivy");
        Uri link = Uri.parse("http://www.app-backend.example/treadmill/index.php/steps/open/" + ivy.getString("dID"));
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        view.setClassName(AppHost.app(), AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashScreenActivity splash = AppHost.launch(view);
        // The app registers (its push token's service) while the splash shows.
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        Intent next = AppHost.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash stays up at least 800 ms; the main screen starts a new task, with the link.
        assertTrue(splash.getElapsedMillis() >= 800);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("com.drabevik.treadmill.screens.main.k_l_data", next.getAction());
        assertEquals(link, next.getData());
        assertEquals(0, MediaHelper.contextBase.state);
        MainActivity main = AppHost.launch(next);
        assertEquals(3, main.screenController.currentTab);
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.steps_today)));
        // The inviter's screen opens with the request; accepting it makes both friends on the server.
        Intent request = AppHost.nextStarted(10000);
        assertEquals(ivy.getLong("dID"), request.getLongExtra("did", -1));
        MutualFriendScreenActivity inviter = AppHost.launch(request);
        AppHost.tap(inviter, inviter.getString(R.string.accept_friend_request));
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        assertTrue(AppHost.waitFor(() -> AppHost.call("steps/updateSteps", "dID", ivy.optString("dID"), "at", ivy.optString("at"))
                .toString().contains("\"fik\":[{\"did\":" + me), 5000));
    }
}
