/*
 * Runs the gallery path of the profile photo from end to end: pick, crop, apply, upload, then
 * removal. Gallery is registered under the "media" authority in place of the system media
 * provider. The app's query for the picked Uri therefore returns the test JPEG's path, and
 * openFile streams that file. The test drives the main activity's lifecycle by hand around the
 * crop screen. It checks the result in the local store, in the files written, in the cover images,
 * and in the server's search results as seen from a second registered device.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.calendar.AvatarView;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFromGalleryTest {
    /** The device's picture store, as the system gallery hands out its pictures: a content Uri with the file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be assigned before the provider is queried; the test sets it before registering
         * Gallery.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sends a down and an up event 50 ms apart, sharing one down time, at the center of
     * avatarRect. Going through dispatchTouchEvent lets the view's own touch handling decide what
     * the tap hits.
     */
    static void tapAvatar(AvatarView view) {
        float x = view.avatarRect.centerX(), y = view.avatarRect.centerY();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals text exactly,
     * not only the first one. A text that matches nothing clicks nothing and raises no error.
     */
    static void tapText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndApplied() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        Gallery.picture = new File(main.getFilesDir(), "holiday.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering under "media" routes MediaStore content Uris, including the one picked
        // below, to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        main.findViewById(R.id.action_profile).performClick();
        AppHost.idle(500);

        // A tap on the avatar offers the photo sources; the gallery asks for storage access first.
        tapAvatar(main.screenController.profileScreen.controller.avatarView.avatarView);
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick.isShowing());
        tapText(pick.getWindow().getDecorView(), main.getString(R.string.pick_image_dialog_gallery_title));
        // Choosing a source closes the dialog before storage access is granted.
        assertTrue(!pick.isShowing());
        AppHost.allowRequested(main);
        Intent gallery = AppHost.nextStarted(3000);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The trailing 7 is arbitrary, since Gallery answers every Uri with the same picture.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        Shadows.shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // The crop screen shows the photo at the screen's width (the host's picture store hands out
        // square pictures); Apply makes its circle the avatar.
        // The main screen goes to the background under the crop screen, as on a device.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Main is paused and stopped before the crop screen launches, and restarted after Apply.
        // Its return to the profile tab then runs through the same lifecycle calls as on a device.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        CropImageScreenActivity crop = AppHost.launch(AppHost.nextStarted(3000));
        assertEquals(1, crop.tempState);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) crop.cropView.getDrawable()).getBitmap();
        assertEquals(crop.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        // The 1200 by 800 source still shows square, as the comment above says of the host's
        // picture store.
        assertEquals(shown.getWidth(), shown.getHeight());
        AppHost.tap(crop, main.getString(R.string.apply));
        assertTrue(crop.isFinishing());
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        AppHost.idle(500);
        Bitmap avatar = MediaHelper.friendsStore.getSelfFriend().getImage();
        // Back on the profile tab: the new photo, over its blurred copy as the cover.
        assertSame(avatar, main.screenController.profileScreen.controller.avatarView.coverBitmap);
        // After Apply the saved avatar is 480 px wide, assignedSegment is 3, and both "lua.jpg"
        // and the cached "cover_img" hold data.
        assertEquals(480, avatar.getWidth());
        assertEquals(3, MediaHelper.session.assignedSegment);
        assertTrue(new File(main.getFilesDir(), "lua.jpg").length() > 0);
        assertNotNull(MediaHelper.coverBitmap);
        assertNotNull(BitmapFactory.decodeFile(new File(main.getCacheDir(), "cover_img").getPath()));
        // The server keeps the new picture: another device sees an avatar for this user.
        JSONObject other = AppHost.call("device/registerDevice");
        String[] search = {"dID", String.valueOf(other.optLong("dID")), "at", other.optString("at"), "ft", MediaHelper.friendsStore.getSelfFriend().name};
        assertTrue(AppHost.waitFor(() -> !AppHost.call("autocomplete/searchdata", search).toString().contains("\"ap\":\"\""), 10000));

        // With a photo the sources offer its removal: the cover is rebuilt and the server drops it too.
        Bitmap cover = MediaHelper.coverBitmap;
        tapAvatar(main.screenController.profileScreen.controller.avatarView.avatarView);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.pick_image_remove_title));
        assertFalse(MediaHelper.friendsStore.getSelfFriend().hasImage());
        assertNotSame(cover, MediaHelper.coverBitmap);
        // After removal, the same search must return an empty "ap" again.
        assertTrue(AppHost.waitFor(() -> AppHost.call("autocomplete/searchdata", search).toString().contains("\"ap\":\"\""), 10000));
    }
}
