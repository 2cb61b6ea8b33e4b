/*
 * Seeds the resume counter at 5, with consent already asked, then resumes the main activity up to
 * the 11th time and watches which activity starts next. Only the 7th resume starts the review
 * dialog wrapper. The dialog launched from that intent finishes by itself. Resumes 8 to 11 start
 * nothing, although the counter keeps climbing to 11.
 */
package app.review.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ReviewPromptTest {
    @Test
    public void seventhCountedResumeAsksForReviewOnce() {
        // Launch count 4 with "analytics_consent_requested" set puts this launch past the consent
        // prompt; "ina_app_resume_count" 5 makes the resume in setup() the 6th.
        AppHost.app().getSharedPreferences("prefs", 0).edit().putInt("analytics_consent_launch_count", 4)
                .putBoolean("analytics_consent_requested", true).putInt("ina_app_resume_count", 5).commit();
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        // The 6th resume: no prompt.
        assertNull(AppHost.nextStarted(500));

        // The 7th: the review flow is asked for and its dialog started, once.
        controller.pause().resume();
        // Allows up to 2 s for the review request to produce its started intent.
        Intent review = AppHost.nextStarted(2000);
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());
        // The wrapper intent carries a "confirmation_intent" extra, and the wrapper component must
        // be enabled before it can open.
        assertNotNull(review.getParcelableExtra("confirmation_intent"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, AppHost.app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(AppHost.app(), PlayCoreDialogWrapperActivity.class)));
        Activity dialog = AppHost.launch(review);
        AppHost.idle(300);
        // The dialog activity ends on its own within 300 ms.
        assertTrue(dialog.isFinishing());

        for (int resume = 8; resume <= 11; resume++) {
            controller.pause().resume();
        }
        // 5 seeded plus six resumes (the one in setup, the 7th, and four in the loop) gives 11.
        assertEquals(11, AppHost.app().getSharedPreferences("prefs", 0).getInt("ina_app_resume_count", 0));
        assertNull(AppHost.nextStarted(500));
    }
}
