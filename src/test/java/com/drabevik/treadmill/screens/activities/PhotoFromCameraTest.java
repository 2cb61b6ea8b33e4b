/*
 * Checks the camera path to the avatar crop. A fake camera app is registered so the capture intent
 * resolves, and the test plays the camera by writing a JPEG through the Uri the app passed, then
 * returning RESULT_OK. It expects the app's temporary photo path to be cleared once the result
 * arrives. The crop screen must show the photo at screen width, and its change-photo action must
 * start a new capture and set the path again. The avatar and dialog taps reuse
 * PhotoFromGalleryTest's helpers.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFromCameraTest {
    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCrop() throws Exception {
        // A camera app on the device.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = Shadows.shadowOf(AppHost.app().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        // An implicit startActivity only matches filters that include CATEGORY_DEFAULT, so the
        // category below is what lets the capture intent find this camera.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_profile).performClick();
        AppHost.idle(500);
        PhotoFromGalleryTest.tapAvatar(main.screenController.profileScreen.controller.avatarView.avatarView);
        Dialog pick = ShadowDialog.getLatestDialog();
        PhotoFromGalleryTest.tapText(pick.getWindow().getDecorView(), main.getString(R.string.pick_image_dialog_camera_title));

        // The camera gets a content Uri of the app's file provider and writes the photo through it.
        Intent capture = AppHost.nextStarted(3000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.drabevik.treadmill.fileprovider", output.getAuthority());
        // Writing through the content resolver checks that the app's file provider accepts writes
        // to the Uri, as a real camera would need.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(MediaHelper.tempPhotoPath);

        // The crop screen shows it at the screen's width; its "change photo" asks the camera again.
        CropImageScreenActivity crop = AppHost.launch(AppHost.nextStarted(3000));
        // tempState is 2 after a camera capture, where PhotoFromGalleryTest expects 1 after a
        // gallery pick.
        assertEquals(2, crop.tempState);
        Bitmap shown = ((BitmapDrawable) crop.cropView.getDrawable()).getBitmap();
        assertEquals(crop.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        // The source is 900 by 600, so the shown bitmap keeps its 3:2 ratio: a 1080 px wide screen
        // gives a height of 720.
        assertEquals(shown.getWidth() * 2 / 3, shown.getHeight());
        AppHost.tap(crop, main.getString(R.string.change_photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppHost.nextStarted(3000).getAction());
        assertTrue(MediaHelper.tempPhotoPath != null);
    }
}
