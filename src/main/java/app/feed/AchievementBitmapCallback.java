/*
 * Turns a loaded bitmap into a round image with a progress ring showing ranking progress for
 * distance. It caches the result in the adapter's smallImage for later mode 0 header binds and
 * shows it on the card.
 */
package app.feed;

import android.graphics.Bitmap;

import app.calendar.AchievementCardView;
import app.imaging.BitmapCallback;
import app.imaging.util.MediaHelper;

public class AchievementBitmapCallback implements BitmapCallback {
    public final AchievementAdapter adapter;
    public final AchievementCardView view;

    public AchievementBitmapCallback(AchievementAdapter achievementAdapter, AchievementCardView achievementCardView) {
        adapter = achievementAdapter;
        view = achievementCardView;
    }

    @Override
    public void onBitmapLoaded(Bitmap originalBipmap) {
        // Progress comes from the distance reported for argument 1L, passed through
        // getRankingProgress.
        float progress = MediaHelper.achievements.getRankingProgress(MediaHelper.calendarSource.getDistance(1L));
        adapter.smallImage = MediaHelper.drawProgressRing(MediaHelper.toCircle(originalBipmap), progress);
        view.setAchievementImage(adapter.smallImage);
    }
}
