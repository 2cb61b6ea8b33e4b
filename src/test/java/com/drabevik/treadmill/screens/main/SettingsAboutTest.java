/*
 * Launches the main screen with the consent prefs preset, opens settings and taps each about row
 * in turn. It checks the activity each tap starts: the developer's store page, the privacy page
 * after the dialog's positive button, and a mail and a share, each wrapped in a chooser. It then
 * signs in to Facebook and switches the consent row to personalised.
 */
package com.drabevik.treadmill.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.drabevik.treadmill.R;
import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class SettingsAboutTest {
    @Test
    public void aboutRowsOpenWhatTheySay() {
        // From the fourth launch on, with the consent already asked, settings has the consent row.
        AppHost.app().getSharedPreferences("prefs", 0).edit()
                .putInt("analytics_consent_launch_count", 4).putBoolean("analytics_consent_requested", true).commit();
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_settings).performClick();
        AppHost.idle(1000);
        // Drops activities started during launch, so each started() call below returns the one its
        // own tap caused.
        Shadows.shadowOf(AppHost.app()).clearNextStartedActivities();

        AppHost.tap(main, main.getString(R.string.our_apps));
        assertTrue(started().getDataString().startsWith("https://play.google.com/store/apps/developer"));

        AppHost.tap(main, main.getString(R.string.privacy_policy));
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.privacy_title), Shadows.shadowOf(privacy).getTitle());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertEquals("http://www.app.example/privacy.html", started().getDataString());

        AppHost.tap(main, main.getString(R.string.support));
        // The started intent is a chooser; the mail itself travels in its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        AppHost.tap(main, main.getString(R.string.share));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.drabevik.treadmill"));

        // Facebook: logs in through the sign-in stand-in.
        AppHost.tap(main, main.getString(R.string.login_fb));
        // A non-null current token means the login completed.
        assertNotNull(AccessToken.getCurrentAccessToken());

        // Consent: personalised ads allowed, as the row then says.
        AppHost.tap(main, main.getString(R.string.non_personalized));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.personalized)));
        // Read with a default of false, so a missing key fails the check.
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("analytics_enabled_by_user", false));
    }

    private static Intent started() {
        // Each call takes the next intent off Robolectric's queue of started activities, and
        // returns null once the queue is empty.
        return Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
    }
}
