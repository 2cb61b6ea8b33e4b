/*
 * Shows a bitmap in a CropImageView and lets the user either replace it or apply a crop region.
 * The first image comes from the bitmap held in AppNavigator.savedBitmap plus a byte "source"
 * intent extra. loadSourceImage checks both, and showScaledBitmap fits the bitmap to the screen
 * width and records the source in tempState. That stored source later decides whether the replace
 * button opens the gallery picker or the camera. Replacement images arrive in onActivityResult and
 * go through showScaledBitmap again, while Apply writes session values and the cover region
 * through MediaHelper and closes the screen.
 */
package com.drabevik.treadmill.screens.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabevik.treadmill.R;

import app.calendar.CropImageView;
import app.calendar.IconLabelView;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;

public class CropImageScreenActivity extends BaseToolbarActivity {
    /**
     * Created in loadData; showScaledBitmap dereferences it, so images can only be shown after the
     * layout is built.
     */
    public CropImageView cropView;

    /**
     * Last image source recorded by showScaledBitmap; read by the replace button's click handler.
     */
    public byte tempState = DEFAULT_TEMP_STATE;
    private static final byte DEFAULT_TEMP_STATE = 0;

    /**
     * Throws IllegalStateException when the intent is null, when it has no "source" byte extra
     * (the -1 default marks it missing), or when no bitmap has been left in
     * AppNavigator.savedBitmap. Otherwise it shows that bitmap and records the source.
     */
    public final void loadSourceImage(final Intent states) {
        if (states == null) {
            throw new IllegalStateException("Intent can't be null!");
        }

        final byte source = states.getByteExtra("source", (byte) -1);
        if (source == -1) {
            throw new IllegalStateException("Invalid source!");
        }

        final Bitmap image = AppNavigator.getInstance().savedBitmap;
        if (image == null) {
            throw new IllegalStateException("[image] can't be null");
        }

        showScaledBitmap(image, source);
    }

    public void showScaledBitmap(final Bitmap bitmap, final byte source) {
        // Height-to-width ratio in floating point keeps the aspect ratio. The int cast below
        // truncates any fraction, e.g. a 1000x333 bitmap at width 1080 gives 359.64, drawn 359 px
        // high.
        final double ratioY = bitmap.getHeight() / (double) bitmap.getWidth();
        final int screenWidth = ScreenMetrics.screenWidth;
        // For a 1000x500 bitmap on a 1080-wide screen the result is 1080x540. On a 5000-wide
        // screen the width is capped at 4096, giving 4096x2048.
        final int fitWidth = Math.min(screenWidth, 4096);
        // The false argument turns off bilinear filtering for this scale.
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, fitWidth, (int) (ratioY * fitWidth), false);

        cropView.setImageBitmap(scaledBitmap);

        // Results of replace requests pass the current tempState back in, so the source stays as
        // loadSourceImage set it.
        tempState = source;
    }

    //=== [override methods] ===//
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(0, R.anim.activity_exit_slide);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        loadSourceImage(intent);
    }

    @Override
    public void onDestroy() {
        // Releases the bitmap shared through AppNavigator; a later loadSourceImage throws until
        // another bitmap is stored there.
        AppNavigator.getInstance().savedBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void loadData() {
        // Full-size column (-1 is MATCH_PARENT) placed under the app bar; it holds the crop view
        // and the button footer.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(-1, -1);
        mainParams.addRule(RelativeLayout.BELOW, appBar.getId());
        layout.setLayoutParams(mainParams);
        rootLayout.addView(layout);

        DisplayHelper.setBackground(rootLayout, new ColorDrawable(0xff448aff));

        cropView = new CropImageView(this);
        // Zero height with weight 1 makes the crop view fill whatever height the 62dp footer
        // leaves.
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-1, 0);
        imageParams.weight = 1;
        cropView.setLayoutParams(imageParams);
        layout.addView(cropView);

        // Footer wraps its width and is centred, holding two 145dp buttons separated by a 30dp
        // spacer, with 15dp side padding.
        final LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setPadding(config.dp(15), 0, config.dp(15), 0);
        final LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-2, config.dp(62));
        footerParams.gravity = Gravity.CENTER_HORIZONTAL;
        footer.setLayoutParams(footerParams);

        final LinearLayout switchButton = new IconLabelView(this, config,
                R.drawable.photo_crop_refresh,
                getString(R.string.change_photo),
                config.getDrawable(R.drawable.button_crop_photo),
                config.getDrawable(R.drawable.button_crop_photo_pressed),
                -16238479,
                14,
                16,
                10,
                5, true);

        final LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(config.dp(145), -2);
        switchParams.gravity = Gravity.CENTER_VERTICAL;
        switchButton.setLayoutParams(switchParams);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Reopens the source recorded in tempState: 1 opens the gallery picker, any other
                // value the camera.
                if (tempState == 1) {
                    AppNavigator.pickFromGallery(CropImageScreenActivity.this);
                }
                else {
                    AppNavigator.takePhoto(CropImageScreenActivity.this);
                }
            }
        });
        footer.addView(switchButton);

        final View space = new View(this);
        space.setLayoutParams(new LinearLayout.LayoutParams(config.dp(30), 1));
        footer.addView(space);

        final LinearLayout cropButton = new IconLabelView(this, config,
                R.drawable.photo_crop_apply,
                getString(R.string.apply),
                config.getDrawable(R.drawable.button_crop_photo),
                config.getDrawable(R.drawable.button_crop_photo_pressed),
                -16238479,
                14,
                16,
                10,
                5, true);

        final LinearLayout.LayoutParams cropParams = new LinearLayout.LayoutParams(config.dp(145), -2);
        cropParams.gravity = Gravity.CENTER_VERTICAL;
        cropButton.setLayoutParams(cropParams);
        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Session values are written through MediaHelper before the cover is saved from
                // the view's current crop region. finish comes last, so the screen closes only
                // after updateCover returns.
                MediaHelper.session.setAssignedSegment(CropImageScreenActivity.this, (byte) 3);
                MediaHelper.session.setSegmentFlag0(CropImageScreenActivity.this, true);
                MediaHelper.session.setPromoUrl(CropImageScreenActivity.this, "");
                MediaHelper.updateCover(CropImageScreenActivity.this, cropView.getCurrentCropRegion());

                finish();
            }
        });

        footer.addView(cropButton);
        layout.addView(footer);

        // Runs last, after cropView exists, because showScaledBitmap draws into it.
        loadSourceImage(getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both handled codes reload the result through MediaHelper.loadPickedImage and skip a null
        // bitmap, keeping the current image; other request codes are ignored.
        switch (requestCode) {
            case 2: {
                // This code needs returned data with a URI and RESULT_OK; anything else, such as a
                // cancelled request, leaves the screen unchanged.
                if (data == null) {
                    return;
                }

                final Uri uri = data.getData();
                if (resultCode != Activity.RESULT_OK || uri == null) {
                    return;
                }

                final Bitmap image = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
                if (image != null) {
                    showScaledBitmap(image, tempState);
                }

                break;
            }

            case 3: {
                // This code checks only the result code, not the returned intent, before loading.
                if (resultCode == Activity.RESULT_OK) {
                    final Bitmap image = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
                    if (image != null) {
                        showScaledBitmap(image, tempState);
                    }
                }

                break;
            }
        }
    }
}
