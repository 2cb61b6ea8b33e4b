package com.drabevik.treadmill;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartGoesToSetup() {
        AppHost.server();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = AppHost.nextStarted(5000);
        assertEquals(SetupScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
