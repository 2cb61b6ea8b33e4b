package com.drabevik.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class SetUpStartTest {
    /** Started from an invite link (the launcher start is the tab tests' way in). */
    @Test
    public void setUpStartGoesToMainWithTheLink() {
        Uri link = Uri.parse("http://www.app-backend.example/treadmill/index.php/steps/open/1234");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        view.setClassName(AppHost.app(), AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashScreenActivity splash = AppHost.launch(view);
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
    }
}
