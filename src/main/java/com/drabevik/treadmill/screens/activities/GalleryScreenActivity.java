/*
 * Shows one photo in a zoomable view below the app bar. showPhoto reads the image from the shared
 * file "inter_activity_bitmap_2" when the boolean "mutual_friend" extra is set, and otherwise from
 * the friend-store entry for the "did" extra. onDestroy deletes that file.
 */
package com.drabevik.treadmill.screens.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.drabevik.treadmill.R;

import app.calendar.ZoomImageView;
import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class GalleryScreenActivity extends BaseToolbarActivity {
    public ZoomImageView photoView;

    //=== [override methods] ===//
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(0, R.anim.activity_exit_slide);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        showPhoto(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void loadData() {
        rootLayout.setBackgroundColor(0xffffffff);

        photoView = new ZoomImageView(this);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(-1, -1);
        mainParams.addRule(RelativeLayout.BELOW, appBar.getId());
        photoView.setLayoutParams(mainParams);
        rootLayout.addView(photoView);

        showPhoto(getIntent());

        // Clears the navigator's galleryOpened flag once the photo is shown.
        AppNavigator.getInstance().galleryOpened = false;
    }

    @Override
    public void onDestroy() {
        DeviceInfo.removeFile(this, "inter_activity_bitmap_2");
        super.onDestroy();
    }

    /**
     * Throws IllegalStateException for a null intent, a missing "did" (default -1), or a did with
     * no matching friend. In the file case a new Tile carries only the loaded bitmap, and the view
     * shows what getImage returns for it.
     */
    public final void showPhoto(final Intent intent) {
        if (intent == null) {
            throw new IllegalStateException("Intent can't be null!");
        }

        final boolean isInitPhotoReused = intent.getBooleanExtra("mutual_friend", false);
        Tile reqItem;
        if (isInitPhotoReused) {
            reqItem = new Tile();
            reqItem.image = DisplayHelper.loadBitmap(this, "inter_activity_bitmap_2");
        }
        else {
            final long did = intent.getLongExtra("did", -1L);
            if (did == -1L) {
                throw new IllegalStateException("Invalid user id!");
            }

            reqItem = MediaHelper.friendsStore.findByRemoteId(did);
            if (reqItem == null) {
                throw new IllegalStateException("Such an user doesn't exists!");
            }
        }

        final Bitmap bitmap = reqItem.getImage();
        photoView.setImageBitmap(bitmap);
    }
}
