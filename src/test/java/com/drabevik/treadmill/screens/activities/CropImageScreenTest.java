/*
 * Checks CropImageScreenActivity's width cap and its handling of a new intent: on a 5000 px screen
 * a 1000×500 bitmap is shown 4096 wide and 2048 high, keeping its 2:1 shape, and the "source" byte
 * of a later intent replaces tempState, which starts from the first intent's source.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.display.ScreenMetrics;
import app.navigation.AppNavigator;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class CropImageScreenTest {
    @Test
    public void widthCappedAt4096AndNewIntentReadsItsOwnSource() {
        // Set before the activity is built and set up.
        AppNavigator.getInstance().savedBitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        ActivityController<CropImageScreenActivity> screen = Robolectric.buildActivity(CropImageScreenActivity.class,
                new Intent(AppHost.app(), CropImageScreenActivity.class).putExtra("source", (byte) 1)).setup();
        CropImageScreenActivity crop = screen.get();
        assertEquals(1, crop.tempState);
        // On a screen wider than 4096 px the photo keeps its shape at 4096 px wide.
        ScreenMetrics.screenWidth = 5000;
        crop.showScaledBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), (byte) 1);
        Bitmap shown = ((BitmapDrawable) crop.cropView.getDrawable()).getBitmap();
        assertEquals(4096, shown.getWidth());
        // Scale 4096 / 1000 = 4.096, and 500 × 4.096 = 2048.
        assertEquals(2048, shown.getHeight());
        // Brought back with a camera photo, the screen takes the new intent's source.
        screen.newIntent(new Intent(AppHost.app(), CropImageScreenActivity.class).putExtra("source", (byte) 2));
        assertEquals(2, crop.tempState);
    }
}
