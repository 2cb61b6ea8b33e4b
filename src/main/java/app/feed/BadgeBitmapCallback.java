/*
 * Turns a loaded bitmap into a round image with a progress ring for the current step count. It
 * caches the result in the adapter's largeImage for later mode 1 header binds and shows it on the
 * card.
 */
package app.feed;

import android.graphics.Bitmap;

import app.calendar.AchievementCardView;
import app.imaging.BitmapCallback;
import app.imaging.util.MediaHelper;

public class BadgeBitmapCallback implements BitmapCallback {
    public final AchievementAdapter adapter;
    public final AchievementCardView view;

    @Override
    public void onBitmapLoaded(Bitmap originalBipmap) {
        // Progress is getProgressPercent of the step total from calendarSource.
        float progress = MediaHelper.achievements.getProgressPercent(MediaHelper.calendarSource.getSteps());
        adapter.largeImage = MediaHelper.drawProgressRing(MediaHelper.toCircle(originalBipmap), progress);
        view.setAchievementImage(adapter.largeImage);
    }

    public BadgeBitmapCallback(AchievementAdapter achievementAdapter, AchievementCardView achievementCardView) {
        adapter = achievementAdapter;
        view = achievementCardView;
    }
}
