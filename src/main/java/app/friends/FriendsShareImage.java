/*
 * Builds a shareable leaderboard picture from a ranked list of friend scores and passes it to
 * ShareHelper.shareImage. A host creates it with a calendar date and a period, then hands it over
 * as a ResultCallback. onResult gets the ScoreItem list, asks calendarSource.getBounds for that
 * date and period's start and end times, and finds the current user's place. If that place is
 * among the top three, a podium background with the three leaders is drawn; otherwise a second
 * background also gets the user's own row with a rank badge. Both layouts end with a date caption
 * before the bitmap is shared.
 */
package app.friends;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.model.CalendarDate;
import app.calendar.model.ScoreItem;
import app.imaging.util.MediaHelper;
import app.sync.ResultCallback;
import app.ui.share.ShareHelper;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FriendsShareImage implements ResultCallback {
    /**
     * Period code that goes with friends to getBounds; the returned bounds are only used for the
     * date caption.
     */
    public final int period;
    /**
     * Date passed to getBounds together with period.
     */
    public final CalendarDate friends;

    /**
     * Screen whose activity supplies drawables, typefaces and the context for sharing.
     */
    public final HistoryScreen host;
    public FriendsShareImage(HistoryScreen _host, CalendarDate _friends, int _period) {
        host = _host;
        friends = _friends;
        period = _period;
    }

    @Override
    public void onResult(Object arg) {
        // Start and end times in milliseconds, read as dates[0] and dates[1] only when the bottom
        // caption is built.
        long[] dates = MediaHelper.calendarSource.getBounds(friends, period);
        // The caller must pass an ArrayList of ScoreItem. List order is taken as the ranking:
        // index 0 gets the crown, index 1 the left podium column and index 2 the right one. An
        // empty list produces no image.
        ArrayList<ScoreItem> items = (ArrayList<ScoreItem>) arg;
        if (items.size() > 0) {
            // Stays -1 when no entry belongs to the current user.
            int meIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                // The entry whose user id is 1 is the current user, and its list index is its
                // position.
                if (items.get(i).user.localId == 1L) {
                    meIndex = i;
                    break;
                }
            }
            // Without the current user there is no rank to show, so nothing is drawn or shared.
            if (meIndex == -1) {
                return;
            }
            Bitmap imageBitmap = null;
            // topText ends up as the leader's name, and bottomText as the date caption.
            String topText = "";
            String bottomText = "";
            MainActivity activity = host.activity;
            //取 me的 ranking看处于那几名来选择背景
            if (meIndex <= 2) {
                // meIndex 0 to 2, which is places 1 to 3, uses the podium-only background. For
                // example, meIndex 1 is second place and gets no extra row.
                Drawable image = ShareHelper.getDrawableCompat(activity, R.drawable.first_friend_placeholder);
                imageBitmap = ShareHelper.drawableToBitmap(image);
                Canvas canvas = new Canvas(imageBitmap);
                // The background is painted onto the canvas first so that every avatar and text
                // drawn later lands on top of it.
                image.draw(canvas);

                // White regular-weight paint at size 50 for names and the caption. The same object
                // is also used when drawing avatar bitmaps.
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                paint.setColor(0xffffffff);
                paint.setTypeface(AppUtils.getRegularTypeface(activity));
                paint.setTextSize(50);

                // Separate light-weight paint for step counts. Its size is set again for each
                // entry before measureText, because the measured width depends on the current
                // size.
                Paint numberPaint = new Paint();
                numberPaint.setAntiAlias(true);
                numberPaint.setDither(true);
                numberPaint.setFilterBitmap(true);
                numberPaint.setColor(0xffffffff);
                numberPaint.setTypeface(AppUtils.getLightTypeface(activity));
                numberPaint.setTextSize(100);

                //first
                if (items.size() > 0) {
                    ScoreItem first = items.get(0);
                    Bitmap avatar = first.user.hasImage() ? first.user.getImage() : ShareHelper.getDefaultAvatar(activity);
                    avatar = MediaHelper.toCircle(avatar);
                    // The leader's circular avatar is scaled into a 338 by 338 box whatever its
                    // source size.
                    canvas.drawBitmap(avatar, new Rect(0, 0, avatar.getWidth(), avatar.getHeight()), new Rect(432, 157, 770, 495), paint);

                    Bitmap star = ((BitmapDrawable) ShareHelper.getDrawableCompat(activity, R.drawable.crown_no_dpi)).getBitmap();
                    // The crown is drawn after the avatar, so it sits on top of it. It is centred
                    // by taking half the bitmap width minus half the crown width.
                    canvas.drawBitmap(star, imageBitmap.getWidth() / 2f - star.getWidth() / 2f, 71, paint);

                    String firstText2 = AppUtils.formatNumber(first.steps);
                    // A formatted count longer than six characters drops from size 100 to 70. The
                    // x position then centres it using the width measured at that size.
                    numberPaint.setTextSize(firstText2.length() > 6? 70 : 100);
                    canvas.drawText(firstText2, 0, firstText2.length(), canvas.getWidth() / 2f - numberPaint.measureText(firstText2) / 2f, 645, numberPaint);

                    topText = first.user.name;
                    // Names over 15 characters are cut to 15 and given three dots, which makes
                    // exactly 18 characters, the end index passed to drawText.
                    if (topText.length() > 15) {
                        topText = topText.substring(0, 15) + "...";
                        canvas.drawText(topText, 0, 18, canvas.getWidth() / 2f - paint.measureText(topText) / 2f, 725, paint);
                    }
                    else {
                        canvas.drawText(topText, 0, topText.length(), canvas.getWidth() / 2f - paint.measureText(topText) / 2f, 725, paint);
                    }

                }
                //second
                Bitmap secondImage = null;
                if (items.size() > 1) {
                    ScoreItem second = items.get(1);
                    secondImage = second.user.hasImage() ? second.user.getImage() : ShareHelper.getDefaultAvatar(activity);
                    secondImage = MediaHelper.toCircle(secondImage);

                    String secondText2 = AppUtils.formatNumber(second.steps);
                    numberPaint.setTextSize(secondText2.length() > 6? 70 : 100);
                    // Uses the same centring as the leader, shifted 372 pixels left for the
                    // second-place column, with the count on baseline 595.
                    canvas.drawText(secondText2, 0, secondText2.length(), canvas.getWidth() / 2f - numberPaint.measureText(secondText2) / 2f - 372, 595, numberPaint);

                    String secondText = second.user.name;
                    if (secondText.length() > 15) {
                        secondText = secondText.substring(0, 15) + "...";
                        canvas.drawText(secondText, 0, 18, imageBitmap.getWidth() / 2f - paint.measureText(secondText) / 2f - 372, 675, paint);

                    }
                    else {
                        canvas.drawText(secondText, 0, secondText.length(), imageBitmap.getWidth() / 2f - paint.measureText(secondText) / 2f - 372, 675, paint);
                    }
                }
                else {
                    // With only one entry, a default avatar still fills the second slot, so the
                    // podium is not left empty.
                    secondImage = ShareHelper.getDefaultAvatar(activity);
                }
                // The second and third avatars use 265 by 265 boxes, smaller than the leader's.
                canvas.drawBitmap(secondImage, new Rect(0, 0, secondImage.getWidth(), secondImage.getHeight()), new Rect(132, 186, 397, 451), paint);
                //third
                Bitmap thirdImage = null;
                if (items.size() > 2) {
                    ScoreItem third = items.get(2);
                    thirdImage = third.user.hasImage() ? third.user.getImage() : ShareHelper.getDefaultAvatar(activity);
                    thirdImage = MediaHelper.toCircle(thirdImage);

                    String thirdText2 = AppUtils.formatNumber(third.steps);
                    numberPaint.setTextSize(thirdText2.length() > 6? 70 : 100);
                    // Mirrors the second column, shifted 372 pixels right.
                    canvas.drawText(thirdText2, 0, thirdText2.length(), canvas.getWidth() / 2f - numberPaint.measureText(thirdText2) / 2f + 372, 595, numberPaint);

                    String thirdText = third.user.name;

                    if (thirdText.length() > 15) {
                        thirdText = thirdText.substring(0, 15) + "...";
                        canvas.drawText(thirdText, 0, 18, imageBitmap.getWidth() / 2f - paint.measureText(thirdText) / 2f + 372, 675, paint);
                    }
                    else {
                        canvas.drawText(thirdText, 0, thirdText.length(), imageBitmap.getWidth() / 2f - paint.measureText(thirdText) / 2f + 372, 675, paint);
                    }
                }
                else {
                    thirdImage = ShareHelper.getDefaultAvatar(activity);
                }
                // The third avatar box, from 802 to 1067, lies to the right of the leader's box,
                // which runs from 432 to 770.
                canvas.drawBitmap(thirdImage, new Rect(0, 0, thirdImage.getWidth(), thirdImage.getHeight()), new Rect(802, 186, 1067, 451), paint);

                //底下日期时间
                Calendar calendarStart = Calendar.getInstance();
                // Calendar.getInstance uses the default time zone, so the year test and the
                // formatted text follow the device's local time.
                calendarStart.setTimeInMillis(dates[0]);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTimeInMillis(dates[1]);

                // When the years differ, both ends show a year and the text shrinks to 38 to fit
                // the longer caption. Within one year, equal instants give a single date;
                // otherwise only the end date carries the year.
                if (calendarStart.get(Calendar.YEAR) != calendarEnd.get(Calendar.YEAR)) {
                    paint.setTextSize(38);
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.applyLocalizedPattern("EEE, dd MMM yyyy");
                    String startStr = sdf.format(calendarStart.getTimeInMillis());
                    String endStr = sdf.format(calendarEnd.getTimeInMillis());

                    bottomText = startStr + " - " + endStr;
                }
                else {
                    // Equality is tested to the exact millisecond, so two different times on the
                    // same day still produce a range.
                    if (calendarStart.getTimeInMillis() == calendarEnd.getTimeInMillis()) {
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.applyLocalizedPattern("EEE, dd MMM yyyy");
                        String startStr = sdf.format(calendarStart.getTimeInMillis());

                        bottomText = startStr;
                    }
                    else {
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.applyLocalizedPattern("EEE, dd MMM");

                        SimpleDateFormat sdf1 = new SimpleDateFormat();
                        sdf1.applyLocalizedPattern("EEE, dd MMM yyyy");

                        String startStr = sdf.format(calendarStart.getTimeInMillis());
                        String endStr = sdf1.format(calendarEnd.getTimeInMillis());

                        bottomText = startStr + " - " + endStr;
                    }
                }

                // The caption is left-aligned, starting at x 95 on baseline 838, rather than
                // centred.
                canvas.drawText(bottomText, 0, bottomText.length(), 95, 838, paint);
            }
            else if (meIndex > 2) {
                // Reached from meIndex 3 upward, that is, fourth place onward. This background
                // leaves room below the podium for the user's own row.
                Drawable image = ShareHelper.getDrawableCompat(activity, R.drawable.second_friend_placeholder);
                imageBitmap = ShareHelper.drawableToBitmap(image);

                Canvas canvas = new Canvas(imageBitmap);
                image.draw(canvas);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                paint.setColor(0xffffffff);
                paint.setTypeface(AppUtils.getRegularTypeface(activity));
                paint.setTextSize(50);

                Paint numberPaint = new Paint();
                numberPaint.setAntiAlias(true);
                numberPaint.setDither(true);
                numberPaint.setFilterBitmap(true);
                numberPaint.setColor(0xffffffff);
                numberPaint.setTypeface(AppUtils.getLightTypeface(activity));
                numberPaint.setTextSize(100);

                if (items.size() > 0) {
                    ScoreItem first = items.get(0);
                    Bitmap avatar = first.user.hasImage() ? first.user.getImage() : ShareHelper.getDefaultAvatar(activity);
                    avatar = MediaHelper.toCircle(avatar);
                    // The podium sits higher than in the top-three layout: the leader's box starts
                    // at y 118, the crown at y 32, counts are on baseline 595 and names on 665.
                    canvas.drawBitmap(avatar, new Rect(0, 0, avatar.getWidth(), avatar.getHeight()), new Rect(432, 118, 770, 455), paint);

                    Bitmap star = ((BitmapDrawable)ShareHelper.getDrawableCompat(activity, R.drawable.crown_no_dpi)).getBitmap();
                    canvas.drawBitmap(star, imageBitmap.getWidth() / 2f - star.getWidth() / 2f, 32, paint);

                    String firstText2 = AppUtils.formatNumber(first.steps);
                    numberPaint.setTextSize(firstText2.length() > 6? 70 : 100);
                    canvas.drawText(firstText2, 0, firstText2.length(), canvas.getWidth() / 2f - numberPaint.measureText(firstText2) / 2f, 595, numberPaint);

                    topText = first.user.name;
                    if (topText.length() > 15) {
                        topText = topText.substring(0, 15) + "...";
                        canvas.drawText(topText, 0, 18, canvas.getWidth() / 2f - paint.measureText(topText) / 2f, 665, paint);
                    }
                    else {
                        canvas.drawText(topText, 0, topText.length(), canvas.getWidth() / 2f - paint.measureText(topText) / 2f, 665, paint);
                    }


                    //2nd
                    Bitmap secondImage = null;
                    if (items.size() > 1) {
                        ScoreItem second = items.get(1);
                        secondImage = second.user.hasImage() ? second.user.getImage() : ShareHelper.getDefaultAvatar(activity);
                        secondImage = MediaHelper.toCircle(secondImage);

                        String secondText2 = AppUtils.formatNumber(second.steps);
                        numberPaint.setTextSize(secondText2.length() > 6? 70 : 100);
                        canvas.drawText(secondText2, 0, secondText2.length(), canvas.getWidth() / 2f - numberPaint.measureText(secondText2) / 2f - 372, 555, numberPaint);

                        String secondText = second.user.name;
                        if (secondText.length() > 15) {
                            secondText = secondText.substring(0, 15) + "...";
                            canvas.drawText(secondText, 0, 18, imageBitmap.getWidth() / 2f - paint.measureText(secondText) / 2f - 372, 635, paint);
                        }
                        else {
                            canvas.drawText(secondText, 0, secondText.length(), imageBitmap.getWidth() / 2f - paint.measureText(secondText) / 2f - 372, 635, paint);
                        }
                    }
                    else {
                        secondImage = ShareHelper.getDefaultAvatar(activity);
                    }
                    // The second avatar box is shifted up like the rest of this layout, to y 145
                    // to 410.
                    canvas.drawBitmap(secondImage, new Rect(0, 0, secondImage.getWidth(), secondImage.getHeight()), new Rect(130, 145, 395, 410), paint);
                    //3st
                    Bitmap thirdImage = null;
                    if (items.size() > 2) {
                        ScoreItem third = items.get(2);
                        thirdImage = third.user.hasImage() ? third.user.getImage() : ShareHelper.getDefaultAvatar(activity);
                        thirdImage = MediaHelper.toCircle(thirdImage);

                        String thirdText2 = AppUtils.formatNumber(third.steps);
                        numberPaint.setTextSize(thirdText2.length() > 6? 70 : 100);
                        canvas.drawText(thirdText2, 0, thirdText2.length(), canvas.getWidth() / 2f - numberPaint.measureText(thirdText2) / 2f + 372, 555, numberPaint);

                        String thirdText = third.user.name;

                        if (thirdText.length() > 15) {
                            thirdText = thirdText.substring(0, 15) + "...";
                            canvas.drawText(thirdText, 0, 18, imageBitmap.getWidth() / 2f - paint.measureText(thirdText) / 2f + 372, 635, paint);
                        }
                        else {
                            canvas.drawText(thirdText, 0, thirdText.length(), imageBitmap.getWidth() / 2f - paint.measureText(thirdText) / 2f + 372, 635, paint);
                        }
                    }
                    else {
                        thirdImage = ShareHelper.getDefaultAvatar(activity);
                    }

                    canvas.drawBitmap(thirdImage, new Rect(0, 0, thirdImage.getWidth(), thirdImage.getHeight()), new Rect(802, 145, 1067, 410), paint);
                    //自己的名次
                    ScoreItem mine = items.get(meIndex);

                    // The own row uses the same fallback avatar and circle crop as the podium
                    // entries.
                    Bitmap mineImage = mine.user.hasImage() ? mine.user.getImage() : ShareHelper.getDefaultAvatar(activity);

                    mineImage = MediaHelper.toCircle(mineImage);

                    String mineText2 = AppUtils.formatNumber(mine.steps);
                    // The own count uses smaller sizes than the podium, 50 or 70 instead of 70 or
                    // 100, and starts at a fixed x of 825 instead of being centred.
                    numberPaint.setTextSize(mineText2.length() > 6? 50 : 70);
                    canvas.drawText(mineText2, 0, mineText2.length(), 825, 825, numberPaint);

                    String mineText = mine.user.name;
                    // The own name keeps only 8 characters before the dots, since this row is
                    // narrower than a podium column.
                    if (mineText.length() > 8) {
                        mineText = mineText.substring(0, 8) + "...";
                        canvas.drawText(mineText, 0, mineText.length(), 825, 760, paint);
                    }
                    else {
                        canvas.drawText(mineText, 0, mineText.length(), 825, 760, paint);
                    }

                    // The own avatar goes into a 134 by 136 box to the left of the text, which
                    // starts at x 825.
                    canvas.drawBitmap(mineImage, new Rect(0, 0, mineImage.getWidth(), mineImage.getHeight()), new Rect(678, 700, 812, 836), paint);

                    // A filled white circle of radius 45, centred at 687,720, forms a badge over
                    // the avatar's upper-left corner for the rank number.
                    canvas.drawCircle(687, 720, 45, paint);

                    // The rank is meIndex plus one, and ranks of 1000 or more get no number. For
                    // example, meIndex 149 prints "150" at size 35, and meIndex 4 prints "5" at
                    // size 50.
                    if (meIndex + 1 < 1000) {
                        String toUp = String.valueOf(meIndex + 1);
                        if (meIndex + 1 >= 100) {
                            paint.setTextSize(35);
                        }
                        // The number is drawn in blue on the white badge and centred on x 687 by
                        // subtracting half its measured width.
                        paint.setColor(0xff448aff);
                        canvas.drawText(toUp, 0, toUp.length(), 687 - paint.measureText(toUp) / 2f, 736, paint);
                        // Colour and size are put back to white and 50 because the date caption
                        // below is drawn with this same paint.
                        paint.setColor(0xffffffff);
                        paint.setTextSize(50);
                    }

                }

                //底下日期时间
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTimeInMillis(dates[0]);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTimeInMillis(dates[1]);

                // Follows the same caption rules as the top-three layout, but the patterns leave
                // out the weekday.
                if (calendarStart.get(Calendar.YEAR) != calendarEnd.get(Calendar.YEAR)) {
                    paint.setTextSize(38);
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.applyLocalizedPattern("dd MMM yyyy");
                    String startStr = sdf.format(calendarStart.getTimeInMillis());
                    String endStr = sdf.format(calendarEnd.getTimeInMillis());

                    bottomText = startStr + " - " + endStr;
                }
                else {
                    if (calendarStart.getTimeInMillis() == calendarEnd.getTimeInMillis()) {
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.applyLocalizedPattern("dd MMM yyyy");
                        // Start and end are equal here, so formatting the end time gives the same
                        // text as the start.
                        String startStr = sdf.format(calendarEnd.getTimeInMillis());

                        bottomText = startStr;
                    }
                    else {
                        SimpleDateFormat sdf = new SimpleDateFormat();
                        sdf.applyLocalizedPattern("dd MMM");

                        SimpleDateFormat sdf1 = new SimpleDateFormat();
                        sdf1.applyLocalizedPattern("dd MMM yyyy");

                        String startStr = sdf.format(calendarStart.getTimeInMillis());
                        String endStr = sdf1.format(calendarEnd.getTimeInMillis());

                        bottomText = startStr + " - " + endStr;
                    }
                }

                // The caption position matches the top-three layout.
                canvas.drawText(bottomText, 0, bottomText.length(), 95, 838, paint);

            }
            if (imageBitmap != null) {
                // The finished bitmap is handed over with the activity as the context.
                ShareHelper.shareImage(activity, imageBitmap);
            }
        }
    }
}
