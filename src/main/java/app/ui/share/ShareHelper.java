/*
 * Renders a step summary onto a placeholder image and shares it as a PNG. drawShareImage makes a
 * bitmap at the placeholder's intrinsic size and draws the placeholder into it. It then paints the
 * avatar, step total, distance and a date range at fixed pixel positions. shareImage writes a
 * bitmap to images/share.png in the cache directory and opens a chooser with a FileProvider
 * content URI. On a null bitmap or a failed write, it shows a toast and sets shareEnabled back to
 * true on the current MainActivity.
 */
package app.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import common.ui.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShareHelper {
    public static void shareImage(Context context, Bitmap bitmap) {
        // Tracks whether a usable file exists; it is cleared if writing throws.
        boolean hasImage = bitmap != null;

        FileOutputStream outputStream = null;
        try {
            if (hasImage) {
                File file = new File(context.getCacheDir(), "images");
                // If the directory cannot be made, opening the stream throws, and the catch below
                // marks the share as failed.
                file.mkdirs();
                outputStream = new FileOutputStream(file + File.separator + "share.png");
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.close();
            }
        } catch (Exception error) {
            hasImage = false;
            error.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception error) {
            }
        }

        if (hasImage) {
            // Rebuilds the same cache path that was just written; the two must stay identical.
            File imagePath = new File(context.getCacheDir(), File.separator + "images" + File.separator + "share.png");
            Uri contentUri = FileProvider.getUriForFile(context, "com.drabevik.treadmill.fileprovider", imagePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the app the user picks open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            context.startActivity(Intent.createChooser(shareIntent, "Share via:"));
        } else {
            Toast.makeText(context, context.getString(R.string.failed_share_image), Toast.LENGTH_LONG).show();

            // The instanceof check also fails on null, so only a MainActivity gets shareEnabled
            // set back to true.
            if (AppNavigator.getInstance().currentActivity != null && AppNavigator.getInstance().currentActivity instanceof MainActivity) {
                MainActivity mainActivity = ((MainActivity) AppNavigator.getInstance().currentActivity);

                mainActivity.shareEnabled = true;
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Bounds and bitmap use the intrinsic size. A drawable with no intrinsic size reports -1,
        // which createBitmap rejects.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // The bitmap starts blank; drawShareImage draws the drawable onto it itself.
        Bitmap result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        return result;
    }

    public static Bitmap getDefaultAvatar(Context context) {
        // The cast requires this resource to load as a BitmapDrawable.
        return ((BitmapDrawable) getDrawableCompat(context, R.drawable.default_avatar_no_dpi)).getBitmap();
    }

    public static Drawable getDrawableCompat(Context context, int drawableId) {
        // Context.getDrawable exists only from API 21, so older devices go through
        // Resources.getDrawable.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(drawableId);
        } else {
            return context.getResources().getDrawable(drawableId);
        }
    }

    /**
     * startEnd holds the start and end instants in milliseconds and needs at least two entries.
     */
    public static Bitmap drawShareImage(Context context, int totalSteps, float totalDistance, long[] startEnd) {
        Drawable drawable = getDrawableCompat(context, R.drawable.share_steps_placeholder);
        Bitmap result = drawableToBitmap(drawable);
        Canvas canvas = new Canvas(result);

        drawable.draw(canvas);

        Paint stepsPaint = new Paint();
        stepsPaint.setAntiAlias(true);
        stepsPaint.setDither(true);
        stepsPaint.setFilterBitmap(true);
        stepsPaint.setColor(Color.WHITE);
        stepsPaint.setTypeface(AppUtils.getRegularTypeface(context));
        stepsPaint.setTextSize(50);

        Paint totalStepsPaint = new Paint();
        totalStepsPaint.setAntiAlias(true);
        totalStepsPaint.setDither(true);
        totalStepsPaint.setFilterBitmap(true);
        totalStepsPaint.setColor(Color.WHITE);
        totalStepsPaint.setTypeface(AppUtils.getLightTypeface(context));
        totalStepsPaint.setTextSize(140);

        Tile self = MediaHelper.friendsStore.getSelfFriend();

        int circleR = 60;
        int circleDx = 189;
        int circleDy = 292;
        // A white circle of radius 60 at (189, 292). The 109px avatar rect (135 to 244, 238 to
        // 347) centres near it with a radius of about 54.5, leaving a white rim about 5px wide.
        canvas.drawCircle(circleDx, circleDy, circleR, stepsPaint);

        // The self entry must be non-null; without its own image, the default avatar is used
        // instead.
        Bitmap avatar = MediaHelper.toCircle(self.hasImage() ? self.getImage() : getDefaultAvatar(context));
        Rect imageRect = new Rect(0, 0, avatar.getWidth(), avatar.getHeight());
        Rect circleRect = new Rect(135, 238, 244, 347);
        canvas.drawBitmap(avatar, imageRect, circleRect, stepsPaint);

        String totalStepsStr = AppUtils.formatNumber(totalSteps);
        // Formatted totals longer than 8 characters drop from 140 to 100, for example a
        // nine-character count.
        if (totalStepsStr.length() > 8) {
            totalStepsPaint.setTextSize(100);
        }

        canvas.drawText(totalStepsStr, 0, totalStepsStr.length(), 302, 508, totalStepsPaint);

        stepsPaint.setTypeface(AppUtils.getLightTypeface(context));
        stepsPaint.setTextSize(75);

        String stepsStr = context.getString(R.string.steps);
        float measuredTotalStepsW = totalStepsPaint.measureText(totalStepsStr);
        // The label starts 25px after the measured number, using the paint's current size, so a
        // shrunk number moves it left. For example, a 400px-wide number puts the label at x 727.
        float stepsDx = measuredTotalStepsW + 302 + 25;
        canvas.drawText(stepsStr, 0, stepsStr.length(), stepsDx, 508, stepsPaint);


        stepsPaint.setTextSize(50);

        stepsPaint.setTypeface(AppUtils.getRegularTypeface(context));
        // Back to 140 for the distance, undoing any shrink applied to the step total.
        totalStepsPaint.setTextSize(140);

        String distanceStr = AppUtils.formatDistance(context, totalDistance, true, 1, false);
        canvas.drawText(distanceStr, 0, distanceStr.length(), 302, 675, totalStepsPaint);

        Calendar startedCal = Calendar.getInstance();
        startedCal.setTimeInMillis(startEnd[0]);
        Calendar finishedCal = Calendar.getInstance();
        finishedCal.setTimeInMillis(startEnd[1]);

        String intervalStr;

        // Different years show both dates with year at size 38. Equal instants show one full date.
        // Otherwise only the end date carries the year.
        if (startedCal.get(Calendar.YEAR) != finishedCal.get(Calendar.YEAR)) {
            stepsPaint.setTextSize(38);
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyLocalizedPattern("EEE, dd MMM yyyy");

            intervalStr = dateFormat.format(startedCal.getTimeInMillis()) + " - " + dateFormat.format(finishedCal.getTimeInMillis());
        } else {
            if (startedCal.getTimeInMillis() == finishedCal.getTimeInMillis()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat();
                dateFormat.applyLocalizedPattern("EEE, dd MMM yyyy");

                intervalStr = dateFormat.format(finishedCal.getTimeInMillis());
            } else {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat();
                dateFormat1.applyLocalizedPattern("EEE, dd MMM");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat();
                dateFormat2.applyLocalizedPattern("EEE, dd MMM yyyy");

                intervalStr = dateFormat1.format(startedCal.getTimeInMillis()) + " - " + dateFormat2.format(finishedCal.getTimeInMillis());
            }
        }

        // Drawn at size 50, or 38 when the years differ.
        canvas.drawText(intervalStr, 0, intervalStr.length(), 95, 838, stepsPaint);

        return result;
    }
}
