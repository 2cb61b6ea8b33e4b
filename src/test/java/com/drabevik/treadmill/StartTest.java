/*
 * Drives a first launch end to end on Robolectric: the launcher intent leads to the setup screen,
 * whose tutorial pages are tapped through in order (get started, fitness connect, location and
 * contacts permissions, a typed name, done) until the main screen is requested. Each next screen
 * is launched by hand from the intent the previous one started. Unlike the other tests here, it
 * sets no application class in @Config.
 */
package com.drabevik.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.calendar.EditUserNameDialog;
import app.imaging.util.MediaHelper;
import testing.AppHost;

// Native graphics: the name dialog's rounded box has nine radii, which Android takes and the legacy
// graphics shadow does not.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void firstStartGoesThroughSetupToMain() {
        // Launches whatever activity the package's launcher intent resolves to; its first start
        // request must be the setup screen.
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        Intent next = AppHost.nextStarted(5000);
        assertEquals(SetupScreenActivity.class.getName(), next.getComponent().getClassName());

        Activity setup = AppHost.launch(next);
        AppHost.tap(setup, setup.getString(R.string.tutorial_get_started));
        AppHost.tap(setup, setup.getString(R.string.google_fit));
        // Connecting finds location not yet allowed: the permissions page comes next.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(setup).contains(setup.getString(R.string.tutorial_permission_location)), 5000));
        // The connect step has stored 1 under "ds" in the "prefs" file by the time the permissions
        // page shows.
        assertEquals(1, setup.getSharedPreferences("prefs", 0).getInt("ds", 0));
        AppHost.tap(setup, setup.getString(R.string.tutorial_permission_location));
        // Each permission tap raises a request, which allowRequested answers before the next page
        // is tapped.
        AppHost.allowRequested(setup);
        AppHost.tap(setup, setup.getString(R.string.tutorial_permission_contacts));
        AppHost.allowRequested(setup);
        AppHost.tap(setup, setup.getString(R.string.tutorial_permissions_view_next));
        // A typed name stays, over the account's.
        AppHost.tap(setup, setup.getString(R.string.add_name_hint));
        // The name field opens EditUserNameDialog, so it is taken as the latest dialog right after
        // the tap.
        EditUserNameDialog name = (EditUserNameDialog) ShadowDialog.getLatestDialog();
        name.nameInput.setText("Ann");
        name.saveButton.performClick();
        AppHost.tap(setup, setup.getString(R.string.save_continue));
        assertTrue(AppHost.texts(setup).contains("Ann"));
        // The done button's label is built with the app name as its argument, so the same format
        // is used to find it.
        AppHost.tap(setup, setup.getString(R.string.tutorial_done, setup.getString(R.string.app_name)));

        next = AppHost.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Setup must already be finishing once main has been requested.
        assertTrue(setup.isFinishing());
        MainActivity main = AppHost.launch(next);
        // Main opens with currentTab 3 and the today-steps label, and contextBase.state is 0, as
        // after the invite-link start.
        assertEquals(3, main.screenController.currentTab);
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.steps_today)));
        assertEquals(0, MediaHelper.contextBase.state);
    }
}
