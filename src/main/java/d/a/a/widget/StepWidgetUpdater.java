/*
 * Receives a Stats result and pushes it into one home-screen widget. onResult builds RemoteViews
 * for the compact or full layout and fills in the step total and last sync time. The full layout
 * also gets the user's rank among step totals, the goal percentage, a round avatar and the
 * distance. Shared data is read from MediaHelper's static stores. The method then hides the
 * progress bar, makes a tap open SplashScreenActivity and sends the views to widgetId through
 * AppWidgetManager.
 */
package d.a.a.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.drabevik.treadmill.widgets.WidgetService;

import app.sync.ResultCallback;
import app.calendar.model.ScoreItem;
import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StepWidgetUpdater implements ResultCallback {

    /**
     * service supplies the context and strings, compactLayout chooses widget_4x1 over widget_4x2
     * and skips the rank, goal and avatar section, and widgetId names the widget to update.
     */
    public final WidgetService service;
    public final boolean compactLayout;
    public final int widgetId;

    public StepWidgetUpdater(WidgetService service, boolean compactLayout, int widgetId) {
        this.service = service;
        this.compactLayout = compactLayout;
        this.widgetId = widgetId;
    }

    @Override
    public void onResult(Object statsObject) {
        
        // The result must be a Stats; any other type throws ClassCastException here.
        Stats stats = (Stats)statsObject;

        // A newline is appended to the formatted number before it goes into x_steps. The span then
        // runs from that newline to the end of the string, so whatever follows the number is drawn
        // at 30% size on a second line.
        String steps = service.getString(R.string.x_steps, AppUtils.formatNumber (stats.sumValues()) + "\n");
        SpannableString subText = new SpannableString (steps);
        subText.setSpan (new RelativeSizeSpan(0.3f), 
                    steps.indexOf("\n"), steps.length(), 0);
        
        String packageName = service.getPackageName();
        
        int layoutId = compactLayout ? R.layout.widget_4x1 : R.layout.widget_4x2;
        RemoteViews views = new RemoteViews (packageName, layoutId);

        views.setTextViewText (R.id.widget_steps, subText);

        long lastSyncDate = MediaHelper.friendsStore.getSelfFriend().syncDate;

        SimpleDateFormat format = new SimpleDateFormat();
        // The pattern uses the device clock setting: HH:mm for 24-hour time, or hh:mma with an
        // AM/PM marker otherwise.
        format.applyPattern("dd.MM.yyyy "
                + (DateFormat.is24HourFormat(service) ? "HH:mm" : "hh:mma"));
        String syncText = format.format(new Date(lastSyncDate));
        views.setTextViewText(R.id.widget_sync_date, service.getString(R.string.last_sync, syncText));

        if (!compactLayout) {
            // The rank stays 1 when the user's localId is absent from the loaded totals. Otherwise
            // it is the 1-based index of the first matching entry.
            int position = 1;
            long[] datesArray = MediaHelper.calendarSource.getBounds(new CalendarDate(), 2);
            ArrayList<ScoreItem> scores = AppUtils.loadStepTotals(datesArray[0], datesArray[1]);
            for (int x = 0; x < scores.size(); x++) {
                if (scores.get(x).user.localId == MediaHelper.friendsStore.getSelfFriend().localId) {
                    position = x + 1;
                    break;
                }
            }

            float sumValues = stats.sumValues();
            // The goal is the step sum as a percentage of defaultInterval, rounded; 7,500 steps
            // against 10,000 gives 75. A zero defaultInterval makes the float quotient infinite,
            // and Math.round clamps that to Integer.MAX_VALUE.
            int goal = Math
                    .round(sumValues / MediaHelper.timeline.defaultInterval * 100f);

            Bitmap face = MediaHelper.friendsStore.getSelfFriend().getImage();
            int imageSize;
            // imageSize is the shorter side of the avatar, so the output bitmap is a square.
            if (face.getWidth() > face.getHeight()) {
                imageSize = face.getHeight();
            } else {
                imageSize = face.getWidth();
            }
            float sizeFloat = imageSize;
            // The ring width is 3.2% of the size and at least 1 px. Pulling the radius in by half
            // of it keeps the stroke inside the bitmap: for 200 px, inset is 6.4 and the radius is
            // 96.8, so the stroke reaches exactly 100.
            float inset = StrictMath.max(1f, sizeFloat * 0.032f);

            Bitmap output = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.WHITE);

            // Clearing to fully transparent leaves everything outside the circle transparent in
            // the final avatar.
            canvas.drawARGB(0, 0, 0, 0);

            float im = inset / 2;
            // This white disc acts as the mask for the SRC_IN draw below.
            canvas.drawCircle(imageSize / 2, imageSize / 2, sizeFloat/ 2 - im, paint);

            final Rect rect = new Rect(0, 0, imageSize, imageSize);
            final Rect borderRect = new Rect();

            int left = face.getWidth(), top = face.getHeight();

            // The source rectangle is the centred square of the face. For a 300×200 image it is
            // left 50, right 250, top 0, bottom 200, which crops the sides; a portrait image is
            // cropped top and bottom instead.
            if (left >= top) {
                borderRect.left = (left - top) / 2;
                borderRect.right = borderRect.left + top;
                borderRect.top = 0;
                borderRect.bottom = top;
            } else {
                borderRect.left = 0;
                borderRect.right = left;
                borderRect.top = (top - left) / 2;
                borderRect.bottom = borderRect.top + left;
            }

            // SRC_IN keeps face pixels only where the disc was drawn, which clips the photo to a
            // circle.
            paint.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap (face,
                    borderRect, rect, paint);

            // A fresh Paint has no xfermode, so the white ring draws normally over the avatar's
            // edge.
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeWidth(inset);
            paint.setColor(Color.WHITE);
            paint.setFilterBitmap(true);

            canvas.drawCircle(imageSize / 2, imageSize / 2, imageSize/ 2 - im, paint);

            views.setImageViewBitmap (R.id.img_leaderboard, output);

            // Ordinal suffix: 11, 12 and 13 stay "th", and other values take their suffix from the
            // last digit, so 21 gives "21st", 3 gives "3rd" and 12 gives "12th".
            String appendix = "th";
            if (position != 11 && position != 12 && position != 13) {
                switch (position % 10) {
                    case 1: {
                        appendix = "st";
                        break;
                    }
                    case 2: {
                        appendix = "nd";
                        break;
                    }
                    case 3: {
                        appendix = "rd";
                        break;
                    }
                }
            }

            views.setTextViewText(R.id.leaderboard_value, position + appendix);
            views.setTextViewText(R.id.goal_value, goal + "%");
            views.setTextViewText(R.id.goal_target,
                    service.getString(R.string.widget_goal, AppUtils.formatNumber (MediaHelper.timeline.defaultInterval)));

            views.setTextViewText(R.id.distance_value,
                    AppUtils.formatDistance(service, stats.sumWeights(), true, 2, false));
        }

        // The progress bar is hidden now that every value has been set.
        views.setViewVisibility(R.id.progress_bar, View.GONE);

        Intent clickIntent = new Intent (service, SplashScreenActivity.class);
        // Every widget uses request code 1 and the same intent, so they share one PendingIntent,
        // and FLAG_UPDATE_CURRENT updates it in place.
        PendingIntent pending = PendingIntent.getActivity (service, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent (R.id.widget_container, pending);

        // updateAppWidget replaces the whole view set for widgetId, which is why every field is
        // rebuilt on each result.
        AppWidgetManager.getInstance (service).updateAppWidget (widgetId, views);
    }
}
