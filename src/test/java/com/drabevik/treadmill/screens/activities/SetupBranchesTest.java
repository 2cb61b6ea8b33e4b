/*
 * Walks two setup branches without the AppHost.SetUp application, starting the app from its
 * launcher intent. An offline start first shows the no-connection page, until a connectivity
 * broadcast hides its overlay. The test then reaches the permissions page, where back must return
 * to the data-source choice. flowState is only compared with the values 300 and 200.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.drabevik.treadmill.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SetupBranchesTest {
    @Test
    public void noConnectionWhileOfflineAndBackFromPermissions() {
        ConnectivityManager manager = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = Shadows.shadowOf(manager);
        // The active network info is kept so it can be put back after the offline part.
        NetworkInfo online = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // The launcher activity hands over to SetupScreenActivity, which nextStarted then returns.
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        SetupScreenActivity setup = AppHost.launch(AppHost.nextStarted(5000));
        AppHost.idle(500);
        assertTrue(AppHost.texts(setup).contains(setup.getString(R.string.tutorial_no_connection_title)));

        network.setActiveNetworkInfo(online);
        // The info is restored before the broadcast, so anything the screen reads on receiving it
        // shows a connection.
        setup.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertTrue(AppHost.waitFor(() -> setup.overlayView.getVisibility() == View.GONE, 3000));
        AppHost.tap(setup, setup.getString(R.string.tutorial_get_started));
        AppHost.tap(setup, setup.getString(R.string.google_fit));
        assertTrue(AppHost.waitFor(() -> setup.flowState == 300, 5000));
        // Both allowed in the system's settings meanwhile: a tap on each row lets setup continue.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        AppHost.tap(setup, setup.getString(R.string.tutorial_permission_location));
        AppHost.tap(setup, setup.getString(R.string.tutorial_permission_contacts));
        // Once both rows are tapped, the source selection's view with id 10 must be enabled.
        assertTrue(setup.sourceSelectView.findViewById(10).isEnabled());
        // Back from the permissions page goes back to the data-source choice, not out of setup.
        setup.onBackPressed();
        AppHost.idle(500);
        assertEquals(200, setup.flowState);
        assertTrue(AppHost.texts(setup).contains(setup.getString(R.string.google_fit)));
        assertFalse(setup.isFinishing());
    }
}
